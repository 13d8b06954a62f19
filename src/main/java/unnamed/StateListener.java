package unnamed;

/**
 * State listener interface for start, stop and pause events.
 */
public interface StateListener {
	/**
	 * Called on start.
	 */
	void onStart();
	
	/**
	 * Called on stop.
	 */
	void onStop();
	
	/**
	 * Called on pause.
	 */
	void onPause();
}
