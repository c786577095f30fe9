package com.torrazo.sopc.generator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An easy to use mutable bytearray.
 */
public class Bytes {
    /**
     * The current index into bytes.
     */
    int index = 0;
    /**
     * The size of the set of lists.
     */
    private int listsize = 0;
    /**
     * The size that must be filled in before the next byte
     * array is allocated.
     */
    final int blockSize = 1024;
    /**
     * The internal byte array store.
     */
    private byte[] bytes = new byte[blockSize];
    /**
     * The list of allocated byte arrays.
     */
    private LinkedList<byte[]> byteList;

    /**
     * Get the total size of the byte array.
     * @return int total size.
     */
    public int getTotalSize() {
        return listsize + index;
    }
    /**
     * Add a buffer.
     */
    protected void addBuffer() {
        if (this.byteList == null) {
            this.byteList = new LinkedList<byte[]>();
        }
        this.byteList.addLast(bytes);
        bytes = new byte[blockSize];
        listsize += index;
        index = 0;
    }
    /**
     * Append a byte to the current set.
     * @param b The byte to add.
     */
    public void append(byte b) {
        if (index == blockSize) {
            addBuffer();
        }
        bytes[index++] = b;
    }
    /**
     * Get the byte array.
     * @return byte[] bytes. 
     */
    public byte[] getBytes() {
        byte[] data = new byte[getTotalSize()];
        int pos = 0;
        if (this.byteList != null) {
            Iterator<byte[]> iter = this.byteList.iterator();
            while (iter.hasNext()) {
                byte[] localbytes = iter.next();
                System.arraycopy(localbytes, 0, data, pos, blockSize);
                pos += blockSize;
            }
        }
        System.arraycopy(bytes, 0, data, pos, index);
        return data;
    }
    /** {@inheritDoc} */
    @Override
    public String toString() {
        return new String(getBytes());
    }
    /**
     * Compare two byte arrays.
     * @param a1 The first byte array.
     * @param a2 The second byte array.
     * @return boolean True if the arrays are equal, False otherwise.
     */
    public static boolean equals(byte[] a1, byte[] a2) {
        return Arrays.equals(a1, a2);
    }
}
