/*
 * Checks how BitStream packs bits: writes fill each byte from its least significant bit upward,
 * and after setBuffer the values read back in the order they were written. Other tests cover
 * buffer growth, reset, reading from an offset, peeking, and reads past the size, which give -1.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitStreamTest {
    @Test
    public void writesLeastSignificantBitFirst() {
        BitStream stream = new BitStream();
        stream.reset();
        stream.writeBits(0b101, 3);
        stream.writeBits(0xBEEF, 16);
        stream.writeBits(0x89ABCDEF, 32);
        // 3 + 16 + 32 = 51 bits, which rounds up to 7 bytes.
        assertEquals(7, stream.byteLength());
        // Bits 0-2 hold 101 and bits 3-7 hold the low five bits of 0xEF (01111), giving 0x05 |
        // 0x78 = 0x7D.
        assertEquals((byte)(0b101 | (0xEF << 3)), stream.getBuffer()[0]);

        stream.setBuffer(stream.getBuffer(), 0, stream.byteLength());
        assertEquals(0b101, stream.readBits(3));
        assertEquals(0xBEEF, stream.readBits(16));
        assertEquals(0x89ABCDEF, stream.readBits(32));
    }

    @Test
    public void writeZeroTerminatedStopsAtZeroAndByteLengthRoundsUp() {
        BitStream stream = new BitStream();
        stream.reset();
        stream.writeBits(1, 1);
        stream.writeZeroTerminated(new byte[] {'a', 'b', 0, 'c'});
        // 1 bit plus 'a' and 'b' makes 17 bits, or 3 bytes. Writing the zero as well would make 25
        // bits and 4 bytes, so the zero and 'c' are not written.
        assertEquals(3, stream.byteLength());
    }

    @Test
    public void bufferGrowsWithoutLosingWrittenBytes() {
        BitStream stream = new BitStream();
        stream.reset();
        for (int i = 0; i < 300; i++) {
            stream.writeBits(i, 8);
        }
        assertEquals(300, stream.byteLength());
        for (int i = 0; i < 300; i++) {
            assertEquals((byte)i, stream.getBuffer()[i]);
        }

        // With offset 10 and size 10, writes start at index 10, so the value i lands at 10 + i.
        stream.setBuffer(new byte[20], 10, 10);
        for (int i = 0; i < 10; i++) {
            stream.writeBits(i, 8);
        }
        for (int i = 0; i < 10; i++) {
            assertEquals((byte)i, stream.getBuffer()[10 + i]);
        }
    }

    @Test
    public void resetStartsAgainFromNothing() {
        BitStream stream = new BitStream();
        stream.reset();
        stream.writeBits(0xFFFFF, 20);
        stream.reset();
        stream.writeBits(0xAB, 8);
        // Only the 8 bits after the second reset count; the earlier 20 bits are gone.
        assertEquals(1, stream.byteLength());
        assertEquals((byte)0xAB, stream.getBuffer()[0]);
    }

    @Test
    public void readsFromAnOffsetAndPeekDoesNotMove() {
        BitStream stream = new BitStream();
        // Offset 1 skips 0x7F. Reading starts with the low nibble 0010 of 0b10110010.
        stream.setBuffer(new byte[] {0x7F, (byte)0b10110010, 0x41, 0x42}, 1, 3);
        assertEquals(0b0010, stream.peekBits(4));
        assertEquals(0b0010, stream.peekBits(4));
        // 0010 yields bit 0 = 0 and bit 1 = 1. Skipping 2 finishes the nibble, leaving 1011.
        assertEquals(0, stream.readBit());
        assertEquals(1, stream.readBit());
        stream.skipBits(2);
        assertEquals(0b1011, stream.readBits(4));
        byte[] bytes = new byte[2];
        stream.readBytes(bytes, 2);
        assertArrayEquals(new byte[] {0x41, 0x42}, bytes);
    }

    @Test
    public void readsPastSizeGiveMinusOneAndStillAdvance() {
        BitStream stream = new BitStream();
        // Size 1 makes only the first of the three bytes readable.
        stream.setBuffer(new byte[] {0x01, 0x02, 0x03}, 0, 1);
        assertEquals(0x01, stream.readBits(8));
        assertEquals(-1, stream.readBits(8));
        assertEquals(-1, stream.readBit());
        // 8 + 8 + 1 bits have been consumed even though the last two reads failed, and 17 bits
        // round up to 3 bytes.
        assertEquals(3, stream.byteLength());
        byte[] bytes = new byte[1];
        stream.readBytes(bytes, 1);
        // A read past the size stores -1 as a byte.
        assertEquals((byte)-1, bytes[0]);
    }
}
