/*
 * Wraps a connection's input and output streams into a message transport run by three threads. The
 * constructor first runs a ConnectionProbe and waits up to a minute for it to echo a byte,
 * throwing if no byte came back. It then starts a MessageWriter that drains the queue filled by
 * write, a MessageReader that parses incoming data through readByte and readFully, and an
 * IdleWatcher. close releases the connection's resources, fires onClose and wakes the threads
 * waiting on the queue or on this object.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;

public final class StreamTransport {
    private NetConnection connection;
    /**
     * Target of dispatch and onException calls from the worker threads; set only after activation
     * succeeds.
     */
    NetConnection listener;
    InputStream in;
    OutputStream out;
    private boolean running;
    Vector queue = new Vector();
    public long idleTimeout;
    public long pingInterval;
    long lastReadTime;
    long lastWriteTime;
    private Thread writerThread; // MessageWriter
    private Thread readerThread;
    private Thread watchdogThread; // IdleWatcher
    /**
     * Written by the probe thread and read after the constructor's wait; stays FALSE unless a byte
     * came back.
     */
    Boolean connected = Boolean.FALSE;

    public final void write(byte[] data) {
        if (!isRunning()) {
            IllegalStateException exception = new IllegalStateException("Transport isn't running.");
            listener.onException(exception);
            throw exception;
        }
        try {
            synchronized (queue) {
                queue.addElement(data);
                queue.notifyAll();
            }
        } catch (Exception exception) {
            listener.onException(exception);
        }
    }

    public final void close() {
        // Clearing running first makes isRunning false, so each worker loop exits once woken
        // below; a second call does nothing.
        if (running) {
            running = false;
            if (connection != null) {
                try {
                    NetConnection conn;
                    if ((conn = connection).streamConnection != null) {
                        ((Connection) conn.streamConnection).close();
                        conn.streamConnection = null;
                    }
                    if (conn.input != null) {
                        conn.input.close();
                        conn.input = null;
                    }
                    if (conn.output != null) {
                        conn.output.close();
                        conn.output = null;
                    }
                    // onClose fires once, guarded by the connected flag cleared here.
                    if (conn.connected) {
                        conn.connected = false;
                        if (conn.listener != null) {
                            conn.listener.onClose();
                        }
                    }
                } catch (IOException e) {
                }
                connection = null;
            }
            synchronized (queue) {
                queue.notifyAll();
            }
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public StreamTransport(NetConnection conn, NetConnection listener) {
        connection = conn;
        in = connection.input;
        out = connection.output;
        // Activation runs before running is set and before any worker starts, so the probe's write
        // and read are this transport's first traffic on the streams.
        if (!activate())
            throw new RuntimeException("Can't activate StreamTransport");
        idleTimeout = 0L;
        pingInterval = 0L;
        lastReadTime = System.currentTimeMillis();
        lastWriteTime = System.currentTimeMillis();
        this.listener = listener;
        running = true;
        writerThread = new MessageWriter(this);
        writerThread.start();
        readerThread = new MessageReader(this);
        readerThread.start();
        watchdogThread = new IdleWatcher(this);
        watchdogThread.start();
    }

    private boolean activate() {
        connected = Boolean.FALSE;
        Thread probe = new ConnectionProbe(this);
        synchronized (this) {
            probe.start();
            try {
                // The probe's notifyAll ends this wait early; starting the probe inside the lock
                // means its notify cannot come before the wait begins.
                wait(1000 * 60);
            } catch (InterruptedException e) {
            }
        }
        return connected.booleanValue();
    }

    public final boolean isRunning() {
        return running && connection != null && connection.connected;
    }

    final byte readByte() throws IOException {
        int data;
        if ((data = in.read()) == -1)
            throw new EOFException();
        lastReadTime = System.currentTimeMillis();
        return (byte) data;
    }

    final void readFully(byte[] data) throws IOException {
        int offset = 0;
        int length;
        // Loops until the array is full or read returns -1; a stream that ends partway through
        // throws EOFException.
        for (; (length = in.read(data, offset, data.length - offset)) >= 0 && (offset += length) < data.length; ) ;
        if (length == -1)
            throw new EOFException();
        lastReadTime = System.currentTimeMillis();
    }
}
