/*
 * Decrypts a Base64 string with AES in ECB mode with PKCS5 padding, under a fixed key built into
 * the class, and returns the plaintext as UTF-8.
 */
package moa.randomsamplegenerator.Business.email;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    private static final byte[] KEY = "m0A.r4nD0m.S4mPl".getBytes(StandardCharsets.UTF_8);

    public static String decryptIt(String value) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // Input that is not valid Base64 fails in the decode step. A wrong key or corrupted data
        // usually fails the padding check in doFinal with a GeneralSecurityException.
        return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
