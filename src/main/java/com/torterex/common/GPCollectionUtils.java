/*
 * Copies every entry of a Map into a new androidx ArrayMap and returns the new map.
 */
package com.torterex.common;

import androidx.collection.ArrayMap;

import java.util.Map;

public class GPCollectionUtils {

    public static <K, V> ArrayMap<K, V> newArrayMap(Map<K, V> map) {
        ArrayMap<K, V> arrayMap = new ArrayMap<>();
        arrayMap.putAll(map);
        return arrayMap;
    }

}
