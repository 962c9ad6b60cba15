package android.support.v4.media;

import android.util.Log;

import java.util.HashMap;

/**
 * Small shared helpers: request maps built from key/value pairs, and an error log line ending in
 * the exception's text.
 */
public class a_2 {

    /** A new mutable map holding k1 → v1. */
    public static <K, V> HashMap<K, V> w(K k1, V v1) {
        HashMap<K, V> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }

    /** A new mutable map holding k1 → v1 and k2 → v2. */
    public static <K, V> HashMap<K, V> x(K k1, V v1, K k2, V v2) {
        HashMap<K, V> map = w(k1, v1);
        map.put(k2, v2);
        return map;
    }

    /** Appends e's text to the message and logs it as an error under tag. */
    public static void C(Throwable e, StringBuilder msg, String tag) {
        msg.append(e.toString());
        Log.e(tag, msg.toString());
    }
}
