/*
 * Mutable byte array slice with start, flags and two long times.
 */
package unnamed;

public final class Segment {
    public byte[] buffer;
    public int offset;
    public int length;
    public int start;
    public int flags;
    public long createdTime;
    public long modifiedTime;
}
