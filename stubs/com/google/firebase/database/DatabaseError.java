// Stand-in for Firebase Realtime Database (not served here): reads one local JSON document.
package com.google.firebase.database;

/**
 * Why a read failed: a code and a message.
 */
public class DatabaseError {
    /** The database could not be reached (here: its file could not be read). */
    public static final int UNAVAILABLE = -10;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
