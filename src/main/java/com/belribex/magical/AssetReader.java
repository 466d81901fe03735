/*
 * Reads a bundled asset whole: readAsset opens it, readStream copies it into memory in 8 KB
 * chunks, and the bytes are decoded as UTF-8, with any read failure returned as null.
 */
package com.belribex.magical;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetReader {

    /**
     * The asset's text (UTF-8), or null when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            // The inner finally closes the stream even when decoding throws, and an IOException
            // from close is caught by the outer handler as well.
            try {
                return new String(readStream(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // n can be fewer than the buffer size, so only the first n bytes are copied; readStream
        // leaves closing the stream to its caller.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
