/*
 * Tests MeshCrypto's id allocation, its IV layouts built from a MAC address, the authentication
 * check that yields a session key, and its random byte and text generators. The private helpers
 * build id lists and compute AES results directly through javax.crypto. The session-key test uses
 * those AES results to compute the expected bytes, so encryptAuth is checked against values
 * derived outside it.
 */
package com.tuya.smart.common;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MeshCryptoTest {

    /**
     * Copies into an ArrayList, so the list is resizable, unlike the fixed-size view Arrays.asList
     * returns.
     */
    private static List<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Both ends are included: range(1, 255) holds 255 ids.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Encrypts one or more whole 16-byte blocks; with NoPadding, data of any other length makes
     * doFinal throw.
     */
    private static byte[] aes(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Returns a[from..to) back to front, e.g. reversed({1, 2, 3, 4}, 1, 3) gives {3, 2}.
     */
    private static byte[] reversed(byte[] a, int from, int to) {
        byte[] out = new byte[to - from];
        for (int i = 0; i < out.length; i++) {
            out[i] = a[to - 1 - i];
        }
        return out;
    }

    @Test
    public void allocateIdTakesNextAboveMaxThenFirstGap() {
        assertEquals(1, MeshCrypto.allocateId(ids()));
        assertEquals(6, MeshCrypto.allocateId(ids(5, 1, 3)));
        // The maximum is 255, so nothing above it is left and the lowest free id, 3, is expected.
        assertEquals(3, MeshCrypto.allocateId(ids(255, 4, 1, 2)));
    }

    @Test
    public void allocateIdWrapsToOneWhenNoGapUpToMax() {
        assertEquals(1, MeshCrypto.allocateId(range(2, 255)));
    }

    @Test
    public void allocateIdFullListGivesMinusOne() {
        assertEquals(-1, MeshCrypto.allocateId(range(1, 255)));
        // 32769..33023 is 255 ids, the whole wide range.
        assertEquals(-1, MeshCrypto.allocateWideId(range(32769, 33023)));
    }

    @Test
    public void allocateWideIdStaysInWideRange() {
        assertEquals(32769, MeshCrypto.allocateWideId(null));
        // The maximum is the range's top, 33023, so the first gap, 32770, is expected.
        assertEquals(32770, MeshCrypto.allocateWideId(ids(33023, 32769, 32771)));
        assertEquals(32769, MeshCrypto.allocateWideId(range(32770, 33023)));
    }

    @Test
    public void ivFromMacSuffixAndCounter() {
        assertArrayEquals(new byte[]{6, 5, 4, 0, 0, 0, 0, 0}, MeshCrypto.fromMac("01:02:03:04:05:06"));
        // The MAC's last four bytes come reversed, then 1, then the suffix 0x012345 in
        // little-endian order as 45 23 01.
        assertArrayEquals(new byte[]{(byte) 0xF6, 5, 4, 3, 1, 0x45, 0x23, 0x01},
                MeshCrypto.fromMacWithSuffix("01:02:03:04:05:F6", 0x012345));
        assertArrayEquals(new byte[]{9, 8, 7, 0, 1, (byte) 0xFF, 0, 0},
                MeshCrypto.withCounter(new byte[]{9, 8, 7}, 255));
    }

    @Test
    public void encryptAuthGivesSessionKeyOnlyWhenCheckMatches() throws Exception {
        // Each string is 15 characters plus a "\0", giving exactly 16 bytes: the loop below reads
        // 16 of each, and kb must be 16 bytes to serve as an AES-128 key.
        byte[] x = "mesh-name-00001\0".getBytes("US-ASCII");
        byte[] s = "mesh-password-2\0".getBytes("US-ASCII");
        byte[] nonce = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] iv = {11, 12, 13, 14, 15, 16, 17, 18};
        byte[] kb = new byte[16];
        for (int i = 0; i < 16; i++) {
            kb[i] = (byte) (x[i] ^ s[i]);
        }
        // check = nonce followed by the reversed upper half of AES(key = nonce block, kb)
        byte[] check = Arrays.copyOf(nonce, 16);
        // Bytes 8..15 of check are the bytes at indices 15 down to 8 of that AES output.
        System.arraycopy(reversed(aes(Arrays.copyOf(nonce, 16), kb), 8, 16), 0, check, 8, 8);
        // The layout is the iv in bytes 0-7 and the nonce in bytes 8-15.
        byte[] ivNonce = Arrays.copyOf(iv, 16);
        System.arraycopy(nonce, 0, ivNonce, 8, 8);
        byte[] sessionKey = reversed(aes(kb, ivNonce), 0, 16);

        assertArrayEquals(sessionKey, MeshCrypto.encryptAuth(x, s, iv, nonce, check));
        // Flipping one bit of the check's last byte must make encryptAuth return null.
        check[15] ^= 1;
        assertNull(MeshCrypto.encryptAuth(x, s, iv, nonce, check));
    }

    @Test
    public void randomBytesAndTextFromCharset() {
        byte[] a = MeshCrypto.randomBytes(16);
        assertEquals(16, a.length);
        // Two equal 16-byte draws are possible but vanishingly unlikely.
        assertFalse(Arrays.equals(a, MeshCrypto.randomBytes(16)));
        byte[] text = MeshCrypto.randomText(200);
        assertEquals(200, text.length);
        for (byte b : text) {
            assertTrue(MeshCrypto.CHARSET.indexOf((char) b) >= 0);
        }
    }
}
