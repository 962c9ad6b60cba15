/*
 * Computes MD5 digests of strings, either as raw bytes or as lowercase hex text, and parses
 * lowercase hex text back into bytes. Each digest method gets a fresh MessageDigest per call, and
 * no state is shared between calls.
 */
package net.valnerel.cmapi.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {


    public static byte[] encodebytes(String inputStr) {

        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // getBytes() uses the platform default charset, so non-ASCII text can hash differently
        // where that charset differs.
        return messageDigest.digest(inputStr.getBytes());
    }

    public static String encode(String inputStr) {

        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        byte[] byteArray = messageDigest.digest(inputStr.getBytes());
        StringBuilder md5StrBuff = new StringBuilder();
        for (byte b : byteArray) {
            String hexStr = Integer.toHexString(b & 0xFF);
            // Pads single-digit bytes, e.g. 0x0A becomes "0a", so the result is always 32 hex
            // characters.
            if (hexStr.length() == 1) {
                md5StrBuff.append("0").append(hexStr);
            } else
                md5StrBuff.append(hexStr);
        }
        return md5StrBuff.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // An odd-length string loses its last character, e.g. "abc" yields one byte.
        int len = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[len];
        int pos;
        int h;
        int l;
        for (int i = 0; i < len; i++) {
            pos = i * 2;
            // Only lowercase digits are found; "A" gives indexOf -1, which becomes negative after
            // the shift.
            h = ("0123456789abcdef".indexOf(hexChars[pos])) << 4;
            l = "0123456789abcdef".indexOf(hexChars[pos + 1]);
            // a shifted -1 is negative, so test the sign
            if ((h < 0) || (l == -1)) {
                // One bad character rejects the whole string rather than returning a partial
                // array.
                return null;
            }
            d[i] = (byte) (h | l);
        }
        return d;
    }
}
