/*
 * Reads length-prefixed messages from a transport's input in a loop and hands each body to the
 * connection's dispatch. The prefix is a little-endian base-128 varint of up to three bytes. End
 * of stream closes the transport; other errors go to onException, and the loop continues while the
 * transport is running.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

final class MessageReader extends Thread {
    private final StreamTransport transport;

     MessageReader(StreamTransport streamtransport) {
        this.transport = streamtransport;
    }

     public final void run() {
        try {
            StreamTransport streamtransport;
            int i = 0;
            byte state = 0;
            streamtransport = transport;
            do {
                try {
                    if (state == 0) {
                        byte b0 = streamtransport.readByte();
                        // A non-negative byte has its high bit clear, so it ends the length; e.g.
                        // bytes 0x96 0x01 give 0x16 | 1<<7 = 150.
                        if (b0 >= 0) {
                            i = b0;
                            state = 1;
                        } else {
                            i = b0 & 127;
                            b0 = streamtransport.readByte();
                            if (b0 >= 0) {
                                i |= b0 << 7;
                                state = 1;
                            } else {
                                i |= (b0 & 127) << 7;
                                b0 = streamtransport.readByte();
                                // A third byte must end the length, capping messages at 2^21 - 1
                                // bytes; a longer prefix is rejected.
                                if (b0 >= 0) {
                                    i |= b0 << 14;
                                    state = 1;
                                } else
                                    throw new IOException("Size of message is wrong");
                            }
                        }
                    }
                    if (state == 1) {
                        state = 0;
                        // A zero length is skipped, so an empty message is never dispatched.
                        if (i > 0) {
                            byte[] message;
                            streamtransport.readFully(message = new byte[i]);
                            streamtransport.listener.dispatch(message);
                        }
                    }
                } catch (EOFException eofexception) {
                    eofexception.toString();
                    streamtransport.close();
                } catch (Exception exception) {
                    streamtransport.listener.onException(exception);
                }
            } while (streamtransport.isRunning());
        } catch (Exception e) {
        }
    }
}
