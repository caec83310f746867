package com.renmevik.golden.sentence.data;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptoUtils {

    private CryptoUtils() {
    }

    /** The password digest sent to the server and stored with the user: MD5, 32 lowercase hex digits. */
    public static String md5(String text) {
        return hex("MD5", text);
    }

    /** Netease's request checksum: SHA-1 of appSecret + nonce + curTime, 40 lowercase hex digits. */
    public static String getCheckSum(String appSecret, String nonce, String curTime) {
        return hex("SHA-1", appSecret + nonce + curTime);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive; the zero padding restores leading zeros, e.g.
            // 16 MD5 bytes give "%032x".
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-1 are required on every Java platform, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
