/*
 * Colour helpers: parsing a hex string with a fallback, replacing the alpha byte, and the
 * hue-to-channel step of an HSL-to-RGB conversion.
 */
package com.belribex.magical;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorUtils {
    public static int parseColor(final String colorString, final int defaultColor) {
        int color = defaultColor;
        if (!TextUtils.isEmpty(colorString)) {
            String value;
            // A missing '#' is prepended, so "ff0000" and "#ff0000" parse alike. Any parse failure
            // yields defaultColor.
            if (!colorString.startsWith("#")) {
                value = "#" + colorString;
            }
            else {
                value = colorString;
            }
            try {
                color = Color.parseColor(value);
            }
            catch (Exception ex) {
                color = defaultColor;
            }
        }
        return color;
    }

    public static int withAlpha(final int color, final int alpha) {
        // Keeps the RGB bits and puts the low byte of alpha in the top byte, e.g.
        // withAlpha(0xFF112233, 0x80) gives 0x80112233.
        return (0xFFFFFF & color) | (alpha & 0xFF) << 24;
    }

    public static float hueToRgb(final float p, final float q, float t) {
        if (t < 0.0f) {
            t += 1.0f;
        }
        if (t > 1.0f) {
            --t;
        }
        // t is first wrapped by one unit into [0,1]. The result ramps from p to q below 1/6, holds
        // q until 1/2, ramps back until 2/3, then holds p. For example, p=0, q=1, t=0.1 gives 0.6.
        if (t < 0.16666667f) {
            return p + (q - p) * 6.0f * t;
        }
        if (t < 0.5f) {
            return q;
        }
        if (t < 0.6666667f) {
            return p + (q - p) * (0.6666667f - t) * 6.0f;
        }
        return p;
    }
}
