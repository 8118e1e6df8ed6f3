package crypto;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials sent to Mobilicidade. The key is the SHA-256 of the Mobilicidade app
 * key (AES-256); the text is encrypted with AES/CBC and a random IV, and sent as hex with the
 * 16-byte IV after the ciphertext, the same layout the app reads from its own server
 * (GeneralConfigRequest).
 */
public final class CryptoUtils {

    public static SecretKey getSecretKey(Context context) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] key = digest.digest(context.getString(R.string.mobilicidade_api_key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    public static String encrypt(String plainText, SecretKey key) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        StringBuilder hex = new StringBuilder((encrypted.length + iv.length) * 2);
        for (byte b : encrypted) {
            hex.append(String.format("%02x", b & 0xff));
        }
        for (byte b : iv) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
