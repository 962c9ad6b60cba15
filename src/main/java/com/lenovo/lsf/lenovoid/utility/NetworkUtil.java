package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Which region the device signs in for, and the call to the sign-in server.
 *
 * <p>A device whose locale is not mainland China is "overseas": accounts there are e-mail
 * addresses, SMS codes are not offered and the area code can be chosen.
 */
public class NetworkUtil {

    public static boolean isOverseas(Context context) {
        return !"CN".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isOversea(Context context) {
        return isOverseas(context);
    }

    public static boolean check(Context context) {
        return isOverseas(context);
    }

    public static boolean isEmailAccountMode(Context context) {
        return isOverseas(context);
    }

    public static boolean isSmsCodeUnavailable(Context context) {
        return isOverseas(context);
    }

    /** True for an answer of the server that is not a refusal. */
    public static boolean isOk(JSONObject answer) {
        return answer != null && !answer.has("error");
    }

    /**
     * POSTs the name/value pairs as a form to the server's {@code path} and returns its JSON
     * answer, or null when the server can't be reached. A refusal carries {@code "error"}, the
     * server's code (e.g. "USS-0101"). Runs on the calling thread: tasks call it in the
     * background.
     */
    public static JSONObject post(Context context, String path, String... pairs) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] == null) {
                    continue;
                }
                form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(ResourceHelper.getBaseUrl(context) + path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Logger.error("NetworkUtil", path + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
