// Stand-in for Firebase Realtime Database (not served here): reads one local JSON document.
package com.google.firebase.database;

/**
 * The database: the JSON file named by the system property "firebase.database.file" (default
 * stubs/data/database.json, relative to the working directory). It is read on each query.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Reference to the node at the slash-separated path.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
