package com.lenovo.tv.utils;

import java.util.HashMap;

/**
 * Small shared helpers: request maps built from key/value pairs.
 */
public class MapUtils {

    /** A new mutable map holding k1 → v1. */
    public static <K, V> HashMap<K, V> mapOf(K k1, V v1) {
        HashMap<K, V> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }

    /** A new mutable map holding k1 → v1 and k2 → v2. */
    public static <K, V> HashMap<K, V> mapOf(K k1, V v1, K k2, V v2) {
        HashMap<K, V> map = mapOf(k1, v1);
        map.put(k2, v2);
        return map;
    }
}
