package com.belribex.magical;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders: the root (workspace, posters, filters, fonts, backgrounds), a private folder
 * for temporary captures, and the public picture folder that saved images go to.
 */
public final class AppFilesDir {

    public static File getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static File getPrivateDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * A folder of the shared Pictures directory, so saved images show in the gallery.
     */
    public static String getDirPath(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
