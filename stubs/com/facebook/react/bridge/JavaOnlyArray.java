/* Stand-in for React Native's JavaOnlyArray (not served by any registry): an array that lives in Java only;
 * what a test hands a module in place of a JS array. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
    private final List<Object> values = new ArrayList<Object>();

    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.values.addAll(Arrays.asList(values));
        return array;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return JavaOnlyMap.typeOf(values.get(index));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
