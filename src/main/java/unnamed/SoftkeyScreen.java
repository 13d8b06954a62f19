/*
 * A 240x320 fixed-layout panel with a title label and optional left and right softkey components.
 * Hardware codes -6 (left) and -7 (right) are forwarded to the matching softkey as key 8, and on
 * release the screen dispatches event 7 or 8. The busy flags suppress the type-1 child event the
 * softkey would raise during that forwarded release, so a key release dispatches its event only
 * once, while other activations still dispatch through onChildEvent.
 */
package unnamed;

public class SoftkeyScreen extends Panel implements ChildEventListener {
	LabelItem title;
	private Component rightSoftkey;
	Component leftSoftkey;
	private boolean leftBusy = false;
	private boolean rightBusy = false;
	public SoftkeyScreen() {
		enableFixedLayout();
		setSize(240, 320);
		title = new LabelItem((byte) 0);
		title.setAlign(33);
		title.setTheme(SystemFont.getBoldFont());
		title.foreground = 0xC0FFFF;
		addItem(title);
	}
	public void setLeftSoftkey(Component item) {
		replaceSoftkey(item, 36, leftSoftkey);
		leftSoftkey = item;
	}
	public void setRightSoftkey(Component item) {
		replaceSoftkey(item, 40, rightSoftkey);
		rightSoftkey = item;
	}
	/**
	 * Clears the old softkey's handler before removing it, so it no longer routes events here;
	 * callers pass align 36 for left and 40 for right.
	 */
	private void replaceSoftkey(Component item, int align, Component previous) {
		if (previous != null) {
			previous.setEventHandler(null);
			removeChild(previous);
		}
		if (item != null) {
			item.setAlign(align);
			item.setEventHandler(this);
			addItem(item);
		}
	}
	/**
	 * Either softkey code is reported handled even when no softkey is set.
	 */
	public boolean onKeyPressed(int keyCode) {
		boolean result = false;
		if (keyCode == -6) {
		  if (leftSoftkey != null) {
		    leftSoftkey.onKeyPressed(8);
			}
			result = true;
		} else if (keyCode == -7) {
		  if (rightSoftkey != null) {
			  rightSoftkey.onKeyPressed(8);
			}
			result = true;
		}
		return result;
	}
	public boolean onKeyReleased(int keyCode) {
		boolean result = false;
		if (keyCode == -6) {
		  if (leftSoftkey != null) {
		    leftBusy = true;
				leftSoftkey.onKeyReleased(8);
			  leftBusy = false;
				dispatchEvent(7);
			}
			result = true;
		} else if (keyCode == -7) {
		  if (rightSoftkey != null) {
		    rightBusy = true;
			  rightSoftkey.onKeyReleased(8);
			  rightBusy = false;
				dispatchEvent(8);
			}
			result = true;
		}
		return result;
	}
	/**
	 * Repeats of the softkey codes are reported handled but forwarded nowhere.
	 */
	public boolean onKeyRepeated(int keyCode) {
		boolean result = false;
		if (keyCode == -6) {
		  result = true;
		} else if (keyCode == -7) {
			result = true;
		}
		return result;
	}
	/**
	 * A type-1 event from a softkey dispatches here unless onKeyReleased is already forwarding to
	 * it.
	 */
	public final void onChildEvent(int type, Component wrapper, Component source) {
		if (type == 1) {
			if (source == leftSoftkey && !leftBusy) {
				dispatchEvent(7);
			} else if (source == rightSoftkey && !rightBusy) {
				dispatchEvent(8);
			}
		}
	}
	public String toString() {
		return "SoftkeyScreen id=" + getId();
	}
}
