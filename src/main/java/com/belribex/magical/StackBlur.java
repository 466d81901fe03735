/*
 * Blurs a bitmap cheaply by first shrinking a mutable copy by the given scale, then running a
 * radius-2 stack blur on the small image. A horizontal pass unpacks each pixel into separate r, g
 * and b arrays. A vertical pass reads those arrays and packs the blurred colour back into the
 * pixel array, keeping each pixel's top byte. getScale supplies a factor that fits the image
 * inside 100 by 100 pixels, so the two are meant to be called together.
 */
package com.belribex.magical;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class StackBlur {
    private static final String TAG = StackBlur.class.getSimpleName();

    private StackBlur() {
    }

    public static Bitmap blur(Bitmap originalBitmap, float scale) {
        System.currentTimeMillis();
        // The scaled copy is what gets blurred and returned, so the result has the scaled size,
        // not the original one.
        Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap.copy(originalBitmap.getConfig(), true), Math.round(originalBitmap.getWidth() * scale), Math.round(originalBitmap.getHeight() * scale), false);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        // Caches clamped source positions for the pixel entering the window. It is sized to the
        // longer side because the horizontal pass fills it with column indexes and the vertical
        // pass overwrites it with row offsets.
        int[] vmin = new int[Math.max(w, h)];
        // Divide-by-9 table; 9 is the total of the tent weights 1, 2, 3, 2, 1, and the largest sum
        // 255 * 9 = 2295 fits under 2304 = 256 * 9.
        int[] dv = new int[2304];
        for (int i = 0; i < 2304; i++) {
            dv[i] = i / 9;
        }
        // A ring of five r,g,b triples, one per pixel in the window -2..+2; stackpointer 2 is the
        // centre slot.
        int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, 5, 3);
        int stackpointer = 5 / 2;
        int yw = 0;
        int yi = 0;
        for (int y = 0; y < h; y++) {
            // sum is the weighted window total, outsum the plain sum of the centre and left side,
            // insum that of the right side; sliding subtracts outsum and adds insum, shifting
            // every weight by one step without re-weighting.
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int stackpointer2 = stackpointer;
            for (int i2 = -2; i2 <= 2; i2++) {
                // Clamping to [0, wm] repeats edge pixels; for i2 = -2 and -1 the index is 0.
                int p = pix[Math.min(wm, Math.max(i2, 0)) + yi];
                int[] sir = stack[i2 + 2];
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = p & 255;
                int rbs = 3 - Math.abs(i2);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i2 > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            for (int x = 0; x < w; x++) {
                // Emit the average, then slide right: the oldest slot, two behind the pointer, is
                // refilled with the pixel at x + 3, and the new centre moves from the in sum to
                // the out sum.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                int rsum2 = rsum - routsum;
                int gsum2 = gsum - goutsum;
                int bsum2 = bsum - boutsum;
                int stackstart = ((stackpointer2 - 2) + 5) % 5;
                int[] sir2 = stack[stackstart];
                int routsum2 = routsum - sir2[0];
                int goutsum2 = goutsum - sir2[1];
                int boutsum2 = boutsum - sir2[2];
                if (y == 0) {
                    // Column indexes are the same for every row, so only row 0 computes them; with
                    // w = 4, x = 2 gives min(5, 3) = 3.
                    vmin[x] = Math.min(x + 2 + 1, wm);
                }
                int p2 = pix[yw + vmin[x]];
                sir2[0] = (16711680 & p2) >> 16;
                sir2[1] = (p2 & 65280) >> 8;
                sir2[2] = p2 & 255;
                int rinsum2 = rinsum + sir2[0];
                int ginsum2 = ginsum + sir2[1];
                int binsum2 = binsum + sir2[2];
                rsum = rsum2 + rinsum2;
                gsum = gsum2 + ginsum2;
                bsum = bsum2 + binsum2;
                stackpointer2 = (stackpointer2 + 1) % 5;
                int[] sir3 = stack[stackpointer2 % 5];
                routsum = routsum2 + sir3[0];
                goutsum = goutsum2 + sir3[1];
                boutsum = boutsum2 + sir3[2];
                rinsum = rinsum2 - sir3[0];
                ginsum = ginsum2 - sir3[1];
                binsum = binsum2 - sir3[2];
                yi++;
            }
            yw += w;
        }
        for (int x2 = 0; x2 < w; x2++) {
            int routsum3 = 0;
            int goutsum3 = 0;
            int boutsum3 = 0;
            int routsum4 = 0;
            int goutsum4 = 0;
            int boutsum4 = 0;
            int rsum3 = 0;
            int gsum3 = 0;
            int bsum3 = 0;
            int stackpointer3 = stackpointer;
            // Same scheme down each column. yp starts two rows above the top and max(0, yp) clamps
            // those to row 0. Here routsum4, goutsum4 and boutsum4 hold the sums below the centre.
            int yp = w * (-2);
            for (int i3 = -2; i3 <= 2; i3++) {
                int yi2 = Math.max(0, yp) + x2;
                int[] sir4 = stack[i3 + 2];
                sir4[0] = r[yi2];
                sir4[1] = g[yi2];
                sir4[2] = b[yi2];
                int rbs2 = 3 - Math.abs(i3);
                rsum3 += r[yi2] * rbs2;
                gsum3 += g[yi2] * rbs2;
                bsum3 += b[yi2] * rbs2;
                if (i3 > 0) {
                    routsum4 += sir4[0];
                    goutsum4 += sir4[1];
                    boutsum4 += sir4[2];
                } else {
                    routsum3 += sir4[0];
                    goutsum3 += sir4[1];
                    boutsum3 += sir4[2];
                }
                // yp stops at the last row, so short images repeat it; with h = 2 the window reads
                // rows 0, 0, 0, 1, 1.
                if (i3 < hm) {
                    yp += w;
                }
            }
            int yi3 = x2;
            int stackpointer4 = stackpointer3;
            for (int y2 = 0; y2 < h; y2++) {
                // The mask keeps the pixel's top byte and the three averaged channels are packed
                // below it.
                pix[yi3] = ((-16777216) & pix[yi3]) | (dv[rsum3] << 16) | (dv[gsum3] << 8) | dv[bsum3];
                int rsum4 = rsum3 - routsum3;
                int gsum4 = gsum3 - goutsum3;
                int bsum4 = bsum3 - boutsum3;
                int stackstart2 = ((stackpointer4 - 2) + 5) % 5;
                int[] sir5 = stack[stackstart2];
                int routsum5 = routsum3 - sir5[0];
                int goutsum5 = goutsum3 - sir5[1];
                int boutsum5 = boutsum3 - sir5[2];
                if (x2 == 0) {
                    // Offsets of the row three below, clamped to the last row and premultiplied by
                    // w, computed for column 0 and reused for every later column.
                    vmin[y2] = Math.min(y2 + 3, hm) * w;
                }
                int p3 = x2 + vmin[y2];
                sir5[0] = r[p3];
                sir5[1] = g[p3];
                sir5[2] = b[p3];
                int rinsum3 = routsum4 + sir5[0];
                int ginsum3 = goutsum4 + sir5[1];
                int binsum3 = boutsum4 + sir5[2];
                rsum3 = rsum4 + rinsum3;
                gsum3 = gsum4 + ginsum3;
                bsum3 = bsum4 + binsum3;
                stackpointer4 = (stackpointer4 + 1) % 5;
                int[] sir6 = stack[stackpointer4];
                routsum3 = routsum5 + sir6[0];
                goutsum3 = goutsum5 + sir6[1];
                boutsum3 = boutsum5 + sir6[2];
                routsum4 = rinsum3 - sir6[0];
                goutsum4 = ginsum3 - sir6[1];
                boutsum4 = binsum3 - sir6[2];
                yi3 += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        System.currentTimeMillis();
        return bitmap;
    }

    /**
     * Returns 1 for images within 100 by 100. Otherwise it returns the factor that brings the
     * larger side down to 100; for example, 400 by 200 gives min(0.25, 0.5) = 0.25.
     */
    public static float getScale(Bitmap bitjmap) {
        float scale = 1.0f;
        if (bitjmap.getWidth() > 100.0f || bitjmap.getHeight() > 100.0f) {
            scale = Math.min(100.0f / bitjmap.getWidth(), 100.0f / bitjmap.getHeight());
        }
        return scale;
    }
}
