package unnamed;

/**
 * Told when a PressListener's target is tapped or its fire key is released.
 */
public interface ActivateListener {
	/**
	 * Called on each tap of the target or release of the fire key.
	 */
	void onActivate();
}
