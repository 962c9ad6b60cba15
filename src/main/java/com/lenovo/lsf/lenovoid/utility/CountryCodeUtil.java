package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * The area code and country the user signs in under (set by the login screens, "+86" until then),
 * the account type the accounts are kept under, and dp conversions.
 */
public class CountryCodeUtil {
    private static String areaCode = "+86";
    private static String countryName;

    public static String getAreaCode() {
        return areaCode;
    }

    public static void setAreaCode(String code) {
        areaCode = code;
    }

    /** The area code, e.g. "+86". */
    public static String getCountryCode() {
        return areaCode;
    }

    public static String getCountryName() {
        return countryName;
    }

    public static void setCountryName(String name) {
        countryName = name;
    }

    /** "+8613800000000" gives "13800000000" while the area code is "+86". */
    public static String removeCountryCode(String account) {
        if (account != null && areaCode != null && account.startsWith(areaCode)) {
            return account.substring(areaCode.length());
        }
        return account;
    }

    public static String getAccountType(Context context) {
        return context.getPackageName() + ".account";
    }

    /** The number a third-party platform is stored under; 0 for none. */
    public static int getThirdPartyType(String thirdName) {
        if (thirdName == null) {
            return 0;
        }
        switch (thirdName) {
            case "wechat":
            case "weixin":
                return 1;
            case "qq":
            case "qqsns":
                return 2;
            case "weibo":
            case "sina":
                return 3;
            case "google":
                return 4;
            case "facebook":
                return 5;
            default:
                return 0;
        }
    }

    public static int dip2px(Context context, int dip) {
        return dpToPx(context, dip);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
