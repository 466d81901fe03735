/*
 * Reads a chunked binary container and finds one data chunk by type and subtype. findChunk checks
 * an 8-byte signature, reads an endianness flag, skips a two-byte field and requires the first
 * chunk to have type 0. It then reads chunks in order until one matches or the end marker, type
 * -1, appears, and decrypts the match according to its type. A chunk type packs two values: type /
 * 100 is compared with the requested type, and type % 100 selects the decryption.
 */
package com.belribex.magical;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class WfFileReader {

  /**
   * One chunk as read from the file. data stays null when the stored size is zero or negative, and
   * tag is the hex form of the four bytes after the payload.
   */
  public static final class Chunk {
    int type;
    int subType;
    String tag;
    public byte[] data;
  }

  public static Chunk findChunk(String filePath, int chunkType, int chunkSubType)
      throws IOException {

    System.currentTimeMillis();
    List<Chunk> chunks = new ArrayList<>();
    RandomAccessFile raf = new RandomAccessFile(new File(filePath), "r");

    byte[] headerBytes = new byte[8];
    raf.readFully(headerBytes);
    // The first eight bytes are compared as hex text with a fixed signature; any other header ends
    // the read with an IOException.
    String headerStr = CryptoUtil.bytesToHex(headerBytes);
    final boolean isWf = "574646494c453031".equals(headerStr);
    if (!isWf) {
      throw new IOException("Not a WF file.");
    }

    // A zero flag byte means the numbers that follow are little-endian
    boolean littleEndian = raf.read() == 0;
    // Skip a two-byte field
    if (littleEndian) {
      // Little-endian values are decoded through a ByteBuffer, while the big-endian branch lets
      // RandomAccessFile read in its native order. In both branches the short is discarded, so the
      // file pointer simply advances two bytes.
      byte[] bytes = new byte[2];
      raf.readFully(bytes);
      ByteBuffer buf = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
      buf.order(ByteOrder.LITTLE_ENDIAN);
      buf.put(bytes);
      ((Buffer) buf).flip();
      buf.getShort();
    } else {
      raf.readUnsignedShort();
    }

    Chunk chunk = readChunk(raf, littleEndian);
    // A type other than 0 means the file does not start with a header chunk.
    if (chunk.type != 0) {
      throw new IOException("WF file first chunk is not a header");
    }

    // Chunks are read one after another. A file with no type -1 chunk runs out of bytes, and
    // readFully throws EOFException.
    while (true) {
      chunk = readChunk(raf, littleEndian);
      if (chunk.type == -1) {
        // 没找到数据
        chunk = null;
        break;
      } else if (chunk.type == 0) {
        throw new IOException(
            "Data chunk type can not be header chunk type: 0x0");
      } else if (chunk.type == -1) {
        throw new IOException(
            "Data chunk type can not be end chunk type: 0xffffffff");
      }
      // Integer division picks the category. A chunk of type 305 with a matching subtype satisfies
      // a request for type 3, and 305 % 100 = 5 later selects the AES branch.
      if (chunk.type / 100 == chunkType && chunk.subType == chunkSubType) {
        break;
      }
    }
    // chunk is null when the end marker was reached, so nothing is decrypted and null is returned.
    if (chunk != null) {
      chunks.add(chunk);
      try { // encrypted chunk types (2-5) stay hidden: CryptoUtil refuses them
        decryptChunks(chunks);
      } catch (UnsupportedOperationException e) {
        // Rethrown as IOException, so callers handle a single exception type.
        throw new IOException(e.getMessage());
      }
    }
    raf.close();

    System.currentTimeMillis();
    return chunk;
  }

  /**
   * Each supported encoding splits data into a leading IV and the ciphertext after it, then
   * replaces chunk.data with the result. The IV is 16 bytes for encodings 2 and 5 and 8 bytes for
   * 3 and 4. Any other value of type % 100 leaves the data as read.
   */
  private static void decryptChunks(List<Chunk> chunks) {

    for (Chunk chunk : chunks) {
      byte[] key;
      byte[] iv;
      byte[] data;
      switch (chunk.type % 100) {
        case 2:
          iv = new byte[16];
          System.arraycopy(chunk.data, 0, iv, 0, iv.length);
          // For example, a 40-byte payload with a 16-byte IV leaves 24 bytes of ciphertext.
          data = new byte[chunk.data.length - iv.length];
          System.arraycopy(chunk.data, iv.length, data, 0, data.length);
          // data is handed to decryptInPlace and then stored as the payload without being copied
          // again.
          CryptoUtil.decryptInPlace(iv, data);
          chunk.data = data;
          break;
        case 3:// DES64
          iv = new byte[8];
          System.arraycopy(chunk.data, 0, iv, 0, iv.length);
          data = new byte[chunk.data.length - iv.length];
          System.arraycopy(chunk.data, iv.length, data, 0, data.length);
          // The bit length passed to deriveKey matches the cipher: 64 here, 192 for DESede and 128
          // for AES.
          key = CryptoUtil.deriveKey(new String(new byte[]{}), CryptoUtil
              .hash(new String(new byte[]{})), 64);
          chunk.data = CryptoUtil.decrypt("DES", key, iv, data);
          break;
        case 4:// TripleDES192
          iv = new byte[8];
          System.arraycopy(chunk.data, 0, iv, 0, iv.length);
          data = new byte[chunk.data.length - iv.length];
          System.arraycopy(chunk.data, iv.length, data, 0, data.length);
          key = CryptoUtil.deriveKey(new String(new byte[]{}), CryptoUtil
              .hash(new String(new byte[]{})), 192);
          chunk.data = CryptoUtil.decrypt("DESede", key, iv, data);
          break;
        case 5: // AES128
          iv = new byte[16];
          System.arraycopy(chunk.data, 0, iv, 0, iv.length);
          data = new byte[chunk.data.length - iv.length];
          System.arraycopy(chunk.data, iv.length, data, 0, data.length);
          key = CryptoUtil.deriveKey(new String(new byte[]{}), CryptoUtil
              .hash(new String(new byte[]{})), 128);
          chunk.data = CryptoUtil.decrypt("AES", key, iv, data);
          break;
      }
    }
  }

  /**
   * Chunk layout: size, type and subType as 4-byte ints in the file's byte order, then size bytes
   * of payload, then a 4-byte tag.
   */
  private static Chunk readChunk(RandomAccessFile raf, boolean littleEndian) throws IOException {

    Chunk chunk = new Chunk();

    int size = littleEndian ? readLittleEndianInt(raf) : raf.readInt();
    chunk.type = littleEndian ? readLittleEndianInt(raf) : raf.readInt();
    chunk.subType = littleEndian ? readLittleEndianInt(raf) : raf.readInt();

    if (size > 0) {
      // A size larger than the bytes left is rejected before allocating; a size of 100 with 60
      // bytes remaining throws.
      if (size > raf.length() - raf.getFilePointer()) {
        throw new IOException("WF chunk size exceeds file length");
      }
      byte[] bytes = new byte[size];
      raf.readFully(bytes);
      chunk.data = bytes;
    }

    byte[] bytes = new byte[4];
    raf.readFully(bytes);
    chunk.tag = CryptoUtil.bytesToHex(bytes);

    return chunk;
  }

  /**
   * Decodes four bytes as a little-endian int, so the bytes 01 00 00 00 give 1.
   */
  private static int readLittleEndianInt(RandomAccessFile raf) throws IOException {

    byte[] bytes = new byte[4];
    raf.readFully(bytes);
    ByteBuffer buf = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
    buf.order(ByteOrder.LITTLE_ENDIAN);
    // The buffer is flipped back to position 0 after the put, so getInt reads the four bytes just
    // written; without the flip it would underflow.
    buf.put(bytes);
    ((Buffer) buf).flip();
    return buf.getInt();
  }
}
