/*
 * Stand-in game server (not part of the MIDlet): one client connection. Frames are a varint
 * length (1-3 bytes) and that many bytes holding the envelope {1: service id, 2: body}; a
 * zero-length frame (the client's probe byte and its keep-alive) is answered with one zero byte.
 */
package server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class Session extends Thread {
	public final GameServer server;
	/** The account logged in on this connection, or null. */
	public Account account;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	final int number;
	private boolean probed;

	Session(GameServer server, Socket socket, int number) throws IOException {
		this.server = server;
		this.socket = socket;
		this.number = number;
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public void run() {
		log("connected from " + socket.getRemoteSocketAddress());
		try {
			while (true) {
				int length = readLength();
				if (length == 0) {
					log(probed ? "keep-alive" : "probe");
					probed = true;
					synchronized (this) {
						out.write(0);
						out.flush();
					}
				} else {
					byte[] frame = new byte[length];
					in.readFully(frame);
					dispatch(frame);
				}
			}
		} catch (EOFException e) {
			log("closed by the client");
		} catch (IOException e) {
			log(socket.isClosed() ? "closed" : "error: " + e);
		}
		close();
	}

	private int readLength() throws IOException {
		int length = 0;
		for (int shift = 0; shift < 21; shift += 7) {
			int b = in.read();
			if (b < 0)
				throw new EOFException();
			length |= (b & 0x7f) << shift;
			if (b < 0x80)
				return length;
		}
		throw new IOException("Size of message is wrong");
	}

	private void dispatch(byte[] frame) throws IOException {
		int id;
		Wire.In body;
		Wire.In[] requests;
		try {
			Wire.In envelope = new Wire.In(frame);
			id = (int) envelope.number(1, 0);
			body = new Wire.In((byte[]) envelope.get(2));
			requests = new Wire.In[body.size()];
			for (int i = 0; i < requests.length; i++)
				requests[i] = new Wire.In(body.bytesAt(i));
		} catch (Exception e) {
			log("bad frame: " + e);
			return;
		}
		Service service = (Service) server.services.get(new Integer(id));
		for (int i = 0; i < requests.length; i++) {
			log("<- service " + id + " request " + body.field(i) + " " + requests[i]);
			if (service == null)
				log("no service " + id);
			else
				service.handle(this, body.field(i), requests[i]);
		}
	}

	/** Sends message as request type of service id. */
	public synchronized void send(int id, int type, byte[] message) throws IOException {
		byte[] body = new Wire.Out().bytes(type, message).toBytes();
		byte[] frame = new Wire.Out().varint(1, id).bytes(2, body).toBytes();
		log("-> service " + id + " reply " + type + " " + new Wire.In(message));
		out.write(new Wire.Out().raw(frame.length).toBytes());
		out.write(frame);
		out.flush();
	}

	public void close() {
		server.sessions.removeElement(this);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public void log(String line) {
		System.out.println("#" + number + " " + line);
	}
}
