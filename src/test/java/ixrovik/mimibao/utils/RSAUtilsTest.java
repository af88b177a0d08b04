package ixrovik.mimibao.utils;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screens send the AES key RSA-encrypted with the server's Base64 public key. */
@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    @Test
    public void keyEncryptedWithThePublicKeyDecryptsWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // the server hands its key out Base64-encoded with line breaks, as PEM bodies are
        String publicKey = android.util.Base64.encodeToString(pair.getPublic().getEncoded(), android.util.Base64.DEFAULT);
        String privateKey = Base64Util.encode(pair.getPrivate().getEncoded());

        String sealed = RSAUtils.encrypt("0123456789abcdef", publicKey);

        assertEquals("0123456789abcdef", RSAUtils.decrypt(sealed, privateKey));
    }
}
