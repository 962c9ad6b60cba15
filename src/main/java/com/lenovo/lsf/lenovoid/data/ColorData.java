/*
 * Keeps one shared instance. Each putString builds a new PreferenceStore on the context it is
 * given and writes the key through it.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

/** Writes values into the library's saved values. */
public class ColorData {
    private static final ColorData INSTANCE = new ColorData();

    public static ColorData getInstance() {
        return INSTANCE;
    }

    public void putString(Context context, String key, String value) {
        new PreferenceStore(context).putString(context, key, value);
    }
}
