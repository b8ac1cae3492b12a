/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the JSON
 * tree. Listeners get the value at the path as it is in the file, on the main thread; one added by
 * addValueEventListener gets it again each time that value changes in the file (checked every
 * second) until it is removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Serves one path of the JSON file: read() parses the whole file and walks the path, and value
 * listeners poll it every second on the main looper, getting a snapshot only when the value
 * changes, until they are removed.
 */
public class DatabaseReference {

    private static final Set<ValueEventListener> LISTENING = new HashSet<>();

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(childPath);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        LISTENING.add(listener);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            Object delivered = this;

            @Override
            public void run() {
                if (!LISTENING.contains(listener)) {
                    return;
                }
                Object value = read();
                if (!Objects.equals(value, delivered)) {
                    delivered = value;
                    listener.onDataChange(new DataSnapshot(value));
                }
                handler.postDelayed(this, 1000);
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENING.remove(listener);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(read());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private Object read() {
        String file = System.getProperty("firebase.database.file");
        if (file == null) {
            return null;
        }
        try {
            Object value = toValue(new JSONObject(
                    new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)));
            for (String name : path) {
                value = value instanceof HashMap ? ((HashMap) value).get(name) : null;
            }
            return value;
        } catch (Exception e) {
            Log.w("FirebaseDatabase", "cannot read " + file, e);
            return null;
        }
    }

    /** Objects become HashMaps, arrays Lists, whole numbers Long, other numbers Double. */
    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toValue(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof Number) {
            double number = ((Number) json).doubleValue();
            return number == Math.rint(number) ? (Object) (long) number : (Object) number;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
