/*
 * Sends one zero byte over the transport and waits for any byte back; a reply marks the transport
 * connected, and in every case the thread waiting on the transport monitor is woken.
 */
package unnamed;

import java.io.IOException;

final class ConnectionProbe extends Thread {
    private final StreamTransport transport;

    ConnectionProbe(StreamTransport streamtransport) {
        this.transport = streamtransport;
    }

    public final void run() {
        StreamTransport streamtransport;
        streamtransport = transport;
        try {
            streamtransport.out.write(0);
            streamtransport.out.flush();
            if (streamtransport.in.read() != -1)
                streamtransport.connected = Boolean.TRUE;
        } catch (IOException e) {
        }
        synchronized (streamtransport) {
            streamtransport.notifyAll();
        }
    }
}
