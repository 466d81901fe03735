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

public final class WfFileParser {
    private static final int DATA_VALUE_TYPE_HEADER = 0;

    private static final int DATA_VALUE_TYPE_END = -1;

    private static final int DEFAULT_BUFFER_SIZE = 16384;

    /**
     * One stored record: type, id, payload (null when the stored size is zero or less) and the
     * 4-byte checksum as hex. decryptChunks replaces data with plaintext.
     */
    public static final class Chunk {

        int type;

        int id;

        public byte[] data;

        String checksum;
    }

    /**
     * The requested type is compared with chunk.type / 100 and the id must be equal, while
     * chunk.type % 100 picks the decryption. Example: stored type 305 matches requested type 3 and
     * is decrypted as case 5.
     */
    public static Chunk readChunk(Context context, String path, int type, int id) throws IOException {
        Chunk result;
        boolean heading = path.startsWith("file://") || path.startsWith("/");
        if (heading) {
            long startStamp = System.currentTimeMillis();
            List<Chunk> chunks = new ArrayList<>();

            RandomAccessFile reader = new RandomAccessFile(new File(path.startsWith("file://") ? path.substring("file://".length()) : path), "r");
            // magic (8 bytes)
            byte[] magicCode = new byte[8];
            reader.readFully(magicCode);

            if (!"574646494c453031".equals(CryptoUtil.bytesToHex(magicCode))) {
                throw new IOException("Not a WF file.");
            }

            // A flag byte of 0 means little-endian; any other value means big-endian, the order
            // RandomAccessFile reads natively.
            boolean littleEndian = reader.read() == 0;
            int chunkCount;

            if (!littleEndian) {
                chunkCount = reader.readUnsignedShort();
            } else {
                byte[] chunkCountBytes = new byte[2];
                reader.readFully(chunkCountBytes);
                chunkCount = bytesToUnsignedShort(chunkCountBytes, true);
            }
            if (readChunkFromFile(reader, littleEndian).type != DATA_VALUE_TYPE_HEADER) {
                throw new IOException("WF file first chunk is not a header");
            }

            Chunk chunk;
            do {
                chunk = readChunkFromFile(reader, littleEndian);
                if (chunk.type == DATA_VALUE_TYPE_END) {
                    reader.close();
                    return null;
                }

                checkDataChunkType(chunk.type);
                if (chunk.type / 100 == type && !(chunk.id != id)) {
                    break;
                }
            } while (true);
            chunks.add(chunk);

            try { // encrypted chunk types (2-5) stay hidden: CryptoUtil refuses them
                decryptChunks(chunks);
            } catch (UnsupportedOperationException e) {
                throw new IOException(e.getMessage());
            }

            reader.close();
            long endStamp = System.currentTimeMillis();

            return chunk;
        }

        InputStream reader = context.getAssets().open(path);
        result = findChunk(reader, type, id);
        return result;
    }

    /**
     * Reads the same layout in order from a stream via readBytes; here the flag's byte order also
     * governs the chunk count.
     */
    private static Chunk findChunk(InputStream reader, int type, int id) throws IOException {
        long startStamp = System.currentTimeMillis();
        List<Chunk> chunks = new ArrayList<>();

        // magic (8 bytes)
        byte[] magicCode = readBytes(reader, 8);
        if (!"574646494c453031".equals(CryptoUtil.bytesToHex(magicCode))) {
            throw new IOException("Not a WF file.");
        }

        byte[] flagBytes = readBytes(reader, 1);
        boolean littleEndian = flagBytes[0] == 0;

        int chunkCount;
        byte[] chunkCountBytes = readBytes(reader, 2);
        chunkCount = bytesToUnsignedShort(chunkCountBytes, littleEndian);

        if (readChunkFromStream(reader, littleEndian).type != DATA_VALUE_TYPE_HEADER) {
            throw new IOException("WF file first chunk is not a header");
        }

        Chunk chunk;
        do {
            chunk = readChunkFromStream(reader, littleEndian);
            if (chunk.type == DATA_VALUE_TYPE_END) {
                reader.close();
                return null;
            }

            checkDataChunkType(chunk.type);
            if (chunk.type / 100 != type || chunk.id != id) {
                continue;
            }
            break;
        } while (true);
        chunks.add(chunk);

        try { // encrypted chunk types (2-5) stay hidden: CryptoUtil refuses them
            decryptChunks(chunks);
        } catch (UnsupportedOperationException e) {
            throw new IOException(e.getMessage());
        }

        reader.close();

        return chunk;
    }

