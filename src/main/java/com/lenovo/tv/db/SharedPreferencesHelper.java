/*
 * Reads and writes single key-value entries in one private SharedPreferences file, which every
 * method opens through MyApplication.getContext(). put(Context, ...) and get(Context, ...) choose
 * the typed SharedPreferences call from the runtime class of the value or default. The typed
 * overloads each go straight to one call. put(Context, ...) queues its write with apply and
 * returns nothing, while the typed put overloads block on commit and report success. A key must be
 * read back with the same type it was written with.
 */
package com.lenovo.tv.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.tv.ui.base.MyApplication;

/**
 * SharedPreferences帮助类
 */
public class SharedPreferencesHelper {
    /**
     * 保存在手机里面的文件名
     */
    private static final String SHARED_PREFERENCES_NAME = "Lenovo_TV";

    /**
     * 存储
     */
    public static void put(Context context, String key, Object object) {
        // The instanceof chain decides the stored type. An Integer becomes an int entry and a Long
        // a long entry. Anything that is not String, Integer, Float, Long or Boolean is saved as
        // its toString text, so a Double 1.5 is stored as the string "1.5". A null object fails
        // every instanceof test, and its toString call throws NullPointerException.
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key,(long)object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so the
        // caller gets no success flag; the typed put overloads below use commit instead.
        editor.apply();
    }

    /**
     * 读取
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // Dispatches on the default's runtime class, so the default also declares the expected
        // type: 0 reads an int and 0L reads a long. If the key holds another type,
        // SharedPreferences throws ClassCastException, for example when reading with default 0
        // after put(context, key, 5L).
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key,(long)defaultObject);
        } else {
            // A null default, or a default of any other class such as Double, returns null without
            // reading the file, even when the key exists as a string written by put's toString
            // branch.
            return null;
        }
    }

    /**
     * 读取int
     */
    public static int get(String key, int defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultObject);
    }

    /**
     * Java picks this overload for a long argument such as 0L, while a plain 0 resolves to the int
     * overload and would throw on a stored long.
     */
    public static long get(String key, long defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultObject);
    }

    /**
     * 读取string
     */
    public static String get(String key, String defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultObject);
    }

    /**
     * 保存boolean
     */
    public static boolean put(String key, boolean defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, (Boolean) defaultObject);
        // commit writes synchronously on the calling thread and returns false if the write to disk
        // failed.
        return editor.commit();
    }

    /**
     * 读取boolean
     */
    public static boolean get(String key, boolean defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultObject);
    }

    /**
     * 保存String
     */
    public static boolean put(String key, String defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, defaultObject);
        return editor.commit();
    }

    /**
     * 保存int
     */
    public static boolean put(String key, int defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, defaultObject);
        return editor.commit();
    }

    public static boolean put(String key, long defaultObject) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, defaultObject);
        return editor.commit();
    }
}
