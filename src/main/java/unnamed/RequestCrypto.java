/*
 * Encrypts and decrypts the activation protocol's text with AES in ECB mode with PKCS5 padding,
 * keyed by the 16 bytes below (AES-128). The ciphertext travels as Base64 without line breaks.
 * Each call builds a fresh Cipher through cipher, so no cipher state is kept between calls.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The activation protocol's encryption: AES with the fixed key below, as Base64 text.
 */
public class RequestCrypto {
    public static final byte[] KEY = "fenterexH5Active".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String plain) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        // Throws on text that is not Base64, or on ciphertext whose padding fails to check under
        // this key.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
