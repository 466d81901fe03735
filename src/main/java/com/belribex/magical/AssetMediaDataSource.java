/*
 * Serves media bytes from a content URI to the ijk player by loading the whole asset into memory.
 * open wraps the descriptor, getSize reads all bytes on its first call, readAt copies slices from
 * that array, and close releases both. readAt therefore needs getSize to have run first.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public final class AssetMediaDataSource implements IMediaDataSource {
    private AssetFileDescriptor descriptor;
    private byte[] bytes;

    private AssetMediaDataSource(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // A position at or past the end signals end of data with -1.
        if (position >= bytes.length) {
            return -1;
        }
        // Clamps the copy to what remains: with 1000 bytes, position 900 and size 200, size
        // becomes 100, and it is cut further if the buffer is smaller.
        if (position + size >= bytes.length) {
            size = (int) (bytes.length - position);
            if (size > buffer.length) {
                size = buffer.length;
            }
        }
        System.arraycopy(bytes, (int) position, buffer, offset, size);
        return size;
    }

    @Override
    public final long getSize() throws IOException {
        // The returned value is the length the descriptor reports, not the size of the loaded
        // array.
        long length = descriptor.getLength();
        if (bytes == null){
            InputStream inputStream = descriptor.createInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bs = new byte[1024];
            int count;
            while ((count = inputStream.read(bs)) != -1) {
                baos.write(bs, 0, count);
            }
            bytes = baos.toByteArray();
        }
        return length;
    }

    @Override
    public final void close() throws IOException {
        if (descriptor != null){
            descriptor.close();
        }
        descriptor = null;
        bytes = null;
    }

    /**
     * Returns null when the URI cannot be opened, after printing the stack trace.
     */
    public static AssetMediaDataSource open(Context context, Uri uri) {
        try {
            AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            return new AssetMediaDataSource(descriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
