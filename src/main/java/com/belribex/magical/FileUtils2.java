/*
 * File helpers: copying a file or directory tree, reading text from a path or assets, deleting a
 * tree, downloading a URL to disk, and writing or reading a JSON object whose bytes pass through
 * CryptoUtil.transform. saveObjectEncrypted transforms with its key argument. readEncryptedFile
 * calls the same transform with the parent folder's name as key. Both methods are synchronized on
 * the class. Most methods print or swallow errors; downloadFile propagates them.
 */
package com.belribex.magical;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.google.gson.Gson;

public final class FileUtils2 {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static Date startDate = null;

    private static Date endDate = null;

    /**
     * The target is deleted and recreated empty before the source is checked, so a missing source
     * leaves an empty target. Bytes go through a 1444-byte buffer and each running total is
     * printed. Any exception is printed and swallowed.
     */
    public static void copyFile(String sourceFile, String targetFile) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldFile = new File(sourceFile);
            File nFile = new File(targetFile);
            if (nFile.exists()) {
                nFile.delete();
            }
            nFile.createNewFile();
            if (oldFile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(sourceFile); // 读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    // The nested finally closes the input stream even if closing the output
                    // throws.
                    try {
                        if (fs != null) {
                            fs.close();
                        }
                    } finally {
                        inStream.close();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Creates targetDir, then copies each regular file and recurses into subdirectories. list()
     * returns null for a missing or non-directory source, and the resulting NullPointerException
     * is caught and printed. Any error stops the remaining entries.
     */
    public static void copyDirectory(String sourceDir, String targetDir) {
        try {
            (new File(targetDir)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            String[] fileNames = new File(sourceDir).list();
            File temp;
            for (int i = 0; i < fileNames.length; i++) {
                if (sourceDir.endsWith(File.separator)) {
                    temp = new File(sourceDir + fileNames[i]);
                } else {
                    temp = new File(sourceDir + File.separator + fileNames[i]);
                }
                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(targetDir + "/" + (temp.getName()).toString())) {
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {
                    // The recursive call joins paths with "/" rather than File.separator.
                    copyDirectory(sourceDir + "/" + fileNames[i], targetDir + "/" + fileNames[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();
        }
    }

    public static String readTextFile(Context context, String filePath) {
        InputStream inputStream = null;
        boolean isFile = filePath.startsWith("file://") || filePath.startsWith("/");
        if (!isFile || new File(filePath).isDirectory()) {
            try {
                inputStream = context.getResources().getAssets().open(filePath);
            } catch (IOException e) {
                return null;
            }
        } else {
            File file = new File(filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath);
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
            }
        }
        String res = "";
        if (inputStream != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufReader.readLine()) != null) {
                    res += line + "\n";
                }
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return res;
    }

    /**
     * Deletes a directory tree depth-first, children before their parent. A missing path or a
     * plain file is ignored, and delete() results are not checked.
     */
    public static void deleteDirectory(String sPath) {
        File file = new File(sPath);
        if (file.exists() && file.isDirectory()) {
            if (file.listFiles() != null && file.listFiles().length == 0) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                int length = file.listFiles().length;

                for (int i = 0; i < length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i].getAbsolutePath());
                    }
                    files[i].delete();
                }
            }
            file.delete(); // 删除目录本身
        }
    }

    /**
     * mUrlString URL地址
     * mPathString SD保存地址(不包括文件名)
     * mFileName 文件名
     */
    public static boolean downloadFile(String mUrlString, String mPathString, String mFileName) throws Exception {
        // Any existing file at mPathString/mFileName is overwritten. Connection and write errors
        // propagate to the caller. An error while closing the input stream is only logged. Returns
        // true once the copy finishes.
        final URL url = new URL(mUrlString);
        final URLConnection conn = url.openConnection();
        conn.connect();

        final InputStream stream = conn.getInputStream();
        conn.getContentLength();

        if (stream == null) {
            throw new RuntimeException("stream is null");
        } else {
            try {
                final FileOutputStream fos = new FileOutputStream(mPathString + "/" + mFileName);
                try {
                    final byte[] buffer = new byte[1024];
                    int readByte;
                    while ((readByte = stream.read(buffer)) != -1) {
                        fos.write(buffer, 0, readByte);
                    }
                } finally {
                    // The output file is closed before the input stream, each in its own finally.
                    fos.close();
                }
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    Log.e("tag", "error: " + e.getMessage(), e);
                }
            }
            return true;
        }
    }

    /**
     * Returns false for a null object or an I/O error, and true after writing. The old file is
     * deleted and recreated first, so a failed write can leave it empty. The JSON bytes use the
     * platform default charset and are transformed in place before writing.
     */
    public static synchronized boolean saveObjectEncrypted(Object object, String path, String key) {
        if (object == null) {
            return false;
        }
        boolean result = false;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file, false));
            byte[] databytes = new Gson().toJson(object).getBytes();
            byte[] keyBytes = key.getBytes();
            CryptoUtil.transform(keyBytes, databytes);
            bos.write(databytes);
            bos.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the file is missing or reading fails.
     */
    public static synchronized String readEncryptedFile(String path) {
        File file = new File(path);
        String result = null;
        if (file.exists()) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                // The buffer is sized to the file length, and the loop reads until it is full or
                // the stream ends, because one read may return fewer bytes.
                byte[] buffer = new byte[(int) file.length()];
                int offset = 0;
                int numRead;
                while (offset < buffer.length
                        && (numRead = bis.read(buffer, offset, buffer.length - offset)) >= 0) {
                    offset += numRead;
                }
                bis.close();
                // the parent folder's name is the key
                byte[] keyBytes = file.getParentFile().getName().getBytes();
                CryptoUtil.transform(keyBytes, buffer);
                // Decoding uses the platform default charset, like getBytes() in
                // saveObjectEncrypted.
                result = new String(buffer);
            } catch (IOException e) {
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
