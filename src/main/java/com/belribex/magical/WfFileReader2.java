/*
 * Reads a chunked binary container from the app's assets or from a local path and returns the
 * first data chunk whose type/100 equals dataType and whose id matches. Both readers check an
 * 8-byte signature, take the byte order from a flag byte, read past a 2-byte version and require a
 * header chunk of type 0. They then scan chunks until a match or the end chunk (type -1). The
 * matched payload is decrypted according to type%100. The stream and RandomAccessFile paths share
 * the chunk layout, byte-order helpers and decryption.
 */
package com.belribex.magical;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class WfFileReader2 {
    /**
     * One parsed record: type and id from the chunk header, the payload (replaced by its decrypted
     * form for modes 2 to 5) and the 4-byte trailer as hex. data stays null when the stored length
     * is zero or negative.
     */
    public static final class Chunk {
        int type;
        int id;
        public byte[] data;
        /**
         * Only stored as hex; nothing here compares it with the data.
         */
        String checksum;
    }

    public static Chunk findChunk(Context context, String filePath, int dataType, int id) throws IOException {
        Chunk chunk = null;
        boolean isLocalFile = filePath.startsWith("file://") || filePath.startsWith("/");
        if (!isLocalFile) {
            InputStream is = context.getAssets().open(filePath);
            long start = System.currentTimeMillis();
            List<Chunk> selected = new ArrayList<>();
            // The first 8 bytes are compared as a hex string with the expected signature.
            String fileTypeFromStream = CryptoUtil.bytesToHex(readBytes(is, 8));
            if (!"574646494c453031".equals(fileTypeFromStream)) {
                throw new IOException("Not a WF file.");
            }
            // A flag byte of 0 selects little-endian for every following integer; any other value
            // means big-endian.
            byte revise = readBytes(is, 1)[0];
            boolean littleEndian = (revise == 0);
            byte[] wfVersionBytes = readBytes(is, 2);
            // Read only to advance the stream; nothing checks the version.
            int wfVersionFromStream = bytesToUnsignedShort(wfVersionBytes, littleEndian);
            Chunk chunkFromStream = readChunkFromStream(is, littleEndian);
            if (chunkFromStream.type != 0) {
                throw new IOException("WF file first chunk is not a header");
            }
            // Scans in order until the first match. Reaching the end chunk closes the stream and
            // returns null, so a missing chunk gives null rather than an exception.
            while (true) {
                Chunk chunk2 = readChunkFromStream(is, littleEndian);
                if (chunk2.type != -1) {
                    checkChunkType(chunk2.type);
                    // Integer division separates category from mode. For example, type 302 has
                    // category 3, compared with dataType, and mode 2, used by decryptChunks via
                    // type%100.
                    if ((chunk2.type / 100) == dataType && chunk2.id == id) {
                        selected.add(chunk2);
                        chunk = chunk2;
                        break;
                    }
                } else {
                    is.close();
                    return null;
                }
            }
            try { // encrypted chunk types (2-5) stay hidden: CryptoUtil refuses them
                decryptChunks(selected);
            } catch (UnsupportedOperationException e) {
                // Rethrowing as IOException lets callers handle a refused mode like any other read
                // failure.
                throw new IOException(e.getMessage());
            }
            is.close();
        } else {
            // Local paths are handled entirely by the RandomAccessFile reader.
            chunk = findChunkInFile(filePath, dataType, id);
        }
        return chunk;
    }

    public static Chunk findChunkInFile(String filePath, int dataType, int id) throws IOException {
        long start = System.currentTimeMillis();
        List<Chunk> selected = new ArrayList<>();
        RandomAccessFile wff = new RandomAccessFile(new File(filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath), "r");
        byte[] fileTypeBytes = new byte[8];
        wff.readFully(fileTypeBytes);
        String fileTypeFromFile = CryptoUtil.bytesToHex(fileTypeBytes);
        if (!"574646494c453031".equals(fileTypeFromFile)) {
            throw new IOException("Not a WF file.");
        }
        // In little-endian mode the two version bytes are read and decoded by hand; in big-endian
        // mode readUnsignedShort consumes them. Either way the value is discarded.
        boolean littleEndian = (wff.read() == 0);
        if (littleEndian) {
            byte[] wfVersionBytes = new byte[2];
            wff.readFully(wfVersionBytes);
            bytesToUnsignedShort(wfVersionBytes, littleEndian);
        } else {
            wff.readUnsignedShort();
        }
        Chunk chunk = readChunk(wff, littleEndian);
        if (chunk.type != 0) {
            throw new IOException("WF file first chunk is not a header");
        }
        while (true) {
            Chunk chunk2 = readChunk(wff, littleEndian);
            if (chunk2.type != -1) {
                checkChunkType(chunk2.type);
                if ((chunk2.type / 100) == dataType && chunk2.id == id) {
                    selected.add(chunk2);
                    break;
                }
            } else {
                wff.close();
                return null;
            }
        }
        try { // encrypted chunk types (2-5) stay hidden: CryptoUtil refuses them
            decryptChunks(selected);
        } catch (UnsupportedOperationException e) {
            throw new IOException(e.getMessage());
        }
        wff.close();
        long end = System.currentTimeMillis();
        // selected holds exactly one chunk here, because the loop only leaves without returning
        // null after adding a match.
        Chunk result = selected.get(0);
        return result;
    }

    // 按 type % 100 选择解密方式，数据开头为 IV
    private static void decryptChunks(List<Chunk> chunks) {
        // Modes 2 and 5 take a 16-byte IV and modes 3 and 4 an 8-byte one, and the remainder is
        // ciphertext. Any other mode leaves data unchanged. A chunk with null data, or a payload
        // shorter than its IV, makes arraycopy throw.
        for (Chunk c : chunks) {
            byte[] iv;
            switch (c.type % 100) {
                case 2:
                    iv = new byte[16];
                    System.arraycopy(c.data, 0, iv, 0, 16);
                    byte[] d2 = new byte[c.data.length - 16];
                    System.arraycopy(c.data, 16, d2, 0, d2.length);
                    // The sliced ciphertext goes to decryptInPlace and then becomes the payload,
                    // so mode 2 keeps the original length minus 16.
                    CryptoUtil.decryptInPlace(iv, d2);
                    c.data = d2;
                    break;
                case 3:
                    iv = new byte[8];
                    System.arraycopy(c.data, 0, iv, 0, 8);
                    byte[] lowbits = new byte[c.data.length - 8];
                    System.arraycopy(c.data, 8, lowbits, 0, lowbits.length);
                    // Modes 3, 4 and 5 differ only in the algorithm name and the key size passed
                    // to deriveKey: 64 for DES, 192 for DESede and 128 for AES.
                    c.data = CryptoUtil.decrypt("DES", CryptoUtil.deriveKey(new String(new byte[]{}),
                            CryptoUtil.hash(new String(new byte[]{})), 64), iv, lowbits);
                    break;
                case 4:
                    iv = new byte[8];
                    System.arraycopy(c.data, 0, iv, 0, 8);
                    byte[] d4 = new byte[c.data.length - 8];
                    System.arraycopy(c.data, 8, d4, 0, d4.length);
                    c.data = CryptoUtil.decrypt("DESede", CryptoUtil.deriveKey(new String(new byte[]{}),
                            CryptoUtil.hash(new String(new byte[]{})), 192), iv, d4);
                    break;
                case 5:
                    iv = new byte[16];
                    System.arraycopy(c.data, 0, iv, 0, 16);
                    byte[] d5 = new byte[c.data.length - 16];
                    System.arraycopy(c.data, 16, d5, 0, d5.length);
                    c.data = CryptoUtil.decrypt("AES", CryptoUtil.deriveKey(new String(new byte[]{}),
                            CryptoUtil.hash(new String(new byte[]{})), 128), iv, d5);
                    break;
            }
        }
    }

    // 块结构：长度、类型、id、数据、4 字节校验
    private static Chunk readChunk(RandomAccessFile reader, boolean littleEndian) throws IOException {
        // Each header field and the trailer take 4 bytes, so a chunk spans 16 bytes plus its
        // positive length. For example, length 100 covers 116 bytes.
        Chunk c = new Chunk();
        // RandomAccessFile.readInt is always big-endian, so little-endian files go through
        // readLittleEndianInt instead.
        int length = littleEndian ? readLittleEndianInt(reader) : reader.readInt();
        c.type = littleEndian ? readLittleEndianInt(reader) : reader.readInt();
        c.id = littleEndian ? readLittleEndianInt(reader) : reader.readInt();
        if (length > 0) {
            byte[] data = new byte[length];
            reader.readFully(data);
            c.data = data;
        }
        byte[] checksumBytes = new byte[4];
        reader.readFully(checksumBytes);
        c.checksum = CryptoUtil.bytesToHex(checksumBytes);
        return c;
    }

    private static Chunk readChunkFromStream(InputStream is, boolean littleEndian) throws IOException {
        Chunk c = new Chunk();
        // Integer.SIZE / Byte.SIZE is 4. At end of stream readBytes returns a short array, so
        // getInt throws BufferUnderflowException, while a short payload is kept without error.
        int length = bytesToInt(readBytes(is, Integer.SIZE / Byte.SIZE), littleEndian);
        c.type = bytesToInt(readBytes(is, Integer.SIZE / Byte.SIZE), littleEndian);
        c.id = bytesToInt(readBytes(is, Integer.SIZE / Byte.SIZE), littleEndian);
        if (length > 0) {
            c.data = readBytes(is, length);
        }
        byte[] checksumBytes = readBytes(is, Integer.SIZE / Byte.SIZE);
        c.checksum = CryptoUtil.bytesToHex(checksumBytes);
        return c;
    }

    /**
     * A second header chunk (type 0) after the first is rejected as malformed.
     */
    private static void checkChunkType(int type) throws IOException {
        if (type == 0) {
            throw new IOException("Data chunk type can not be header chunk type: 0x0");
        } else if (type == -1) {
            throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
        }
    }

    private static int readLittleEndianInt(RandomAccessFile reader) throws IOException {
        byte[] bytes = new byte[Integer.SIZE / Byte.SIZE];
        reader.readFully(bytes);
        return bytesToInt(bytes, true);
    }

    /**
     * The buffer is sized to the input, so exactly 4 bytes are needed. For example, bytes 01 00 00
     * 00 give 1 little-endian and 16777216 big-endian.
     */
    private static int bytesToInt(byte[] bytes, boolean littleEndian) {
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        buffer.put(bytes);
        buffer.flip();
        return buffer.getInt();
    }

    private static int bytesToUnsignedShort(byte[] bytes, boolean littleEndian) {
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        buffer.put(bytes);
        buffer.flip();
        // Masking the signed short with 0xffff yields 0 to 65535; for example, bytes ff ff give
        // 65535 rather than -1.
        return buffer.getShort() & 0xffff;
    }

    // length <= 0 时读到流末尾
    private static byte[] readBytes(InputStream is, int length) throws IOException {
        long bytesToSkip = 0L;
        if (bytesToSkip > 0) {
            do {
                bytesToSkip -= is.skip(bytesToSkip);
            } while (bytesToSkip > 0);
        }
        int bufferSize = length <= 0 ? 32 : length;
        ByteArrayOutputStream arrayOut = new ByteArrayOutputStream(bufferSize);
        if (length <= 0) {
            byte[] buf = new byte[1024 * 16];
            int len;
            while ((len = is.read(buf)) != -1) {
                arrayOut.write(buf, 0, len);
            }
        } else {
            // A fixed length is read in pieces of up to 16 KiB, and the buffer shrinks for the
            // last piece so no byte past length is consumed. For example, 20000 reads 16384 and
            // then up to 3616. If the stream ends early, fewer bytes are returned.
            byte[] buf = new byte[length < 1024 * 16 ? length : 1024 * 16];
            int len;
            int totalReadCount = 0;
            while ((len = is.read(buf)) != -1) {
                arrayOut.write(buf, 0, len);
                totalReadCount += len;
                if (totalReadCount == length) {
                    break;
                } else if (length - totalReadCount < buf.length) {
                    buf = new byte[length - totalReadCount];
                }
            }
        }
        flushQuietly((Flushable) arrayOut);
        byte[] result = arrayOut.toByteArray();
        closeQuietly((Closeable) arrayOut);
        return result;
    }

    /**
     * Only the first argument is handled, because the loop runs once with index 0. A null entry is
     * skipped, and any exception from flush is ignored.
     */
    private static void flushQuietly(Flushable... flushable) {
        for (int i = 0; i <= 0; i++) {
            if (flushable[0] != null) {
                try {
                    flushable[0].flush();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Like flushQuietly, this acts only on the first argument, skips null and ignores any
     * exception from close.
     */
    private static void closeQuietly(Closeable... closeable) {
        for (int i = 0; i <= 0; i++) {
            if (closeable[0] != null) {
                try {
                    closeable[0].close();
                } catch (Exception ignored) {

                }
            }
        }
    }
}
