/*
 * Builds asset paths for pattern images and layout files and returns what AssetDecryptor reads
 * from them, as bytes or text.
 */
package com.belribex.magical;

import android.content.Context;

public final class PosterAssets {

    public static byte[] loadPatternImage(Context context, String patternName) {
        // A pattern name such as "star" becomes "patterns/img/star.wf".
        return AssetDecryptor.readDecryptedBytes(
                context,
                "patterns/img/" + patternName + ".wf"
        );
    }

    public static String loadLayout(Context context, String layoutFileName) {
        return AssetDecryptor.readDecryptedText(
                context,
                "layout/" + layoutFileName
        );
    }
}
