package com.lenovo.tv.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One Gson for every JSON bean of the app.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Decodes json into the given type, e.g. a TypeToken's type for a list. Malformed json throws
     * Gson's JsonSyntaxException.
     */
    public static <T> T decodeJSON(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
