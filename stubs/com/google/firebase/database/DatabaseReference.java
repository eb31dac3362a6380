// Stand-in for Firebase Realtime Database (not served here): reads one local JSON document.
package com.google.firebase.database;

/**
 * A node of the database; as a Query it yields all its children in key order.
 */
public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null);
    }
}
