/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves. The database
 * is a JSON file on this machine, named by the system property "firebase.database.file"; an absent
 * or unreadable file is an empty database.
 */
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }
}
