package unnamed;

/**
 * A component that displays a URL as underlined multi-line text.
 * When pressed, opens the URL.
 */
public final class UrlLabel extends MultiLineLabel {
	/**
	 * The URL stored in this label.
	 */
	String url;

	/**
		 * Flag indicating whether the label content has changed.
		 */
		boolean labelChanged = false;

	/**
	 * Flag indicating whether this label is currently active (pressed).
	 */
	private boolean pressed = false;

	/**
	 * Maximum displayed number of characters. 0 = unlimited.
	 */
	private int maxLength = 0;

	/**
	 * Flag indicating whether to automatically open URL when clicked.
	 */
	boolean openOnClick = true;

	/**
	 * Creates a URL label with the specified URL.
	 * @param url the URL to display and link to
	 */
	public UrlLabel(String url) {
		this.url = url;
		// super.setLabel is used so constructing does not set labelChanged.
		super.setLabel(url);
		setTheme(SystemFont.getUnderlinedFont());
		// 255 as the foreground value.
		foreground = 255;
		setFillWidth(true);
	}

	/**
	 * Creates a copy of the specified URL label.
	 * @param source the UrlLabel to copy
	 */

	public UrlLabel(final UrlLabel source) {
		url = source.url;
		setMaxLength(source.maxLength);
		setTheme(source.getTheme());
		foreground = source.foreground;
		// The label is copied after maxLength is set so truncation applies to the copied text.
		super.setLabel(source.label);
		setFillWidth(source.isFillWidth());
	}

	/**
	 * Returns a debug string representation of this URL label.
	 * @return debug string
	 */
	public final String toString() {
		return "URLLabel: label=" + GraphicsUtil.quote(label) + " url=" + GraphicsUtil.quote(url);
	}

	/**
	 * Tests if the specified point hits this URL label for interaction.
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return true if the point hits this component
	 */
	public final boolean hitTest(final int x, final int y) {
		// hitTest records the press; onPointerPressed opens the URL only if the same point still
		// lies inside.
		pressed = contains(x, y);
		return (pressed || super.hitTest(x, y));
	}

	/**
	 * Handles cancel operation by clearing the pressed state.
	 */
	public final void onCancel() {
		pressed = false;
	}

	/**
	 * Handles pointer press events. If pressed in hit mode, opens the URL.
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return true if event was handled
	 */
	public final boolean onPointerPressed(final int x, final int y) {
		if (pressed && contains(x, y)) {
			if (openOnClick) {
				// onInit is reused as the open action; clearing openOnClick makes the press be
				// consumed without opening.
				onInit();
			}
			return true;
		}

		return super.onPointerPressed(x, y);
	}

	/**
	 * Sets the label text and marks that it has been changed.
	 * @param label the new label text
	 */
	public final void setLabel(final String label) {
		labelChanged = true;
		super.setLabel(label);
	}

	/**
	 * Sets the localized label text with optional length truncation.
	 * @param localizedLabel the localized label text
	 */
	protected final void setLocalizedLabel(final String localizedLabel) {
		// Truncation happens only when maxLength is positive and the text is longer than it.
		super.setLocalizedLabel((this.maxLength > 0 && localizedLabel.length() > this.maxLength)
				? Tokenizer.truncate(localizedLabel, this.maxLength)
				: localizedLabel);
	}

	/**
	 * Opens the URL.
	 */
	public final void onInit() {
		AppShell.showPlatformRequest(url, false);
	}

	/**
	 * Handles key press events. Returns true for key code 8.
	 * @param keyCode the key code
	 * @return true if event was handled
	 */
	public final boolean onKeyPressed(final int keyCode) {
		// Key code 8 is consumed on press so the release handler alone triggers opening.
		return (keyCode == 8) ? true : super.onKeyPressed(keyCode);
	}

	/**
	 * Handles key release events. On key code 8, opens the URL.
	 * @param keyCode the key code
	 * @return true if event was handled
	 */
	public final boolean onKeyReleased(final int keyCode) {
		if (keyCode == 8) {
			if (openOnClick) {
				onInit();
			}
			return true;
		}

		return super.onKeyReleased(keyCode);
	}

	/**
	 * Sets the maximum number of characters to display.
	 * @param length maximum length, 0 for unlimited
	 */
	public final void setMaxLength(final int length) {
		maxLength = length;
		// Reapplies the current label so the new length limit takes effect; this also marks the
		// label changed.
		setLabel(label);
	}
}
