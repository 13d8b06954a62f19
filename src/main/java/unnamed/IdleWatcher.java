/*
 * Polls a stream transport about once a second while it runs. It disconnects the owning connection
 * when nothing has been read for longer than the idle timeout. It queues a one-byte zero ping when
 * nothing has been written for longer than the ping interval. A zero timeout or interval turns
 * that check off.
 */
package unnamed;

final class IdleWatcher extends Thread {
    private final StreamTransport transport;

    IdleWatcher(StreamTransport streamtransport) {
        this.transport = streamtransport;
    }

    public final void run() {
        try {
            StreamTransport streamtransport;
            streamtransport = transport;
            byte[] ping = new byte[1];
            while (streamtransport.isRunning()) {
                synchronized (streamtransport) {
                    try {
                        // Waiting on the transport monitor lets close() wake this thread at once
                        // through notifyAll, rather than after the full second.
                        streamtransport.wait(1000L);
                    } catch (InterruptedException e) {
                    }
                    if (streamtransport.idleTimeout > 0L
                             && System.currentTimeMillis() - streamtransport.lastReadTime > streamtransport.idleTimeout) {
                        NetConnection connection = streamtransport.listener;
                        StreamTransport idleTransport = streamtransport;
                        AppShell.getLog().info(new StringBuffer().append("transportIdle {arg=").append(idleTransport).append("}").toString());
                        connection.disconnect();
                    }
                    if (streamtransport.pingInterval > 0L
                             && System.currentTimeMillis() - streamtransport.lastWriteTime > streamtransport.pingInterval)
                        streamtransport.write(ping);
                }
            }
        } catch (Exception e) {
        }
    }
}
