/*
 * Opens a read-write stream connection to a URL on its own thread and fills in the shared
 * NetConnection: streams, connected flag, a StreamTransport with ping and idle timings, and an
 * OperationMap built on that transport. The listener then gets onSuccess, or onError with a code
 * from 1 to 5 picked by exception type.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

/**
 * The connect thread for establishing a stream connection.
 * Handles connection establishment in a separate thread.
 */
public final class ConnectThread extends Thread {
	/**
	 * The connection instance.
	 */
	private final NetConnection connection;
	
	/**
	 * The connection URL.
	 */
	private final String connectionUrl;

	public ConnectThread(NetConnection connection, String url) {
		this.connection = connection;
		this.connectionUrl = url;
	}

	/**
	 * Main thread method for establishing connection.
	 * Attempts to create connection and notifies listener of result.
	 */
	public final void run() {
		String errorString = null;
		int error = 0;
		
		try {
			// Mode 3 is Connector.READ_WRITE, which is needed because both streams are opened
			// below.
			connection.streamConnection = (StreamConnection) Connector.open(this.connectionUrl, 3);
			
			connection.input = ((InputConnection) connection.streamConnection).openInputStream();
			connection.output = ((OutputConnection) connection.streamConnection).openOutputStream();
			connection.connected = true;
			// Every field is in place before onSuccess, so the listener sees a usable connection.
			connection.transport = new StreamTransport(connection, connection);
			connection.transport.pingInterval = 20000L;
			connection.transport.idleTimeout = 60000L;
			connection.dispatcher = new OperationMap(connection.transport);
			AppShell.getLog().info("Connection success");
			connection.listener.onSuccess();
			// Returning skips the failure handling after the catch blocks.
			return;
		} catch (ConnectionNotFoundException e) {
			errorString = e.toString();
			error = 1;
		} catch (IOException e) {
			errorString = e.toString();
			error = 2;
		} catch (IllegalArgumentException e) {
			errorString = e.toString();
			error = 3;
		} catch (SecurityException e) {
			errorString = e.toString();
			error = 4;
		} catch (Exception e) {
			e.printStackTrace();
			errorString = e.toString();
			error = 5;
		}

		// Reached on any failure, even one after the streams opened, so connected is reset here.
		connection.connected = false;
		AppShell.getLog().info("Connection error: " + errorString);
		connection.listener.onError(error);
	}
}
