/*
 * Packs values of 0 to 32 bits into a growable byte array and reads them back; writeBits, readBits
 * and peekBits place bits least significant first within each byte. Each operation starts at
 * buffer[bytePos] plus bitOffset bits and advances both, while bytesUsed counts whole bytes passed
 * since the start position and is checked against capacity. reset gives a fresh array for writing,
 * and setBuffer points the stream at an existing array and offset for reading. The position fields
 * are public and shared by every method, so one instance tracks one pass over one buffer.
 */
package unnamed;

public final class BitStream {
    /**
     * Growth step for writeBits and the size reset allocates.
     */
    private static final int BUFFER_SIZE = 256;
    /**
     * Entry n has the low n bits set, from 0 for n = 0 to all ones for n = 32; n outside 0..32
     * makes the lookup throw.
     */
    public static final int[] BIT_MASKS = {
            0x00000000, 0x00000001, 0x00000003, 0x00000007,
            0x0000000f, 0x0000001f, 0x0000003f, 0x0000007f,
            0x000000ff, 0x000001ff, 0x000003ff, 0x000007ff,
            0x00000fff, 0x00001fff, 0x00003fff, 0x00007fff,
            0x0000ffff, 0x0001ffff, 0x0003ffff, 0x0007ffff,
            0x000fffff, 0x001fffff, 0x003fffff, 0x007fffff,
            0x00ffffff, 0x01ffffff, 0x03ffffff, 0x07ffffff,
            0x0fffffff, 0x1fffffff, 0x3fffffff, 0x7fffffff,
            0xffffffff
    };

    /**
     * Index of the byte holding the next bit; it runs ahead of bytesUsed by the start position
     * given to setBuffer.
     */
    public int bytePos = 0;
    public byte[] buffer = null;
    /**
     * Bits already consumed in buffer[bytePos], kept in 0..7.
     */
    public int bitOffset = 0;
    /**
     * Whole bytes advanced since the start position; reads fail once it reaches capacity.
     */
    public int bytesUsed = 0;
    /**
     * Byte limit counted from the start position, not from index 0.
     */
    public int capacity = 0;

    /**
     * The first byte starts at zero because writeBits ORs into the current byte instead of
     * assigning it.
     */
    public final void reset() {
        buffer = new byte[BUFFER_SIZE];
        bytePos = 0;
        bitOffset = 0;
        bytesUsed = 0;
        buffer[0] = 0;
        capacity = BUFFER_SIZE;
    }

    /**
     * Writes bytes up to the first zero or the array end, 8 bits each; the zero itself is not
     * written.
     */
    public final void writeZeroTerminated(byte[] b) {
        for(int i = 0; i < b.length && b[i] != 0; i++) {
            writeBits(b[i], 8);
        }
    }

    /**
     * Fills buffer from index 0; a read past capacity returns -1, stored as the byte 0xff, and the
     * array must hold amount entries.
     */
    public final void readBytes(byte[] buffer, int amount) {
        int pos = 0;
        while(amount-- != 0) {
            buffer[pos++] = (byte)readBits(8);
        }
    }

    /**
     * Returns to index 0 and keeps the array and capacity; clearing the first byte lets the next
     * write OR into it.
     */
    private void rewind() {
        bytePos = 0;
        buffer[0] = 0;
        bytesUsed = 0;
        bitOffset = 0;
    }

    /**
     * reset or setBuffer must run before any other call.
     */
    public final void release() {
        buffer = null;
    }

    private void wrap(byte[] buff, int size) {
        setBuffer(buff, 0, size);
    }

    /**
     * Bits already in buff[pos] stay and are ORed with, not replaced, by a later writeBits.
     */
    public final void setBuffer(byte[] buff, int pos, int size) {
        bytePos = pos;
        buffer = buff;
        bytesUsed = 0;
        bitOffset = 0;
        capacity = size;
    }

