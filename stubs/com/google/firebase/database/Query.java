// Stand-in for Firebase Realtime Database (not served here): reads one local JSON document.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The children of one node in key order, optionally only those whose ordering child (see
 * orderByChild) equals a value; those all share that value, so key order is their order too.
 */
public class Query {
    private final String path;
    private final String orderChild; // the child equalTo compares, null for none
    private final String equalValue; // null keeps every child

    Query(String path, String orderChild, String equalValue) {
        this.path = path;
        this.orderChild = orderChild;
        this.equalValue = equalValue;
    }

    public Query orderByKey() {
        return new Query(path, null, null);
    }

    public Query orderByChild(String child) {
        return new Query(path, child, null);
    }

    /**
     * Keeps the children whose ordering child (see orderByChild) is the given string.
     */
    public Query equalTo(String value) {
        return new Query(path, orderChild, value);
    }

    /**
     * Reads the document now and posts the result to the main thread: onDataChange with the
     * node, or onCancelled when the file cannot be read or parsed.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String file = System.getProperty("firebase.database.file", "stubs/data/database.json");
        Object node;
        try {
            node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            DatabaseError error = new DatabaseError(DatabaseError.UNAVAILABLE, "Cannot read " + file + ": " + e.getMessage());
            main.post(() -> listener.onCancelled(error));
            return;
        }
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
            }
        }
        DataSnapshot all = new DataSnapshot(node);
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot child : all.getChildren()) {
            if (equalValue == null || equalValue.equals(childString(child))) {
                children.add(child);
            }
        }
        DataSnapshot snapshot = new DataSnapshot(node, children);
        main.post(() -> listener.onDataChange(snapshot));
    }

    private String childString(DataSnapshot snapshot) {
        Object value = snapshot.value instanceof JSONObject ? ((JSONObject) snapshot.value).opt(orderChild) : null;
        return value == null ? null : value.toString();
    }
}
