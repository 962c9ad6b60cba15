/*
 * Static helpers used by the sign-in screens. The lookups resolve resource names against the
 * calling app's package. The checks take what the user typed, and the toasts turn a resource name
 * or a server answer into a short message. Many methods are second names that forward to one
 * implementation: the id lookups go to getIdentifier, the checks to isValid*, and the message
 * methods to showToast. A change to that implementation reaches every name that forwards to it.
 */
package com.lenovo.lsf.lenovoid.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;

import org.json.JSONObject;

/**
 * Looks the library's resources up by name (they are merged into the calling app's package),
 * checks what the user typed, shows the library's messages, and names the sign-in server.
 */
public class ResourceHelper {

    /**
     * The sign-in server. The setting {@code lenovoid.base.url} (a Java system property) points
     * it elsewhere, e.g. at a stand-in on this machine.
     */
    public static String getBaseUrl(Context context) {
        // The Context is not used; only the system property or the default decides the server.
        String url = System.getProperty("lenovoid.base.url", "https://id.example/");
        // Screens append paths such as "wauthen2/..." directly, so a configured value without a
        // trailing slash gets one added and the joined address stays well formed.
        return url.endsWith("/") ? url : url + "/";
    }

    public static int getIdentifier(Context context, String type, String name) {
        // Resources.getIdentifier returns 0 when the name is not in the calling app's package, so
        // a missing resource comes back as id 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getResId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getViewId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static boolean isValidEmail(String text) {
        // The whole text must match the platform's email pattern, and null is rejected before
        // matching.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return isValidEmail(text);
    }

    /** 11 digits starting with 1 under +86, otherwise 5 to 15 digits. */
    public static boolean isValidPhone(String text) {
        // The country code is read on every call, so the rule follows the current selection.
        // String.matches needs the whole text to fit: "12345" passes the 5-to-15-digit rule
        // outside +86 but fails under +86, which needs exactly 11 digits starting with 1.
        return text != null && text.matches("+86".equals(CountryCodeUtil.getCountryCode()) ? "1\\d{10}" : "\\d{5,15}");
    }

    public static boolean isPhoneNumber(String text) {
        return isValidPhone(text);
    }

    /** 6 to 20 characters. */
    public static boolean isValidPassword(String text) {
        // Only the length counts, inclusive at both ends: 5 characters fail, and 6 or 20 pass.
        return text != null && text.length() >= 6 && text.length() <= 20;
    }

    public static boolean isPasswordValid(String text) {
        return isValidPassword(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no active network, both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String stringName) {
        // The name is resolved against the calling app's package; see getIdentifier for what an
        // unknown name gives.
        showToast(context, getIdentifier(context, "string", stringName));
    }

    public static void showTip(Context context, String stringName) {
        showToast(context, stringName);
    }

    public static void showError(Context context, int messageId) {
        showToast(context, messageId);
    }

    public static void showMessage(Context context, int messageId) {
        showToast(context, messageId);
    }

    public static void showNetworkError(Context context) {
        showToast(context, "lenovoid_network_error");
    }

    public static void showNetworkUnavailable(Context context) {
        showNetworkError(context);
    }

    public static void showNetworkTip(Context context) {
        showNetworkError(context);
    }

    public static void showEmailError(Context context) {
        showToast(context, "lenovoid_email_error");
    }

    public static void showEmailInvalid(Context context) {
        showEmailError(context);
    }

    public static void showInvalidEmail(Context context) {
        showEmailError(context);
    }

    public static void showPhoneError(Context context) {
        showToast(context, "lenovoid_phone_error");
    }

    public static void showPhoneInvalid(Context context) {
        showPhoneError(context);
    }

    public static void showInvalidPhone(Context context) {
        showPhoneError(context);
    }

    public static void showPasswordError(Context context) {
        showToast(context, "lenovouser_register_error3");
    }

    public static void showInvalidPassword(Context context) {
        showPasswordError(context);
    }

    /**
     * Tells the user why the server refused (answer carries "error") or that it couldn't be
     * reached (answer is null).
     */
    public static void showServerError(Context context, JSONObject answer) {
        showToast(context, getServerErrorId(context, answer));
    }

    public static int getServerErrorId(Context context, JSONObject answer) {
        // The answer is mapped to a string name first, then to that name's id in the calling app.
        return getIdentifier(context, "string", getServerErrorName(answer));
    }

    /** The name of the string that tells why the server refused. */
    public static String getServerErrorName(JSONObject answer) {
        // Only a null answer gives a null code, because optString returns an empty string for a
        // missing "error" key, not null.
        String code = answer == null ? null : answer.optString("error");
        // A null answer means the request never got a reply, so the network message is used.
        if (code == null) {
            return "lenovoid_network_error";
        } else if ("USS-0101".equals(code) || "USS-0103".equals(code)) {
            return "error_uname_psw";
        } else if ("USS-0111".equals(code)) {
            return "string_wrong_captcha";
        } else if ("USS-0105".equals(code)) {
            return "lenovoid_account_exists";
        }
        // Any other code ends here, including an answer with no "error" key.
        return "lenovouser_login_error21";
    }
}