    /**
     * Each case splits the payload into a leading block and the rest as ciphertext: a 16-byte key
     * for suffix 2, and an IV of 8 bytes for 3 and 4 or 16 bytes for 5. Example: a 40-byte type-5
     * payload gives a 16-byte IV and 24 ciphertext bytes for AES. Other suffixes leave data
     * untouched. A null payload or one shorter than its block throws a runtime exception that
     * readChunk does not convert.
     */
    private static void decryptChunks(List<Chunk> chunks) {
        for (Chunk chunk : chunks) {
            switch (chunk.type % 100) {
                case 2: {
                    byte[] key = new byte[(128 / 8)];
                    System.arraycopy(chunk.data, 0, key, 0, key.length);
                    byte[] d = new byte[chunk.data.length - key.length];
                    System.arraycopy(chunk.data, key.length, d, 0, d.length);
                    CryptoUtil.decryptInPlace(key, d);
                    chunk.data = d;
                    break;
                }
                case 3: {
                    byte[] iv = new byte[(64 / 8)];
                    System.arraycopy(chunk.data, 0, iv, 0, iv.length);
                    byte[] d = new byte[chunk.data.length - iv.length];
                    System.arraycopy(chunk.data, iv.length, d, 0, d.length);

                    byte[] spk = CryptoUtil.deriveKey(new String(new byte[]{}),
                            CryptoUtil.hash(new String(new byte[]{})), 64);
                    chunk.data = CryptoUtil.decrypt("DES", spk, iv, d);
                    break;
                }
                case 4: {
                    byte[] iv = new byte[(64 / 8)];
                    System.arraycopy(chunk.data, 0, iv, 0, iv.length);
                    byte[] d = new byte[chunk.data.length - iv.length];
                    System.arraycopy(chunk.data, iv.length, d, 0, d.length);

                    byte[] spk = CryptoUtil.deriveKey(new String(new byte[]{}),
                            CryptoUtil.hash(new String(new byte[]{})), 192);
                    chunk.data = CryptoUtil.decrypt("DESede", spk, iv, d);
                    break;
                }
                case 5: {
                    byte[] iv = new byte[(128 / 8)];
                    System.arraycopy(chunk.data, 0, iv, 0, iv.length);
                    byte[] d = new byte[chunk.data.length - iv.length];
                    System.arraycopy(chunk.data, iv.length, d, 0, d.length);

                    byte[] spk = CryptoUtil.deriveKey(new String(new byte[]{}),
                            CryptoUtil.hash(new String(new byte[]{})), 128);
                    chunk.data = CryptoUtil.decrypt("AES", spk, iv, d);
                    break;
                }
            }
        }
    }

    /**
     * Layout: size, type and id as 4-byte ints in the file's byte order, then size payload bytes,
     * then a 4-byte checksum; a truncated file ends in EOFException from readFully.
     */
    private static Chunk readChunkFromFile(RandomAccessFile reader, boolean littleEndian) throws IOException {
        Chunk chunk = new Chunk();
        int dataSize = littleEndian ? readIntLittleEndian(reader) : reader.readInt();
        chunk.type = littleEndian ? readIntLittleEndian(reader) : reader.readInt();
        chunk.id = littleEndian ? readIntLittleEndian(reader) : reader.readInt();

        if (dataSize > 0) {
            byte[] data = new byte[dataSize];
            reader.readFully(data);
            chunk.data = data;
        }

        byte[] checksumBytes = new byte[4];
        reader.readFully(checksumBytes);
        chunk.checksum = CryptoUtil.bytesToHex(checksumBytes);
        return chunk;
    }

