/*
 * Drains the transport's outgoing queue in order, writing each message behind a base-128 varint
 * length prefix and flushing. When the queue is empty it sleeps on the queue until write() or
 * close() notifies it. The queue lock is held except while waiting, so producers block while a
 * batch is written. Each send updates lastWriteTime, which the idle watcher's ping check reads.
 */
package unnamed;

import java.io.IOException;

final class MessageWriter extends Thread {
    private final StreamTransport transport;

     MessageWriter(StreamTransport streamtransport) {
        this.transport = streamtransport;
    }

     public final void run() {
        try {
            StreamTransport streamtransport = transport;
            byte[] header = new byte[3];
            synchronized (streamtransport.queue) {
                while (streamtransport.isRunning()) {
                    try {
                        while (streamtransport.queue.size() > 0) {
                            byte[] bytes = (byte[]) streamtransport.queue.firstElement();
                            streamtransport.queue.removeElementAt(0);
                            // A single zero byte is a keep-alive ping and is sent without a length prefix
                            boolean isPing = false;
                            if (bytes.length == 1 && bytes[0] == 0)
                                isPing = true;
                            if (!isPing) {
                                int headerLength = 0;
                                int i = bytes.length;
                                // Emits 7 bits per byte with the high bit set while more bits
                                // remain; a 300-byte message gives header 0xAC 0x02. Only three
                                // bytes fit, so lengths of 2^21 or more throw.
                                for (; (i & -128) != 0; ) {
                                    header[headerLength++] = (byte) (i & 127 | 128);
                                    i >>>= 7;
                                    if (headerLength >= header.length)
                                        throw new IOException("Message is to big");
                                }

                                header[headerLength++] = (byte) i;
                                streamtransport.out.write(header, 0, headerLength);
                            }
                            streamtransport.out.write(bytes);
                            streamtransport.out.flush();
                            streamtransport.lastWriteTime = System.currentTimeMillis();
                        }
                        try {
                            streamtransport.queue.wait();
                        } catch (InterruptedException e) {
                        }
                    } catch (Exception exception) {
                        streamtransport.listener.onException(exception);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
