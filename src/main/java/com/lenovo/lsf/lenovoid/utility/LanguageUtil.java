package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

import java.util.Locale;

/** The language the pages are asked in, and the source the calling app named. */
public class LanguageUtil {
    private static String source;

    /** "zh-CN", "en-US"; the language alone when the locale has no country. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static void setSource(String value) {
        source = value;
    }

    public static String getSource() {
        return source;
    }
}
