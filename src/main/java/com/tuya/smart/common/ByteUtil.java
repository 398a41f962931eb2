package com.tuya.smart.common;

import java.util.Arrays;

/**
 * Byte array helpers for the mesh crypto code.
 */
public class ByteUtil {

    /**
     * Reverses a[from..toInclusive] in place.
     */
    public static void reverse(byte[] a, int from, int toInclusive) {
        for (int i = from, j = toInclusive; i < j; i++, j--) {
            byte tmp = a[i];
            a[i] = a[j];
            a[j] = tmp;
        }
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Two upper-case hex digits per byte, joined by separator, e.g. "06:05:04".
     */
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
