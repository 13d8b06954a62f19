package unnamed;

/**
 * Connection listener interface.
 * Handles connection success, error, and close events.
 */
public interface ConnectionListener {
	/**
	 * Callback method for successful connection.
	 * Called when connection is successfully established.
	 */
	void onSuccess();
	
	/**
	 * Callback method for connection error.
	 * Called when connection fails with the specified error code.
	 * @param errorCode the error code
	 */
	void onError(int errorCode);
	
	/**
	 * Callback method for connection close.
	 * Called when connection is closed.
	 */
	void onClose();}
