package com.belribex.magical;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * File MD5s, hex strings and the workspace file transform. The decoders of encrypted resources
 * (shaders, LUTs, encrypted assets, .wf chunk types 2-5) refuse: those resources stay hidden.
 */
public final class CryptoUtil {
    private static final String HIDDEN = "encrypted resource: not decoded in this build";

    /**
     * Lower-case hex MD5 of the file's bytes, or null when the file cannot be read.
     */
    public static String computeMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * XORs data in place with the key repeated; applying it twice gives the data back, so the
     * workspace file is written and read with the same call.
     */
    public static void transform(byte[] key, byte[] data) {
        if (key.length == 0) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
    }

    public static byte[] aesDecrypt(String algorithm, String mode, String padding, byte[] key, byte[] iv, byte[] data)
            throws GeneralSecurityException {
        throw new GeneralSecurityException(HIDDEN);
    }

    public static void decryptInPlace(byte[] key, byte[] data) {
        throw new UnsupportedOperationException(HIDDEN);
    }

    public static byte[] deriveKey(String password, byte[] salt, int bits) {
        throw new UnsupportedOperationException(HIDDEN);
    }

    public static byte[] hash(String password) {
        throw new UnsupportedOperationException(HIDDEN);
    }

    public static byte[] decrypt(String algorithm, byte[] key, byte[] iv, byte[] data) {
        throw new UnsupportedOperationException(HIDDEN);
    }
}
