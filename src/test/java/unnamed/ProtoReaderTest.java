/*
 * Checks that ProtoReader reads back, in order, each kind of field ProtoWriter writes and can skip
 * one it does not want. It also checks that truncated or malformed bytes given to
 * StatusResponse.parseFrom raise a ParseFailure.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ProtoReaderTest {

	@Test
	public void readsWhatProtoWriterWritesAndSkipsUnknownFields() throws Exception {
		ProtoWriter w = ProtoWriter.create();
		w.writeInt32Field(1, -5); // sign-extended to ten bytes
		w.writeStringField(9, "skipped");
		w.writeInt64Field(2, 1L << 40);
		w.writeBoolField(3, true);
		w.writeStringField(4, "\u00e9t\u00e9");
		w.writeBytesField(5, new byte[] { 1, 2 });
		ProtoReader r = ProtoReader.create(w.toByteArray());
		// A tag is the field number shifted left by three plus the wire type, so field 1 as a
		// varint gives 8.
		assertEquals(1 << 3, r.readTag());
		assertEquals(-5, r.readInt32());
		// The tag of field 9 is read first, and skipField uses it to pass over the string.
		r.skipField(r.readTag());
		r.readTag();
		assertEquals(1L << 40, r.readLong());
		r.readTag();
		assertTrue(r.readBool());
		r.readTag();
		assertEquals("\u00e9t\u00e9", r.readString());
		r.readTag();
		assertArrayEquals(new byte[] { 1, 2 }, r.readBytes());
		// At the end of the input readTag returns 0.
		assertEquals(0, r.readTag());
	}

	@Test
	public void truncatedOrMalformedInputThrowsParseFailure() throws Exception {
		byte[][] inputs = {
				{ 0x12, 5, 'a', 'b' }, // string shorter than its length
				{ 0x08, (byte) 0x96 }, // varint cut off
				{ 0x08, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1 }, // varint of eleven bytes
				{ 0x1D, 1, 2 }, // fixed32 cut off
				{ 0x12, 2, 0x10, 1 }, // StatusResponse without its code
		};
		// Every input must throw, and the IOException caught must be a ParseFailure; fail names
		// the index of any input that parsed.
		for (int i = 0; i < inputs.length; i++) {
			try {
				new StatusResponse().parseFrom(inputs[i]);
				fail("input " + i);
			} catch (IOException expected) {
				assertTrue(expected instanceof ParseFailure);
			}
		}
	}
}
