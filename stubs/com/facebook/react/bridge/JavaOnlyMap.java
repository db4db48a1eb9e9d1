/* Stand-in for React Native's JavaOnlyMap (not served by any registry): a map that lives in Java only; what
 * Arguments.createMap() makes here, and what a test hands a module in place of a JS object. */
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** A map of the given keys and values, in turn: of("title", "x", "count", 2). */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        // An odd trailing key is dropped here with no error. React Native's JavaOnlyMap.of throws
        // IllegalArgumentException when the keys and values differ in number.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public ReadableType getType(String name) {
        return typeOf(values.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("not a JS value: " + value.getClass().getName());
    }
}
