package com.belribex.magical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Compares the MD5 of a package's signing certificate with the expected digest.
 */
public final class PackageChecker {

    public static boolean checkSignature(Context context, String packageName, String md5) {
        return md5.equalsIgnoreCase(getSignature(context, packageName));
    }

    /**
     * Lower-case hex MD5 of the first signing certificate, or "" when it cannot be read.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return AppUtils.md5Hex(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }
}
