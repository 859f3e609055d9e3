package cn.com.garrolix.oneapps.corelib.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a server-provided public key.
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of every block.
     */
    private static final int PADDING_OVERHEAD = 11;

    private RSAUtils() {
    }

    /**
     * Encrypts the UTF-8 bytes of data with RSA/ECB/PKCS1Padding.
     *
     * @param data            the plain text
     * @param publicKeyBase64 the X.509 (SubjectPublicKeyInfo) public key in Base64; PEM armour
     *                        lines and whitespace are tolerated
     * @return the cipher text in Base64 without line breaks. Data longer than one RSA block is
     * encrypted block by block and the blocks are concatenated.
     */
    public static String encryptByPublicKey(String data, String publicKeyBase64) throws Exception {
        if (data == null || publicKeyBase64 == null) {
            throw new IllegalArgumentException("Data and public key are required");
        }
        String keyText = publicKeyBase64
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s", "");
        byte[] keyBytes = Base64.decode(keyText, Base64.DEFAULT);
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - PADDING_OVERHEAD;
        if (plain.length <= blockSize) {
            return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += blockSize) {
            out.write(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
