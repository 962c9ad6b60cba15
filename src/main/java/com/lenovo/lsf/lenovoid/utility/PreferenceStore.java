/*
 * Wraps the private preferences file named by NAME, reading strings directly and writing each one
 * through its own asynchronous apply.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's saved values: the signed-in account, its token and its profile. */
public class PreferenceStore {
    static final String NAME = "lenovoid";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        // apply returns before the disk write finishes, but a following getString on the same file
        // already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
