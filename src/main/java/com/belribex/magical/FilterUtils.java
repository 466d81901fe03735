/*
 * Applies one filter to every bitmap in a list and decrypts AES-encrypted byte streams.
 * applyFilter creates a fresh ImageFilterProcessor per bitmap and calls initialize, process and
 * release on it in that order, collecting results in input order. decryptStream reads the whole
 * stream through AssetReader and passes the bytes to the private decrypt, and any failure comes
 * back as null.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;

import com.belribex.entity.FilterData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜工具方法
 */
public final class FilterUtils {
    /**
     * 对一组位图应用滤镜效果
     * @param context 上下文环境
     * @param filterData 滤镜数据
     * @param bitmaps 要处理的位图列表
     * @param basePath 基础路径
     * @return 处理后的位图列表
     */

    public static List<Bitmap> applyFilter(Context context, FilterData filterData, List<Bitmap> bitmaps, String basePath) {

        // An empty input list gives an empty result list, and the result order always matches the
        // input order.
        List<Bitmap> newBitmaps = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            // 初始化
            ImageFilterProcessor filterProcessor = new ImageFilterProcessor(context, bitmap, basePath);
            // initialize has to run before process, and release follows each process, so each
            // processor is used for exactly one bitmap.
            filterProcessor.initialize();

            // 应用滤镜
            Bitmap newBitmap = filterProcessor.process(filterData,null);

            // 释放资源
            filterProcessor.release();
            newBitmaps.add(newBitmap);
        }
        return newBitmaps;
    }

    /**
     * 从输入流解密数据
     * @param inputStream 输入流
     * @return 解密后的字节数组，失败时为null
     */
    public static byte[] decryptStream(InputStream inputStream) {
        // Stays null if reading or decrypting throws, so callers must treat null as failure.
        byte[] decrypt = null;
        try {
            byte[] bytes = AssetReader.readStream(inputStream);
            decrypt = decrypt(bytes);
        } catch (Exception e) {
        }
        return decrypt;
    }

    /**
     * 解密字节数组数据
     * @param bytes 待解密的字节数组
     * @return 解密后的字节数组，失败时为null
     */
    private static byte[] decrypt(byte[] bytes) {
        try {
            // ECB mode takes no IV, which is why null is passed for that argument; a wrong key or
            // bad padding lands in the catch and the method returns null.
            return CryptoUtil.aesDecrypt("AES", "ECB", "PKCS5Padding", "AES_KEY_16_BYTES".getBytes(), null, bytes);
        } catch (Exception e) {
            System.out.println("decrypt failed: " + e);
        }
        return null;
    }


}
