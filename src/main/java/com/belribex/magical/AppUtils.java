/*
 * Small static helpers: the lowercase hex MD5 of a byte array, the installed package's version
 * name with a fallback, and the display width in pixels.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AppUtils {
    public static String md5Hex(byte[] bytes) {
        String digestString = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder(digestBytes.length);
            for (byte digestBite : digestBytes) {
                // Masking with 0xFF turns a negative byte into 0–255, so byte -1 gives "ff"
                // instead of a sign-extended "ffffffff".
                String hex = Integer.toHexString(0xFF & digestBite);
                // Single-digit values are left-padded, e.g. 0x0A gives "a" and is written as "0a",
                // so every byte takes exactly two characters.
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            digestString = sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException ignored) {
        }
        return digestString;
    }

    /**
     * 获取VersionName
     * @param context 上下文
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returned unchanged if the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    /**
     * 获取屏幕宽度
     * @param context 上下文
     * @return 宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
