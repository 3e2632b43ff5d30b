// Stand-in for the Firebase Realtime Database, which Maven Central does not serve.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The children in the order of their keys, as the database gives them. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            for (String name : keys) {
                children.add(new DataSnapshot(name, object.opt(name)));
            }
        }
        return children;
    }

    /**
     * Builds the class through its no-argument constructor and sets each field that has a value
     * of the same name; @Exclude fields and names the class lacks are passed over.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return valueType.cast(value);
        }
        JSONObject object = (JSONObject) value;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Class<?> c = valueType; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Exclude.class) || Modifier.isStatic(field.getModifiers())
                            || !object.has(field.getName()) || object.isNull(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object json = object.get(field.getName());
                    field.set(result, field.getType() == String.class ? json.toString() : json);
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Can't convert to " + valueType.getName(), e);
        }
    }
}
