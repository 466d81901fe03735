/*
 * Creates and returns named subdirectories under the root from AppFilesDir.getRootDir; the poster
 * method returns a File and the workspace methods return absolute paths.
 */
package com.belribex.magical;

import android.content.Context;

import java.io.File;

public final class StorageDirs {

    public static File getPosterDir(Context context) {
        String path = AppFilesDir.getRootDir(context).getAbsolutePath() + "/poster";
        File file = new File(path);
        // mkdirs returns false when the directory already exists, so calling it without an exists
        // check has the same effect.
        file.mkdirs();
        return file;
    }

    public static String getWorkspaceDir(Context context) {
        File destFile = new File(AppFilesDir.getRootDir(context) + "/workspace");
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        return destFile.getAbsolutePath();
    }

    public static String getWorkspaceTempDir(Context context) {
        File destFile = new File(AppFilesDir.getRootDir(context) + "/workspaceTemp");
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        return destFile.getAbsolutePath();
    }
}
