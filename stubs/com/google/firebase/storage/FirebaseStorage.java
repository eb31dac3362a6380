// Stand-in for Firebase Storage (not served here): serves the files of a local folder.
package com.google.firebase.storage;

/**
 * The storage bucket: the folder named by the system property "firebase.storage.dir" (default
 * stubs/data/storage, relative to the working directory).
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * Reference to the root of the bucket.
     */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /**
     * Reference to the slash-separated path inside the bucket.
     */
    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
