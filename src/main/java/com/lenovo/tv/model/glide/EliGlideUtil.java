package com.lenovo.tv.model.glide;

/**
 * Cache keys of box URLs. The session query parameter changes with every login, so it is left out
 * of the key: a picture loaded once stays cached across logins.
 */
public class EliGlideUtil {

    /**
     * url without its session parameter, e.g. "…/download?session=s1&path=%2Fa.jpg" gives
     * "…/download?path=%2Fa.jpg".
     */
    public static String getKey(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("([?&])session=[^&#]*&?", "$1").replaceAll("[?&]$", "");
    }
}
