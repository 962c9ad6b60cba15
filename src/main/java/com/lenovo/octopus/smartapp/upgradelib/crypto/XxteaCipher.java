package com.lenovo.octopus.smartapp.upgradelib.crypto;

/**
 * XxteaCipher
 */
public class XxteaCipher {

  /**
   * Static method to decrypt a byte[] using xxTea
   * Byte array data will be converted into int array.
   *
   * @param data - byte array to decrypt
   * @param key  - key for decryption. can be any length
   * @return decrypted data as byte array
   */
  public static byte[] decrypt(byte[] data, byte[] key) {
    // Empty input is returned as the same array, without decryption.
    if (data.length == 0) return data;
    // The key is packed without a length word; the last decrypted int carries the plaintext byte
    // count.
    return intsToBytes(bteaDecrypt(bytesToInts(data, false),
        bytesToInts(key, false)), true);
  }

  /**
   * intsToBytes
   * Convert int array into byte array
   *
   * @param v        - int array
   * @param addbytes - boolean to flag the capture the additional byte count
   * @return byte array corresponding to int array, after considering the optional additional byte info present
   */
  private static byte[] intsToBytes(int[] v, boolean addbytes) {

    int n = v.length << 2;
    if (addbytes) {
      // The last int holds the byte count, and a negative count or one above n makes this return
      // null, so decrypt can return null. Example: 3 ints give n = 12, and a count of 7 yields 7 bytes.
      int m = v[v.length - 1];
      if (m < 0 || m > n)
        return null;
      else
        n = m;
    }

    byte[] data = new byte[n];
    for (int i = 0; i < n; i++) {
      // Little-endian unpacking: byte i is bits (i % 4) * 8 upward of int i / 4. For example, byte
      // 5 is bits 8-15 of v[1].
      data[i] = (byte) ((v[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
    }

    return data;
  }

  /**
   * bytesToInts
   * Convert byte array into int array
   *
   * @param data    - byte array to convert
   * @param addbits - boolean to indicate if additional info (bit size) needs to be appended
   * @return int array corresponding to byte array with additional data (if requested)
   */
  private static int[] bytesToInts(byte[] data, boolean addbits) {

    // Length rounded up to whole ints, e.g. 5 bytes give 2 ints; unused high bytes of the last int
    // stay zero.
    int n;
    if ((data.length & 3) == 0)    // for integer multiple of 4
      n = (data.length >>> 2);
    else
      n = (data.length >>> 2) + 1;

    int[] v;
    if (addbits) {
      v = new int[n + 1];
      v[n] = data.length;
    } else
      v = new int[n];

    // pack the bytes little-endian, four per int
    for (int i = 0, j = 0, shift = 0; i < data.length; i++, shift += 8) {
      if (shift == 32) {
        shift = 0;
        j++;
      }
      v[j] |= (data[i] & 0xff) << shift;
    }

    return v;
  }

  /*****************************************************************
   * bteaDecrypt - XXTEA block decryption
   *
   * @param  v - int array to decrypt
   * @param  k - key as int array.
   *               If k has fewer than 4 elements it is zero-padded to 4
   * @return int array of decrypted message
   ****************************************************************/
  public static int[] bteaDecrypt(int[] v, int[] k) {
    // v is decrypted in place and the same array is returned.
    if (v.length - 1 < 1) return v; /* fewer than two ints are returned unchanged */

    // Only k[0..3] are ever read, so a longer key contributes just its first 16 bytes.
    if (k.length < 4) {
      int[] k_ = new int[4];
      System.arraycopy(k, 0, k_, 0, k.length);
      k = k_;
    }

    // n starts at rounds * delta with rounds = 6 + 52 / v.length, so 2 ints give 32 rounds; int
    // overflow wraps, and n reaches 0 after exactly that many subtractions.
    int y = v[v.length - 1], z = v[0],
        delta = 0x9e3779b9, n = (52 / v.length + 6) * delta, p, e;

    while (n != 0) {
      e = (n >>> 2) & 3;
      for (p = v.length - 1; p > 0; p--) {
        y = v[p - 1];
        z = v[p] -= ((z ^ n) + (y ^ k[p & 3 ^ e]) ^ ((y >>> 5) ^ (z << 2)) + ((z >>> 3) ^ (y << 4)));
      }
      y = v[v.length - 1];
      z = v[0] -= ((z ^ n) + (k[p & 3 ^ e] ^ y) ^ ((y >>> 5) ^ (z << 2)) + ((z >>> 3) ^ (y << 4)));
      n -= delta;
    }
    return v;
  }
}
