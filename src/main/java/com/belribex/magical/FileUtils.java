package com.belribex.magical;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.belribex.artists.R;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

    /**
     * True when the path is a readable file that decodes as an image; otherwise, with toast set,
     * the user is told the image could not be loaded.
     */
    public static boolean isValidImage(Context context, String path, boolean toast) {
        boolean valid = false;
        if (path != null) {
            File file = new File(path);
            if (file.isFile() && file.canRead() && file.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                valid = options.outWidth > 0 && options.outHeight > 0;
            }
        }
        if (!valid && toast && context != null) {
            Toast.makeText(context, R.string.es, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    public static void ensureDir(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
    }
}
