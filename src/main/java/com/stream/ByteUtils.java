/*
 * Builds an unsigned value from a run of bytes in either byte order, returning -1 when the array
 * is too short for offset plus length.
 */
package com.stream;

/**
 * Utility helpers for working with byte arrays.
 */
public final class ByteUtils {

    /**
     * Reads an unsigned integer from a byte array.
     *
     * @param data        buffer
     * @param offset      starting offset
     * @param length      number of bytes to read
     * @param littleEndian whether data is little-endian
     * @return unsigned value or -1 when invalid
     */
    public static long readUnsignedInt(byte[] data, int offset, int length, Boolean littleEndian) {
        if (data == null || data.length < offset + length) {
            return -1L;
        }

        long value = 0L;
        // Little-endian shifts the byte k places from offset by 8k bits; big-endian reads the
        // mirrored byte at offset+length-1-k instead. For example, bytes 01 02 give 513
        // little-endian and 258 big-endian.
        for (int i = offset + length - 1; i >= offset; i--) {
            int unsigned;
            // littleEndian is unboxed here, so it must not be null.
            if (littleEndian.booleanValue()) {
                unsigned = data[i] & 0xFF;
            } else {
                unsigned = data[length - 1 + offset * 2 - i] & 0xFF;
            }
            value += (long) unsigned << ((i - offset) << 3);
        }
        return value;
    }
}
