/*
 * Holds the streams and transport for one server connection and routes incoming messages to
 * handlers. Construction starts a ConnectThread. Received byte arrays arrive through dispatch,
 * which decodes an envelope of a service id (field 1) and payload (field 2). The payload goes to
 * the handler registered under that id in the dispatcher's table. onException logs every error and
 * closes the transport for I/O, parse and state errors; disconnect closes it too, swallowing its
 * own exceptions.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public final class NetConnection {
    public InputStream input;
    public OutputStream output;
    public StreamTransport transport;
    public OperationMap dispatcher;
    public ConnectionListener listener;
    public boolean connected;
    public StreamConnection streamConnection;

    /**
     * Logs the exception and drops the connection on I/O, parse or state errors.
     */
    public final synchronized void onException(Exception exception) {
        AppShell.getLog().error(new StringBuffer().append("connection.exceptionCaught(").append(exception.toString()).append(")").toString());
        exception.printStackTrace();
        if (exception instanceof IOException || exception instanceof ParseFailure || exception instanceof IllegalStateException) {
            AppShell.getLog().error("Kill connection !!!!!!!!!!!!");
            disconnect();
        }
    }

    public final void dispatch(byte[] data) throws ParseFailure {
        OperationMap dispatcherSnapshot = dispatcher;
        byte[] rawData = data;
        OperationMap self = dispatcherSnapshot;
        ServiceMessage envelope = new ServiceMessage();
        byte[] payloadBytes = rawData;
        ServiceMessage decoded = envelope;
        ProtoReader reader = ProtoReader.wrap(payloadBytes);
        boolean hasService = false;
        boolean hasPayload = false;
        // The field number sits in the bits above the low three, so field 1 with varint wire type
        // has tag 8 and tag >>> 3 gives 1; a tag of 0 ends the loop, and unknown fields are
        // skipped by their tag.
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            switch (tag >>> 3) {
                case 2: {
                    decoded.payload = reader.readBytes();
                    hasPayload = true;
                    break;
                }
                case 1: {
                    decoded.serviceId = reader.readInt32();
                    hasService = true;
                    break;
                }
                default: {
                    reader.skipField(tag);
                    break;
                }
            }
        }
        // An envelope with neither field is rejected; with only one, the other keeps the default
        // of a fresh ServiceMessage.
        if (!hasService && !hasPayload) {
            throw ParseFailure.malformed();
        }
        Integer key = new Integer(decoded.serviceId);
        NetOperation handler = (NetOperation) self.handlers.get(key);
        // Messages for unregistered service ids are dropped without any report.
        if (handler != null) {
            handler.deliver(decoded.payload);
        }
    }

    public NetConnection(String endpoint, ConnectionListener listener) {
        this.listener = listener;
        connect(endpoint);
    }

    private synchronized void connect(String endpoint) {
        AppShell.getLog().info(new StringBuffer().append("----------Connection.connect() address=").append(endpoint).toString());
        new ConnectThread(this, endpoint).start();
    }

    public final void disconnect() {
        try {
            if (transport != null) {
                transport.close();
            }
        } catch (Exception ex) {
        }
    }
}
