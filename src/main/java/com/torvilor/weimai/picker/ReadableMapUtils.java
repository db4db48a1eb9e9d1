/*
 * Null-safe guard: a null map, a missing key and a null value all give false.
 */
package com.torvilor.weimai.picker;

import com.facebook.react.bridge.ReadableMap;

public class ReadableMapUtils {

    /**
     * map 里有这个键且值不为 null
     */
    public static boolean hasValue(ReadableMap map, String key) {
        return map != null && map.hasKey(key) && !map.isNull(key);
    }
}