    /**
     * readBytes returns fewer bytes instead of throwing at end of stream, so a truncated stream
     * shows up as a ByteBuffer underflow or a shortened payload.
     */
    private static Chunk readChunkFromStream(InputStream reader, boolean littleEndian) throws IOException {
        Chunk chunk = new Chunk();
        int dataSize = bytesToInt(readBytes(reader, 4), littleEndian);
        chunk.type = bytesToInt(readBytes(reader, 4), littleEndian);
        chunk.id = bytesToInt(readBytes(reader, 4), littleEndian);

        if (dataSize > 0) {
            byte[] data = readBytes(reader, dataSize);
            chunk.data = data;
        }

        byte[] checksumBytes = readBytes(reader, 4);
        chunk.checksum = CryptoUtil.bytesToHex(checksumBytes);
        return chunk;
    }

    /**
     * Callers test for the end type before calling this, so inside the scan loops only the header
     * test can fire.
     */
    private static void checkDataChunkType(int type) throws IOException {
        if (type == DATA_VALUE_TYPE_HEADER) {
            throw new IOException("Data chunk type can not be header chunk type: 0x0");
        }
        if (type == DATA_VALUE_TYPE_END) {
            throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
        }
    }

    /**
     * Reads the first two bytes in the given order and masks them to 0..65535. Example: bytes FF
     * 01 little-endian give 0x01FF = 511.
     */
    private static int bytesToUnsignedShort(byte[] value, boolean littleEndian) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(value.length);
        b.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        b.put(value);
        b.flip();
        short s = b.getShort();
        return 0xffff & s;
    }

    /**
     * Needs at least 4 bytes, or getInt throws BufferUnderflowException.
     */
    private static int bytesToInt(byte[] value, boolean littleEndian) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(value.length);
        b.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        b.put(value);
        b.flip();
        return b.getInt();
    }

    /**
     * RandomAccessFile.readInt is always big-endian, so little-endian ints are read as raw bytes
     * and reordered here.
     */
    private static int readIntLittleEndian(RandomAccessFile file) throws IOException {
        byte[] value = new byte[4];
        file.readFully(value);

        return bytesToInt(value, true);
    }


    /**
     * A size of zero or less reads to end of stream. Otherwise it stops at size bytes, shrinking
     * the buffer to what remains so nothing past size is consumed. Example: size 20000 reads
     * 16384, then uses a 3616-byte buffer.
     */
    private static byte[] readBytes(InputStream in, int size) throws IOException {
        long skip = 0;
        while (skip > 0) {
            long n = in.skip(skip);
            skip -= n;
        }
        int capacity = ((size <= 0) ? 32 : size);
        ByteArrayOutputStream output = new ByteArrayOutputStream(capacity);
        if (size <= 0) {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

            int len;
            while ((len = in.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } else {
            int bufferSize = (size < DEFAULT_BUFFER_SIZE) ? size : DEFAULT_BUFFER_SIZE;
            byte[] buffer = new byte[bufferSize];

            int readSize = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                readSize += len;
                if (readSize == size) {
                    break;
                }
                if (size - readSize < bufferSize) {
                    buffer = new byte[size - readSize];
                }
            }
        }
        flushQuietly(output);
        byte[] bytes = output.toByteArray();
        closeQuietly(output);
        return bytes;
    }

    /**
     * Flushes each non-null argument and ignores any exception.
     */
    private static void flushQuietly(Flushable... flush) {
        for (Flushable flushable : flush) {
            if (flushable != null) {
                try {
                    flushable.flush();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Closes each non-null argument and ignores any exception.
     */
    private static void closeQuietly(Closeable... closeable) {
        for (Closeable temp : closeable) {
            if (temp != null) {
                try {
                    temp.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }
}