    public final void writeBits(int value, final int n) {
        // One write can touch five bytes (7 bits of offset plus 32), so the buffer grows by
        // BUFFER_SIZE before fewer than five remain. Capacity counts from the start position,
        // bytePos - bytesUsed, so the bytes before it are kept too.
        if(bytesUsed + 4 >= capacity) {
            byte[] buf = new byte[bytePos - bytesUsed + capacity + BUFFER_SIZE];
            System.arraycopy(buffer, 0, buf, 0, bytePos - bytesUsed + capacity);
            buffer = buf;
            capacity += BUFFER_SIZE;
        }
        // Clears bits above n so that a negative value cannot OR stray ones into the current byte.
        value &= BIT_MASKS[n];
        int m = n + bitOffset;
        // The compound OR narrows to byte. Example n = 10, bitOffset = 3: m = 13, value bits 0-4
        // fill positions 3-7 here, bits 5-9 go to the next byte, then bytePos advances by 1 and
        // bitOffset becomes 5.
        buffer[bytePos] |= value << bitOffset;
        if(m >= 8) {
            // Later bytes are assigned, so they need not be zero beforehand.
            buffer[bytePos + 1] = (byte)(value >>> (8 - bitOffset));
            if (m >= 16) {
                buffer[bytePos + 2] = (byte)(value >>> (16 - bitOffset));
                if(m >= 24) {
                    buffer[bytePos + 3] = (byte)(value >>> (24 - bitOffset));
                    if(m >= 32) {
                        if(bitOffset > 0) {
                            buffer[bytePos + 4] = (byte)(value >>> (32 - bitOffset));
                        } else {
                            // With bitOffset 0 the shift would be 32, which Java reduces to 0 and
                            // would copy value again, so the fifth byte is cleared instead.
                            buffer[bytePos + 4] = 0;
                        }
                    }
                }
            }
        }
        bytesUsed += m / 8;
        bytePos += m / 8;
        bitOffset = m % 8;
    }

    /**
     * Same assembly as readBits, but the position does not move; returns -1 out of bounds.
     */
    public final int peekBits(int amount) {
        // Don't read more than an integer can hold
        int andmask = BIT_MASKS[amount];

        // If in boundaries of the bytearray, then read a normal way
        int m = amount + bitOffset;
        // Fast path when at least five bytes remain; otherwise the last byte touched, (m - 1) / 8
        // past the current one, must be below capacity. Example capacity 10, bytesUsed 8,
        // bitOffset 2, amount 12: m = 14 and 8 + 1 < 10, so the read proceeds.
        if((bytesUsed + 4 < capacity) || ((bytesUsed + (m-1) / 8) < capacity)) {
            int bits = (buffer[bytePos] & 0xff) >>> bitOffset;
            if(m > 8) {
                bits |= (buffer[bytePos + 1] & 0xff)<<(8 - bitOffset);
                if(m > 16) {
                    bits |= (buffer[bytePos + 2] & 0xff)<<(16 - bitOffset);

                    if(m > 24) {
                        bits |= (buffer[bytePos + 3] & 0xff)<<(24 - bitOffset);

                        if(m > 32) {
                            if(bitOffset != 0) {
                                bits |= (buffer[bytePos + 4] & 0xff)<<(32 - bitOffset);
                            }
                        }
                    }
                }
            }
            return bits & andmask;
        }
        return -1;
    }

    private int peekBit() {
        if(bytesUsed >= capacity)
            return -1;
        return (buffer[bytePos] >> bitOffset) & 1;
    }

    /**
     * Advances with no bounds check, carrying whole bytes into bytePos and bytesUsed.
     */
    public final void skipBits(int amount) {
        int m = amount + bitOffset;
        bytePos += m / 8;
        bytesUsed += m / 8;
        bitOffset = m % 8;
    }

    private void advanceBit() {
        if((++bitOffset) > 7) {
            bitOffset = 0;
            ++bytePos;
            ++bytesUsed;
        }
    }

