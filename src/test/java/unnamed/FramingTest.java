/*
 * Tests the length-prefixed framing of NetConnection against a local server socket: connect opens
 * the connection and waits for its success event, then each test writes raw bytes on one side and
 * checks the frames or events on the other.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

/** Frames on the socket: a varint length of 1-3 bytes, then the message. */
public class FramingTest {
	ServerSocket peer;
	NetConnection connection;
	Socket socket;

	@Before
	public void connect() throws Exception {
		peer = TestHost.peer();
		TestHost.clear();
		connection = new NetConnection("socket://127.0.0.1:" + peer.getLocalPort(), TestHost.events);
		socket = TestHost.accept(peer);
		assertEquals("success", TestHost.next("success"));
	}

	@Test
	public void readerSkipsEmptyFramesTakesThreeLengthBytesAndClosesOnAFourth() throws Exception {
		MessageSender system = new MessageSender(connection.dispatcher, TestHost.events);
		// Registering the operation in both maps lets the dispatcher route an envelope with
		// operation id 1 to it.
		connection.dispatcher.idToOperation.put(new Integer(1), system);
		connection.dispatcher.operationToId.put(system, new Integer(1));
		ProtoWriter list = ProtoWriter.create();
		list.writeInt32Field(1, 6);
		ProtoWriter envelope = ProtoWriter.create();
		envelope.writeInt32Field(1, 1);
		envelope.writeBytesField(2, ServerMessages.message(8, list));
		// The 20000-byte field pushes the frame past 16383 bytes, so its length needs all three
		// varint bytes.
		envelope.writeBytesField(15, new byte[20000]); // an unknown field, skipped
		byte[] frame = envelope.toByteArray();
		OutputStream out = socket.getOutputStream();
		out.write(new byte[] { 0, 0 });
		out.write(new byte[] { (byte) (frame.length & 127 | 128), (byte) (frame.length >> 7 & 127 | 128), (byte) (frame.length >> 14) });
		out.write(frame);
		assertEquals("services 6", TestHost.next("services"));
		// Three bytes with the continuation bit call for a fourth length byte, past the limit, so
		// the reader closes.
		out.write(new byte[] { (byte) 128, (byte) 128, (byte) 128, 1 });
		assertEquals("close", TestHost.next("close"));
	}

	@Test
	public void writerSendsKeepAliveBareAndThreeLengthBytesAndRefusesAFourth() throws Exception {
		connection.transport.write(new byte[] { 0 });
		connection.transport.write(new byte[20000]);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		assertEquals(0, in.read());
		assertEquals(0xA0, in.read()); // 20000 = 0x20 + 0x1C << 7 + 1 << 14
		assertEquals(0x9C, in.read());
		assertEquals(0x01, in.read());
		in.readFully(new byte[20000]);
		// 2^21 bytes would need a fourth length byte, so the writer closes instead of sending and
		// the peer reads end of stream.
		connection.transport.write(new byte[1 << 21]);
		assertEquals("close", TestHost.next("close"));
		assertEquals(-1, in.read());
	}
}
