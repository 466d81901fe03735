/*
 * Loads bitmaps from absolute paths, file URIs or app assets, reads image dimensions without
 * decoding pixels, decodes downsampled copies, crops a rectangle clamped to the bitmap, and writes
 * bitmaps to files. decodeBitmap is the single loading path: decodeImageSize calls it in
 * bounds-only mode with no context, and decodeSampled calls it with a full ARGB_8888 options
 * object. I/O failures are caught rather than thrown, and show up only as null results or an
 * unwritten file.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class BitmapUtils {
    public static int maxWidth = 200;
    public static int maxHeight = 200;
    public static int maxInSampleSize = 8;

    /**
     * Returns a two-element list of width then height, or null only if creating the options object
     * fails.
     */
    public static List<Integer> getImageSize(String path) {
        return decodeImageSize(path);
    }

    private static List<Integer> decodeImageSize(String path) {
        List<Integer> imageSize = null;
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception ignored) {
            // nothing to do
        }
        if (options != null) {
            options.inJustDecodeBounds = true;
            decodeBitmap(null, path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            imageSize = new ArrayList<Integer>();
            imageSize.add(width);
            imageSize.add(height);
        }
        return imageSize;
    }


    public static Bitmap decodeBitmap(Context context, String name, BitmapFactory.Options opt) {
        Bitmap bmp = null;
        boolean isFileUri = false;
        if (name.startsWith("file://") || name.startsWith("/")) {
            isFileUri = true;
        }
        if (!isFileUri) {
            if (context != null) {
                InputStream is = null;
                try {
                    is = context.getResources().getAssets().open(name);
                } catch (IOException e) {
                    return bmp;
                }
                try {
                    // A null opt is replaced here only on the asset path; decodeFile accepts a
                    // null options object.
                    bmp = BitmapFactory.decodeStream(is, null, opt == null ? new BitmapFactory.Options() : opt);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                        // nothing to do
                    }
                }
            }
        } else {
            bmp = BitmapFactory.decodeFile(name.startsWith("file://") ? name.substring("file://".length()) : name, opt);
        }
        return bmp;
    }

    /**
     * Compresses at quality 100 in the given format. Any exception, including one from a null
     * bitmap, is caught, so callers cannot tell whether the file was written.
     */
    public static void saveBitmap(Bitmap bmp, String outPath, Bitmap.CompressFormat png) {
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            bmp.compress(png, 100, out);
        } catch (Exception e) {
          // Ignored.
        }
    }

    /**
     * An inSampleSize of 4 decodes at a quarter of the width and height; the decoder rounds values
     * that are not powers of two down to one.
     */
    public static Bitmap decodeSampled(Context context, String name, int inSampleSize) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = inSampleSize;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inJustDecodeBounds = false;
        return decodeBitmap(context, name, opt);
    }

    /**
     * Crops to the given rectangle, shifted or shrunk to fit the bitmap, and recycles the source
     * unless the source itself is returned.
     * A null bitmap gives null.
     */
    public static Bitmap cropBitmap(Bitmap bmp, int x, int y, int w, int h) {
        Bitmap temp = null;
        if (null != bmp) {

            // Example: a 400-wide bitmap with w 200 gives scale 2.0, so y 50 becomes 100, w
            // becomes 400 and h 100 becomes 200. The int compound assignments truncate the
            // products.
            if (bmp.getWidth() != w) {    // if bmp is scaled
                float scale = (float) bmp.getWidth() / w;
                // the horizontal offset is reset to 0 on a scaled bitmap
                x = (int) (0 * scale);
                y *= scale;
                w *= scale;
                h *= scale;
            }

            // A rectangle that overhangs the right edge is moved left if it is narrower than the
            // bitmap; otherwise it is reset to start at 0 and span the full width.
            if (x + w > bmp.getWidth()) {
                if (bmp.getWidth() > w) {
                    x = bmp.getWidth() - w;
                } else {
                    x = 0;
                    w = bmp.getWidth();
                }
            }

            // The same rule applies vertically, e.g. height 300, y 250 and h 100 overhang by 50,
            // so y becomes 200.
            if (y + h > bmp.getHeight()) {
                if (bmp.getHeight() > h) {
                    y = bmp.getHeight() - h;
                } else {
                    y = 0;
                    h = bmp.getHeight();
                }
            }
            // With no matrix and filtering off, the region is copied unscaled. createBitmap may
            // return the source object itself when the region covers all of it, which is what the
            // identity check below handles.
            temp = Bitmap.createBitmap(bmp, x, y, w, h, null, false);
            // The source is recycled unless it is returned, so callers must use only the returned bitmap.
            if (temp != bmp) {
                bmp.recycle();
            }
        }
        return temp;
    }
}
