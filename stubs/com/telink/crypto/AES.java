// Stand-in for Telink's mesh crypto AES (not served by any registry): AES-128 on one 16-byte block with the JDK.
package com.telink.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /**
     * Encrypts one 16-byte block (ECB, no padding) under a 16-byte key. Neither array is changed.
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
