package cn.com.garrolix.oneapps.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public class EncryptUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private EncryptUtils() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of {@code data}.
     *
     * @param length 16 gives the middle 16 hex characters (8 to 24) of the digest, any other
     *               value gives all 32
     * @return the hex digest, or null when data is null
     */
    public static String string2Md5(int length, String data) {
        if (data == null) {
            return null;
        }
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0F];
        }
        String md5 = new String(hex);
        return length == 16 ? md5.substring(8, 24) : md5;
    }
}
