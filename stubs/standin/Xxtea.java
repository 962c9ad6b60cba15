package standin;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Stand-in side of the upgrade protocol: XXTEA encryption in the layout the app's
 * upgradelib.crypto.XxteaCipher reads (little-endian ints, a trailing byte-count int, the key's
 * first 16 bytes), then Base64. The upgrade server stand-in encrypts its fields with it.
 */
public final class Xxtea {

    /** The key the app's upgrade library decrypts with. */
    public static final byte[] UPGRADE_KEY = "YOUR_DECRYPTION_KEY".getBytes(Charset.forName("UTF-8"));

    private Xxtea() {
    }

    public static String encryptToBase64(String plain, byte[] key) {
        return Base64.getEncoder().encodeToString(encrypt(plain.getBytes(Charset.forName("UTF-8")), key));
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        int[] v = toInts(data, true);
        int[] k = new int[4];
        int[] given = toInts(key, false);
        System.arraycopy(given, 0, k, 0, Math.min(4, given.length));
        int n = v.length - 1;
        int z = v[n], y, sum = 0, e, p, q = 6 + 52 / v.length;
        final int delta = 0x9e3779b9;
        while (q-- > 0) {
            sum += delta;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
    }

    private static int[] toInts(byte[] data, boolean withLength) {
        int n = (data.length + 3) >>> 2;
        int[] v = new int[withLength ? n + 1 : n];
        if (withLength) {
            v[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        return v;
    }
}
