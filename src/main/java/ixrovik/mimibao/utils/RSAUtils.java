/*
 * Encrypts and decrypts strings with RSA, taking keys and ciphertext as Base64 text. encrypt and
 * decrypt both go through Base64Util and the default RSA transformation and use UTF-8 for the
 * text, while encryptByPublicKey uses Android's Base64, the BC provider and explicit PKCS#1
 * padding.
 */
package ixrovik.mimibao.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密算法
 */
public class RSAUtils {

    /**
     * 加密
     *
     * @param data
     * @param publicKey 公钥
     * @return
     * @throws Exception
     */
    public static String encrypt(String data, String publicKey)
            throws Exception {
        byte[] data1 = Base64Util.decode(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(data1);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte plaintext[] = data.getBytes("UTF-8");
        // doFinal processes a single RSA block, so the UTF-8 bytes must fit in the key's modulus
        // less padding or it throws.
        byte[] output = cipher.doFinal(plaintext);
        String s = Base64Util.encode(output);
        return s;
    }

    /**
     * 解密
     *
     * @param data
     * @param privateKey 私钥
     * @return
     * @throws Exception
     */

    public static String decrypt(String data, String privateKey)
            throws Exception {
        byte[] inputByte = Base64Util.decode(data);
        byte[] data1 = Base64Util.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(data1);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey priKey = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        byte[] output = cipher.doFinal(inputByte);
        // The bytes are read as UTF-8, matching how encrypt turns its text into bytes.
        return new String(output, "UTF-8");
    }

    public static String encryptByPublicKey(String content, String publicKey) throws GeneralSecurityException {
        byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // Naming the BC provider throws NoSuchProviderException, a GeneralSecurityException, when
        // that provider is not installed.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
        PublicKey key = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] c = cipher.doFinal(content.getBytes());
        // Base64.DEFAULT inserts line breaks and ends with a newline, unlike the NO_WRAP flag used
        // to read the key.
        return Base64.encodeToString(c, Base64.DEFAULT);
    }

}
