/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the value at one path.
 */
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String name) {
        return value instanceof Map && ((Map) value).get(name) != null;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof Map ? ((Map) value).get(name) : null);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map) value).size() : 0;
    }

    public Object getValue() {
        return value;
    }
}
