/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase); the file database
 * reports no errors, so nothing makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
}
