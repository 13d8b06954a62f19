/*
 * Registers itself on the target for both key and pointer input and keeps a separate down flag for
 * each path, so an activation needs a press and its matching release. Disabling clears both flags,
 * so a press begun before setEnabled(false) cannot complete afterwards.
 */
package unnamed;

/**
 * Turns a pointer press and release inside the target, or (when reportKeys is set) a press and
 * release of the fire key on it, into one onActivate call. Nothing is reported while disabled.
 */
final class PressListener implements ClickListener, ItemEventListener {
	private final Component target;
	private final ActivateListener listener;
	boolean reportKeys;
	private boolean enabled = true;
	private boolean keyDown;
	private boolean pointerDown;

	PressListener(Component target, ActivateListener listener, boolean reportKeys) {
		this.target = target;
		this.listener = listener;
		this.reportKeys = reportKeys;
		target.addInputListener(this);
		target.addPointerListener(this);
		target.setHitTestable(true);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			keyDown = false;
			pointerDown = false;
		}
	}

	public final boolean onClick(Component item, int keyCode) {
		// Key code 8 is taken as the fire key; returning true consumes the press.
		if (enabled && reportKeys && keyCode == 8) {
			keyDown = true;
			return true;
		}
		return false;
	}

	public final boolean onRelease(Component item, int keyCode) {
		// keyDown can only have been set while enabled, and disabling clears it, so a release
		// after disabling does nothing.
		if (keyDown && keyCode == 8) {
			keyDown = false;
			listener.onActivate();
			return true;
		}
		return false;
	}

	public final boolean onPress(Component item, int keyCode) {
		return false;
	}

	public final void onItemSelected(Component item, int x, int y, boolean pressed) {
		if (enabled && pressed && item == target && item.contains(x, y)) {
			pointerDown = true;
		}
	}

	public final void onItemPressed(Component item, int x, int y) {
		if (item != target) {
			return;
		}
		// Releasing outside the target cancels the press, and pointerDown is cleared either way,
		// so each press activates at most once.
		if (enabled && pointerDown && item.contains(x, y)) {
			listener.onActivate();
		}
		pointerDown = false;
	}

	public final void onItemDragged(Component item, int x, int y, int state) {
	}

	/**
	 * A focus change cancels any pointer press in progress.
	 */
	public final void onItemFocused(Component item) {
		pointerDown = false;
	}
}
