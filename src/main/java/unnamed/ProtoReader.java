package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Reads protobuf-style encoded messages, as ProtoWriter writes them, from a byte array. Every
 * reader throws ParseFailure on truncated or malformed input.
 */
public final class ProtoReader {
    private final byte[] buffer;
    private int position;

    private ProtoReader(byte[] buf) {
        this.buffer = buf;
        this.position = 0;
    }

    public static ProtoReader create(byte[] bytes) {
        return new ProtoReader(bytes);
    }

    /**
     * Same as create; the array is not copied, so it must not change while being read.
     */
    public static ProtoReader wrap(byte[] bytes) {
        return new ProtoReader(bytes);
    }

    /**
     * Field number in the bits above the low three, wire type in those; 0 at the end of the input.
     */
    public final int readTag() throws ParseFailure {
        // End of input is accepted only at a field boundary; a cut-off tag throws in readVarint64.
        if (position == buffer.length) {
            return 0;
        }
        return readVarint32();
    }

    public final int readInt32() throws ParseFailure {
        return readVarint32();
    }

    public final int readVarInteger() throws ParseFailure {
        return readVarint32();
    }

    public final int readInt() throws ParseFailure {
        return readVarint32();
    }

    public final int readEnum() throws ParseFailure {
        return readVarint32();
    }

    public final int readVarIntegerU() throws ParseFailure {
        return readVarint32();
    }

    /** Nothing writes zigzag values, so this is the plain int32 varint too. */
    public final int readVarIntegerS() throws ParseFailure {
        return readVarint32();
    }

    public final long readLong() throws ParseFailure {
        return readVarint64();
    }

    public final boolean readBool() throws ParseFailure {
        // Any nonzero varint is true; read as 64 bits so a ten-byte value is accepted.
        return readVarint64() != 0L;
    }

    public final String readString() throws ParseFailure {
        return decodeString(readBytes());
    }

    /** UTF-8 text, or the platform's encoding where the phone has no UTF-8. */
    static String decodeString(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    public final byte[] readBytes() throws ParseFailure {
        int length = readLength();
        byte[] data = new byte[length];
        // readLength has checked the bounds, so the copy stays inside the buffer.
        System.arraycopy(buffer, position, data, 0, length);
        position += length;
        return data;
    }

    public final byte[] readByteArray() throws ParseFailure {
        return readBytes();
    }

    /**
     * Skips the value of the field whose tag was just read: 0 varint, 1 eight bytes, 2
     * length-prefixed, 5 four bytes.
     */
    public final void skipField(int tag) throws ParseFailure {
        switch (tag & 7) {
            case 0:
                readVarint64();
                break;
            case 1:
                skip(8);
                break;
            case 2:
                skip(readLength());
                break;
            case 5:
                skip(4);
                break;
            // Wire types 3, 4, 6 and 7 cannot be skipped and count as malformed.
            default:
                throw ParseFailure.malformed();
        }
    }

    private int readLength() throws ParseFailure {
        int length = readVarint32();
        // A length varint above 2^31-1 turns negative after the cast and is refused here.
        if (length < 0) {
            throw ParseFailure.malformed();
        }
        // Compared with the bytes left rather than position + length, so the sum cannot overflow.
        if (length > buffer.length - position) {
            throw ParseFailure.create();
        }
        return length;
    }

    private void skip(int count) throws ParseFailure {
        if (count > buffer.length - position) {
            throw ParseFailure.create();
        }
        position += count;
    }

    /** The low 32 bits of a varint of up to ten bytes, as a sign-extended int32 is written. */
    private int readVarint32() throws ParseFailure {
        // e.g. -1 written as ff ff ff ff ff ff ff ff ff 01 reads back as -1.
        return (int) readVarint64();
    }

    private long readVarint64() throws ParseFailure {
        long result = 0L;
        // At most ten bytes, shifts 0 to 63; an eleventh continuation byte is malformed.
        for (int shift = 0; shift < 70; shift += 7) {
            if (position == buffer.length) {
                throw ParseFailure.create();
            }
            byte b = buffer[position++];
            result |= (long) (b & 0x7f) << shift;
            // A byte is negative when its top (continuation) bit is set; a non-negative byte ends
            // the varint.
            if (b >= 0) {
                return result;
            }
        }
        throw ParseFailure.malformed();
    }
}
