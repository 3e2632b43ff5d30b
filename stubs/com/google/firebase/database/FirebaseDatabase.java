// Stand-in for the Firebase Realtime Database, which Maven Central does not serve. It reads the
// database as its REST API serves it, from the URL in the system property
// "firebase.database.url" (a file: URL, or a server on 127.0.0.1).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty("firebase.database.url"), path);
    }
}
