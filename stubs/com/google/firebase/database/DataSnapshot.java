// Stand-in for Firebase Realtime Database (not served here): reads one local JSON document.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The value of one node as read from the JSON document.
 */
public class DataSnapshot {
    final Object value;
    private final List<DataSnapshot> children;

    /**
     * A node whose children are all its JSON members in key order.
     */
    DataSnapshot(Object value) {
        this(value, new ArrayList<>());
        if (value instanceof JSONObject) {
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            for (String childKey : keys) {
                children.add(new DataSnapshot(((JSONObject) value).opt(childKey)));
            }
        }
    }

    /**
     * A query result: the node with the children the query selected, in its order.
     */
    DataSnapshot(Object value, List<DataSnapshot> children) {
        this.value = value;
        this.children = children;
    }

    public boolean exists() {
        return value != null && value != JSONObject.NULL;
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    /**
     * Creates a T with its no-arg constructor and fills its public fields by name from this
     * node's JSON object; unknown keys are ignored. Returns null when the node does not exist.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!exists()) {
            return null;
        }
        JSONObject json = (JSONObject) value;
        try {
            T result = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object v = json.opt(field.getName());
                if (!Modifier.isStatic(field.getModifiers()) && v != null && v != JSONObject.NULL) {
                    field.set(result, convert(v, field.getType()));
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot fill " + valueType.getName(), e);
        }
    }

    /**
     * Turns a JSON value into a field value: strings, ints, booleans and string maps.
     */
    private static Object convert(Object v, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return ((Number) v).intValue();
        } else if (type == String.class) {
            return v.toString();
        } else if (type == HashMap.class) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject json = (JSONObject) v;
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, json.opt(k).toString());
            }
            return map;
        }
        // booleans and anything else as read
        return v;
    }
}
