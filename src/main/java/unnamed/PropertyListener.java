package unnamed;

/**
 * Told when a session property changes; the key is one of the session's own literals.
 */
public interface PropertyListener {
	/**
	 * value is typed Object, so a listener casts it itself.
	 */
	void onPropertyChanged(String key, Object value);
}
