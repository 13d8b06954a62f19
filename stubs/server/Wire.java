/*
 * Stand-in game server (not part of the MIDlet): the protobuf-style encoding the client's
 * ProtoWriter/ProtoReader use. Varints, length-delimited bytes and strings; tag = field << 3 | type.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class Wire {

	/** A StatusResponse {1: code, 2: text}; no text without one. */
	static byte[] status(int code, String text) {
		Out status = new Out().varint(1, code);
		if (text != null)
			status.string(2, text);
		return status.toBytes();
	}

	/** Writes one message. */
	public static final class Out {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		public Out varint(int field, long value) {
			tag(field, 0);
			raw(value);
			return this;
		}

		public Out bytes(int field, byte[] value) {
			tag(field, 2);
			raw(value.length);
			bytes.write(value, 0, value.length);
			return this;
		}

		public Out string(int field, String value) {
			return bytes(field, utf8(value));
		}

		public byte[] toBytes() {
			return bytes.toByteArray();
		}

		private void tag(int field, int type) {
			raw(field << 3 | type);
		}

		/** A varint on its own, such as a frame's length. */
		public Out raw(long value) {
			while ((value & ~0x7fL) != 0) {
				bytes.write((int) (value & 0x7f) | 0x80);
				value >>>= 7;
			}
			bytes.write((int) value);
			return this;
		}
	}

	/** Reads one message into its fields: field number, then the value (Long or byte[]). */
	public static final class In {
		private final Vector fields = new Vector();
		private final Vector values = new Vector();

		public In(byte[] data) throws IOException {
			int[] pos = { 0 };
			while (pos[0] < data.length) {
				int tag = (int) varint(data, pos);
				Object value;
				if ((tag & 7) == 0) {
					value = new Long(varint(data, pos));
				} else if ((tag & 7) == 2) {
					int length = (int) varint(data, pos);
					if (length < 0 || length > data.length - pos[0])
						throw new IOException("truncated field " + (tag >>> 3));
					byte[] b = new byte[length];
					System.arraycopy(data, pos[0], b, 0, length);
					pos[0] += length;
					value = b;
				} else {
					throw new IOException("wire type " + (tag & 7));
				}
				fields.addElement(new Integer(tag >>> 3));
				values.addElement(value);
			}
		}

		public int size() {
			return fields.size();
		}

		public int field(int i) {
			return ((Integer) fields.elementAt(i)).intValue();
		}

		public byte[] bytesAt(int i) {
			return (byte[]) values.elementAt(i);
		}

		/** The last value of the field, or null. */
		public Object get(int field) {
			Object value = null;
			for (int i = 0; i < size(); i++)
				if (field(i) == field)
					value = values.elementAt(i);
			return value;
		}

		public long number(int field, long otherwise) {
			Object value = get(field);
			return value instanceof Long ? ((Long) value).longValue() : otherwise;
		}

		/** The fields for the log: numbers, text, or a byte count. */
		public String toString() {
			StringBuffer b = new StringBuffer("{");
			for (int i = 0; i < size(); i++) {
				Object value = values.elementAt(i);
				b.append(i == 0 ? "" : " ").append(field(i)).append(':');
				if (value instanceof Long)
					b.append(value);
				else if (printable((byte[]) value))
					b.append('"').append(text((byte[]) value)).append('"');
				else
					b.append(((byte[]) value).length).append(" bytes");
			}
			return b.append('}').toString();
		}

		public String string(int field) {
			Object value = get(field);
			return value instanceof byte[] ? text((byte[]) value) : null;
		}
	}

	static long varint(byte[] data, int[] pos) throws IOException {
		long result = 0;
		for (int shift = 0; shift < 70; shift += 7) {
			if (pos[0] >= data.length)
				throw new IOException("truncated varint");
			int b = data[pos[0]++];
			result |= (long) (b & 0x7f) << shift;
			if (b >= 0)
				return result;
		}
		throw new IOException("bad varint");
	}

	static boolean printable(byte[] b) {
		for (int i = 0; i < b.length; i++)
			if (b[i] >= 0 && b[i] < 32)
				return false;
		return true;
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	static String text(byte[] b) {
		try {
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
