package unnamed;

import java.util.Hashtable;

/**
 * Binds service ids to the operations registered on one connection and sends their messages in
 * the envelope {1: service id, 2: body}.
 */
public final class OperationMap {
    private final StreamTransport transport;
    /** Integer id to operation; the reader looks handlers up here by a message's service id. */
    public Hashtable idToOperation = new Hashtable();
    /**
     * The same table as idToOperation under a second name, not a copy.
     */
    public Hashtable handlers = idToOperation;
    /** Operation to Integer id. */
    public Hashtable operationToId = new Hashtable();

    public OperationMap(StreamTransport transport) {
        this.transport = transport;
    }

    /**
     * Clears both directions; an operation that was never registered is ignored.
     */
    public final void remove(NetOperation op) {
        Integer id = (Integer) operationToId.remove(op);
        if (id != null) {
            idToOperation.remove(id);
        }
    }

    /** Sends the request as field number type of the operation's body. */
    public final void send(NetOperation op, int type, byte[] request) {
        ProtoWriter body = ProtoWriter.create();
        body.writeRawBytesField(type, request);
        send(op, body.toByteArray());
    }

    /**
     * Sends the body for the service the operation is registered under; an operation that is not
     * registered sends nothing.
     */
    public final void send(NetOperation op, byte[] body) {
        Integer id = (Integer) operationToId.get(op);
        if (id != null) {
            ProtoWriter envelope = ProtoWriter.create();
            envelope.writeInt32Field(1, id.intValue());
            envelope.writeBytesField(2, body);
            // The envelope is built in full and sent in one write, so service id and body travel
            // together.
            transport.write(envelope.toByteArray());
        }
    }
}
