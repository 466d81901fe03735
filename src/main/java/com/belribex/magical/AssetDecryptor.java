/*
 * Reads a file from the app's assets, decrypts it with AES and returns the plaintext as bytes or
 * text. Any read or decryption failure is swallowed and comes back only as a null byte array or an
 * empty string.
 */
package com.belribex.magical;

import android.content.Context;

import java.io.IOException;

public final class AssetDecryptor {
    public static String readDecryptedText(Context context, String name) {
        byte[] temp = readDecryptedBytes(context, name);
        // The bytes are turned into text with the platform default charset.
        return temp == null ? "" : new String(temp);
    }

    public static byte[] readDecryptedBytes(Context context, String name) {
        byte[] temp = null;
        try {
            temp = decrypt(AssetReader.readStream(context.getAssets().open(name)));
        } catch (IOException e) {
        }
        return temp;
    }

    private static byte[] decrypt(byte[] src) {
        byte[] result = null;
        try {
            result = CryptoUtil.aesDecrypt("AES", "ECB", "PKCS5Padding", "REPLACE_WITH_KEY".getBytes(), null, src);
        } catch (Exception e) {
            System.out.println("decrypt failed: " + e);
        }
        return result;
    }
}