    public final int readBits(int amount) {
        // Don't read more than an integer can hold
        int andmask = BIT_MASKS[amount];

        // If in boundaries of the bytearray, then read a normal way
        int m = amount + bitOffset;
        if((bytesUsed + 4 < capacity) || ((bytesUsed + (m-1) / 8) < capacity)) {
            int bits = (buffer[bytePos] & 0xff) >>> bitOffset;
            if(m > 8) {
                bits |= (buffer[bytePos + 1] & 0xff)<<(8 - bitOffset);
                if(m > 16) {
                    bits |= (buffer[bytePos + 2] & 0xff)<<(16 - bitOffset);

                    if(m > 24) {
                        bits |= (buffer[bytePos + 3] & 0xff)<<(24 - bitOffset);

                        if(m > 32) {
                            if(bitOffset != 0) {
                                bits |= (buffer[bytePos + 4] & 0xff)<<(32 - bitOffset);
                            }
                        }
                    }
                }
            }
            bits &= andmask;
            bytePos += m / 8;
            bytesUsed += m / 8;
            bitOffset = m % 8;
            return bits;
        }

        // Out of bounds: skip the bits and report failure
        else {
            // The position moves even on failure, so it always reflects the bits requested.
            bytePos += m / 8;
            bytesUsed += m / 8;
            bitOffset = m % 8;
            return -1;
        }
    }

    /**
     * Assembles bytes big-endian at the top of an int, the current byte's low 8 - bitOffset bits
     * landing highest, then shifts the n wanted bits down.
     */
    private int readBitsUnsigned(int n) {
        int shift = 32 - n;
        int m = n + bitOffset;
        // Bounds check in bits: the read must end at or before capacity * 8.
        if((bytesUsed + 4 < capacity) || ((bytesUsed << 3) + m) <= capacity << 3) {
            int i = (buffer[bytePos] & 0xff) << (24 + bitOffset);
            if(m > 8) {
                i |= (buffer[bytePos + 1] & 0xff) << (16 + bitOffset);
                if(m > 16) {
                    i |= (buffer[bytePos + 2] & 0xff) << (8 + bitOffset);

                    if(m > 24) {
                        i |= (buffer[bytePos + 3] & 0xff) << (bitOffset);

                        if(m > 32 && bitOffset != 0) {
                            i |= (buffer[bytePos + 4] & 0xff) >> (8 - bitOffset);
                        }
                    }
                }
            }
            // Two half shifts let n = 0 yield 0: a single shift by 32 is reduced to 0 in Java and
            // would return i unchanged. For n = 0 this shifts by 16 and 16.
            i = (i >>> (shift >> 1)) >>> ((shift + 1) >> 1);
            bytePos += m / 8;
            bytesUsed += m / 8;
            bitOffset = m % 8;
            return i;
        } else {
            bytePos += m / 8;
            bytesUsed += m / 8;
            bitOffset = m % 8;
            return -1;
        }
    }

    /**
     * Returns -1 at or past capacity, advancing one bit either way.
     */
    public final int readBit() {
        if(bytesUsed >= capacity) {
            if((++bitOffset) > 7) {
                bitOffset = 0;
                ++bytePos;
                ++bytesUsed;
            }
            return -1;
        } else {
            int i = (buffer[bytePos] >> bitOffset) & 1;
            if((++bitOffset) > 7) {
                bitOffset = 0;
                ++bytePos;
                ++bytesUsed;
            }
            return i;
        }

    }

    /**
     * Counts a partly used byte as whole: bytesUsed 3 with bitOffset 1 gives 4.
     */
    public final int byteLength() {
        return bytesUsed + ((bitOffset + 7) / 8);
    }

    private int bitPosition() {
        return (bytesUsed << 3) + bitOffset;
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    /**
     * Counts bits up to the highest set one, so 5 gives 3; zero and negative inputs give 0.
     */
    private static int bitLength(int i) {
        int n = 0;
        while(i > 0) {
            n++;
            i >>>= 1;
        }

        return n;
    }

    /**
     * Prints to standard error and ends the process with status 1.
     */
    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
