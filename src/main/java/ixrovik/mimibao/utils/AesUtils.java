package ixrovik.mimibao.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ixrovik.mimibao.constants.Constants;

/**
 * AES/ECB/PKCS5Padding with the key negotiated at login (prefs "aesKey", 16 characters), or
 * Constants.AES_KEY before that. Cipher text travels as Base64 without line breaks, so it can go
 * into a header (HttpLog's header-encrypt-code).
 */
public class AesUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @return Base64 cipher text, or "" when encryption fails (HttpLog then asks for a new login)
     */
    public static String Encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.encodeToString(cipher.doFinal(content.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param content Base64 cipher text as Encrypt returns it (e.g. the stored token)
     * @return the plain text, or "" when it cannot be decrypted
     */
    public static String Decrypt(String content) {
        if (content == null || content.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKeySpec key() {
        String key = SharedPreferencesUtil.getValueFromKey2("aesKey", Constants.AES_KEY);
        if (key == null || key.isEmpty()) {
            key = Constants.AES_KEY;
        }
        return new SecretKeySpec(key.getBytes(UTF_8), "AES");
    }
}
