/*
 * Builds a protocol-buffers-style message in a growable byte array. Each field method writes a tag
 * (field number shifted left three bits, OR the wire type), then the value as a varint or as a
 * length-prefixed byte run. Raw writes grow the buffer when it is full, and toByteArray copies out
 * just the bytes written so far.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ProtoWriter {
    private byte[] buffer;
    private int count;
    private int capacity;

    private ProtoWriter(byte[] buf) {
        this.buffer = buf;
        this.count = 0;
        this.capacity = 4096;
    }

    public static ProtoWriter create() {
        return new ProtoWriter(new byte[4096]);
    }

    /**
     * Field 1 with wire type 2 gives tag 10, written as the single byte 0x0A.
     */
    private void writeTag(int fieldNumber, int wireType) {
        writeVarint32(fieldNumber << 3 | wireType);
    }

    public final void writeInt64Field(int value, long lvalue) {
        writeTag(value, 0);
        writeVarint64(lvalue);
    }

    public final void writeInt32Field(int value, int ivalue) {
        writeTag(value, 0);
        // Negative ints go out sign-extended as ten-byte 64-bit varints, as protobuf's int32
        // encoding requires; e.g. -1 becomes nine 0xFF bytes followed by 0x01.
        if (ivalue >= 0) {
            writeVarint32(ivalue);
        } else {
            writeVarint64(ivalue);
        }
    }

    /**
     * A single raw byte is a valid varint here because 0 and 1 each encode in one byte.
     */
    public final void writeBoolField(int value, boolean bvalue) {
        writeTag(value, 0);
        writeRawByte(bvalue ? 1 : 0);
    }

    public final void writeStringField(int fieldNumber, String s) {
        writeTag(fieldNumber, 2);
        byte[] data;
        try {
            data = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = s.getBytes();
        }
        writeVarint32(data.length);
        writeRawBytes(data);
    }

    public final void writeBytesField(int fieldNumber, byte[] bytes) {
        writeTag(fieldNumber, 2);
        writeVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    /**
     * Unlike writeInt32Field, a negative value is written as its unsigned 32-bit pattern, five
     * bytes long.
     */
    public final void writeUInt32Field(int value, int ivalue) {
        writeTag(value, 0);
        writeVarint32(ivalue);
    }

    public final void writeRawBytesField(int fieldNumber, byte[] bytes) {
        writeTag(fieldNumber, 2);
        writeVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    public final byte[] toByteArray() {
        byte[] message = new byte[count];
        System.arraycopy(buffer, 0, message, 0, count);
        return message;
    }

    /**
     * The mask tests whether any bit above the low seven is set; 300 is written as 0xAC 0x02, and
     * the unsigned shift lets negative values reach zero and stop.
     */
    private void writeVarint32(int value) {
        while (true) {
            if ((value & 0xffffff80) == 0) {
                writeRawByte(value);
                return;
            } else {
                writeRawByte(value & 0x7f | 0x80);
                value >>>= 7;
            }
        }
    }

    private void writeVarint64(long value) {
        while (true) {
            if ((value & 0xffffffffffffff80L) == 0L) {
                writeRawByte((int) value);
                return;
            } else {
                writeRawByte((int) value & 0x7f | 0x80);
                value >>>= 7;
            }
        }
    }

    private void writeRawByte(int value) {
        byte b = (byte) value;
        ProtoWriter writer = this;
        if (count == writer.capacity) {
            writer.growBuffer(1024);
        }
        writer.buffer[writer.count++] = b;
    }

    private void writeRawBytes(byte[] value) {
        int length = value.length;
        byte[] b = value;
        ProtoWriter writer = this;
        // Grows by the shortfall plus 1024 spare bytes, so a single copy always fits.
        if (writer.capacity - writer.count < length) {
            writer.growBuffer(length - (writer.capacity - writer.count) + 1024);
        }
        System.arraycopy(b, 0, writer.buffer, writer.count, length);
        writer.count += length;
    }

    private void growBuffer(int increment) {
        byte[] newBuffer = new byte[this.buffer.length + increment];
        System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
        this.buffer = newBuffer;
        this.capacity = this.buffer.length;
    }
}
