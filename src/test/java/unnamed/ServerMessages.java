package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

/** Messages as the server sends them to a service, and listeners that record what the service calls. */
final class ServerMessages {
	/** A service body holding the message m as field number type. */
	static byte[] message(int type, ProtoWriter m) {
		// The message bytes go in as a length-delimited field numbered type; message(7, jm) puts
		// jm in field 7.
		ProtoWriter body = ProtoWriter.create();
		body.writeRawBytesField(type, m.toByteArray());
		return body.toByteArray();
	}

	/** A reply whose field 1 is a status with this code. */
	static ProtoWriter status(int code) {
		// The status is a nested message inside field 1 of the reply.
		ProtoWriter status = ProtoWriter.create();
		status.writeInt32Field(1, code);
		ProtoWriter m = ProtoWriter.create();
		m.writeRawBytesField(1, status.toByteArray());
		return m;
	}

	/** A listener of this interface that adds the name and the arguments of each call to calls. */
	static Object recorder(Class type, final Vector calls) {
		// Every call returns null, so a listener method with a primitive return type would throw
		// NullPointerException.
		return Proxy.newProxyInstance(ServerMessages.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				calls.addElement(m.getName());
				calls.addElement(args);
				return null;
			}
		});
	}
}
