/* Stand-in for the push client's DESEncrypt (an addition of this app's copy of the client, not served by any registry): only the members this project calls. */
package org.androidpn.client.api;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The push web API's encoding of the "content" field and of its replies:
 * DES/CBC/PKCS5Padding over the UTF-8 text, key and IV both the 8 bytes of {@link #KEY},
 * written as Base64 (no line breaks).
 */
public class DESEncrypt {
    /** The key shared by this client and the push server's web API (a client setting). */
    public static final String KEY = "pnweb#01";

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private final SecretKey secretKey;
    private final IvParameterSpec iv;

    public DESEncrypt() {
        try {
            byte[] keyBytes = KEY.getBytes("UTF-8");
            secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
            iv = new IvParameterSpec(keyBytes);
        } catch (Exception e) {
            throw new IllegalStateException("DES not available", e);
        }
    }

    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }
}
