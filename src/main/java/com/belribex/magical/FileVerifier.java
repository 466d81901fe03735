package com.belribex.magical;

import android.text.TextUtils;

import java.io.File;

public final class FileVerifier {

    /**
     * 校验文件路径.
     */
    public static boolean verifyFileAt(String path, String expectedHash) {
        // A missing file gives false even when no checksum is expected, because existence is
        // checked first.
        File file = new File(path);
        return file.exists() && verifyChecksum(file, expectedHash);
    }

    /**
     * 未给定校验值时返回true；文件的校验值和给定的相符合时返回true；
     * 否则返回false，校验值不符时删除文件
     */
    public static boolean verifyChecksum(File file, String expectedChecksum) {
        if (TextUtils.isEmpty(expectedChecksum)) {
            /* 不需要校验 */
            return true;
        }
        boolean ok = false;
        // A null or missing file gives false when a checksum is given.
        if (file != null && file.exists() && !TextUtils.isEmpty(expectedChecksum)) {
            String hash = CryptoUtil.computeMd5(file);
            ok = expectedChecksum.equals(hash);
            if (!ok) {
                // A mismatched file is removed, so a later verifyFileAt on the same path returns
                // false.
                file.delete();
            }
        }
        return ok;
    }

}
