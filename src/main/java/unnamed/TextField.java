/*
 * A single-line text editor drawn on a Graphics canvas. A MultiTapInput turns key presses into
 * characters that come back through onChange, and a caret, scroll offset and masked display buffer
 * are kept in step with the label. onClick, onPress and onRelease route keys to editing commands,
 * to input-mode switching or to the multi-tap cursor, but only between beginEdit and endEdit. The
 * chosen input mode is kept per constraints value in a static Hashtable and saved through
 * SettingsStore as numbered entries. While editing in any mode other than 32, a small popup cell
 * shows the current mode label.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class TextField extends LabelItem implements ClickListener, ChangeListener {

	private int constraints;
	/**
	 * Receives this field as its change listener; character keys go to it, and it reports
	 * characters back through onChange.
	 */
	private MultiTapInput cursor = new MultiTapInput(this);
	private int caretPos;
	private char padChar = ' ';
	private int scrollCounter = 0;
	private boolean selecting = false;
	private int maxLength = 0;
	/**
	 * Holds the text that is actually drawn: a copy of the label, or one '*' per character when
	 * the 0x10000 bit is set.
	 */
	private StringBuffer maskBuffer = new StringBuffer();
	private boolean editing = false;
	private int scrollOffset = 0;
	/**
	 * Maps an Integer constraints value to the Integer input mode last used with it; it is shared
	 * by all fields and loaded lazily by getKeyMap.
	 */
	private static Hashtable keyMap;
	private static int cellWidth = -1;
	private static int cellLabelWidth = -1;
	private static Rect popupRect = new Rect();
	private static SystemFont font = SystemFont.getSmallFont();
	private boolean pressing = false;
	
	private boolean insertMode = true;

	public TextField(String label) {
		super((byte) 0);
		// constraints is still 0 here, so the mode saved for constraints 0 is restored, or mode 0
		// if none is stored.
		saveKeyMode(loadKeyMode());
		setTransparent(false);
		setFillWidth(true);
		setAlign(2);
		theme = SystemFont.getMediumFont();
		setSize(theme.getMaxCharWidth(), theme.getMaxCharHeight());
		setLocalize( false);
		setLabel(label);
		requestRepaint();
		setBounds(1, 0, 1, 0);
	}

	/**
	 * The popup is refreshed before and after the change so that both the old and the new mode
	 * label are repainted. The map is written to storage only when the mode for these constraints
	 * actually changes.
	 */
	private void saveKeyMode(int keyMode) {
		refreshPopup();
		cursor.setMode(keyMode);
		Integer cons = new Integer(constraints);
		Integer currentMode = new Integer(keyMode);
		if (currentMode.equals(getKeyMap().get(cons)) == false) {
			getKeyMap().put(cons, currentMode);
			saveKeyMap();
		}
		refreshPopup();
	}

	private int loadKeyMode() {
		Integer mode = (Integer) getKeyMap().get(new Integer(constraints));
		if (mode != null) {
			return mode.intValue();
		}
		return 0;
	}

	public final int getMinWidth() {
		return this.theme.getMaxCharWidth() + getRight();
	}

	public final int getMinHeight() {
		return this.theme.getMaxCharHeight() + getBottom();
	}

	protected final void updateSize() {
		requestRepaint();
	}

	public final void setTheme(SystemFont s) {
		super.setTheme(s);
	}

	/**
	 * This keeps the content size fixed while the insets change, by adding the change in right and
	 * bottom insets to the preferred and fixed sizes. Example: a right inset going from 1 to 3
	 * widens each by 2.
	 */
	public final void setBounds(int l, int t, int w, int h) {
		int diffRight = getRight();
		int diffBottom = getBottom();
		super.setBounds(l, t, w, h);
		diffRight = getRight() - diffRight;
		diffBottom = getBottom() - diffBottom;
		setPrefWidth(getPrefWidth() + diffRight);
		setPrefHeight(getPrefHeight() + diffBottom);
		setFixedWidth(getWidth() + diffRight);
		setFixedHeight(getHeight() + diffBottom);
	}

	public final void setMaxLength(int max) {
		this.maxLength = max;
	}

	public final int getMaxLength() {
		return this.maxLength;
	}

	public final String getValue() {
		return label.trim();
	}

	/**
	 * Constraints 3 keeps digits only, so "1-2a3" becomes "123". A positive maxLength then
	 * truncates the value. maskBuffer can be null only if this runs before the field initializers,
	 * as during the superclass constructor. The caret is re-clamped because the text may now be
	 * shorter.
	 */
	public final void setLabel(String value) {
		if (constraints == 3) {
			StringBuffer n = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				char ch = value.charAt(i);
				if (ch >= '0' && ch <= '9') {
					n.append(ch);
				}
			}
			value = n.toString();
		}
		if (maxLength > 0 && value.length() > maxLength) {
			value = value.substring(0, maxLength);
		}
		if (maskBuffer != null) {
			if ((constraints & 0x10000) == 0x10000) {
				int count = value.length();
				maskBuffer.setLength(count);
				for (int i = 0; i < count; i++) {
					maskBuffer.setCharAt(i, '*');
				}
			} else {
				maskBuffer.setLength(0);
				maskBuffer.append(value);
			}
		}
		super.setLabel(value);
		moveCaret(this.caretPos);
	}

	public final void clear() {
		clearSelection();
		setLabel("");
	}

	/**
	 * The caret's pixel offset is the width of the masked text before it, counted only while
	 * editing, plus the width of the character under it while a multi-tap character is pending.
	 */
	private int getCaretX() {
		int x = caretPos != 0 && editing ? getTheme().getBufferRangeWidth(maskBuffer, 0,
				caretPos) : 0;
		if (!cursor.isIdle()) {
			x += getCaretCharWidth();
		}
		return x;
	}

	private int getCaretCharWidth() {
		char ch = maskBuffer.length() == 0 ? padChar : maskBuffer
				.charAt(caretPos);
		return getTheme().getCharWidth(ch);
	}

	public final int getCaretPos() {
		return this.caretPos;
	}

	/**
	 * With the 0x20 bit set the length is 0, so the caret stays at 0. Otherwise it is the label
	 * length, capped by a non-zero maxLength.
	 */
	private int getEffectiveLength() {
		if ((constraints & 0x20) == 0x20) {
			return 0;
		}
		int length = label.length();
		if (maxLength != 0) {
			length = Math.min(length, maxLength);
		}
		return length;
	}

	private boolean moveCaret(int offset) {
		int pos = GraphicsUtil.clampToZero(offset, getEffectiveLength());
		if (caretPos != pos) {
			caretPos = pos;
			requestRepaint();
			return true;
		}
		return false;
	}

	/**
	 * At or past the end, a space is inserted first, so moving right pads the text instead of
	 * stopping.
	 */
	public final void moveRight() {
		if (caretPos >= label.length()) {
			insertChar(caretPos, ' ');
		}
		moveCaret(caretPos + 1);
	}

	/**
	 * The caret steps back one place, and the label is then cut after the last non-space character
	 * at or after the new caret. Example: "ab  " with the caret at 4 moves the caret to 3 and
	 * becomes "ab ", so padding added by moveRight is removed again.
	 */
	private void moveWordLeft() {
		if (moveCaret(caretPos - 1)) {
			String s = label;
			int pos = caretPos;
			for (int i = s.length() - 1; i >= Math.max(0, caretPos - 1); i--) {
				if (s.charAt(i) != ' ') {
					pos = i + 1;
					break;
				}
			}
			if (pos >= 0 && pos <= s.length()) {
				s = s.substring(0, pos);
				setLabel(s);
			}
		}
	}

	public final void insertChar(int pos, char ch) {
		if (pos >= 0 && pos <= getEffectiveLength()) {
			StringBuffer buffer = new StringBuffer(label);
			buffer.insert(pos, ch);
			setLabel(buffer.toString());
		}
	}

	private boolean clearSelection() {
		if (!cursor.isIdle()) {
			cursor.flush();
			return true;
		}
		return false;
	}

	/**
	 * moveRight true removes the character before the caret and moves the caret back; false
	 * removes the character at the caret. Example: "abc" with the caret at 2 becomes "ac" with the
	 * caret at 1 when true, or "ab" with the caret at 2 when false.
	 */
	private void deleteChar(boolean moveRight) {
		clearSelection();
		String s = label;
		if (s.length() > 0) {
			int pos = caretPos;
			if (moveRight) {
				if (pos <= 0) {
					return;
				}
				pos--;
			}
			if (pos < 0 || pos >= s.length()) {
				return;
			}
			int sp=pos;
			s = new StringBuffer().append(s.substring(0, pos)).append(label.substring(pos + 1)).toString();
			setLabel(s);
			moveCaret(sp);
		}
	}

	/**
	 * Every call resets the blink counter, so tick waits a full interval before toggling again.
	 */
	private void setSelecting(boolean on) {
		if (selecting != on) {
			requestRepaint();
		}
		scrollCounter = 0;
		selecting = on;
	}

	private boolean isSelecting() {
		if (selecting && editing) {
			return true;
		}
		return false;
	}

	/**
	 * scrollOffset builds up the returned delta. While editing it moves only as far as
	 * ScrollContainer.clampOffset requires for the caret column and the visible width. When not
	 * editing the delta is -scrollOffset, so the result becomes 0.
	 */
	private int getScrollDelta() {
		int vw = getRect().width - getRight();
		int caretX = getCaretX();
		// while editing, scroll just enough to keep the caret visible
		int delta = editing ? ScrollContainer.clampOffset(GraphicsUtil.max(0, caretX), caretX + 1, scrollOffset, vw) : -scrollOffset;
		scrollOffset += delta;
		return scrollOffset;
	}

	/**
	 * Computed once, because cellWidth stays negative only until the first call. It is the tallest
	 * mode label's height plus 4, and cellLabelWidth is the widest label's width plus 4.
	 */
	public static int computeCellSize() {
		if (cellWidth < 0) {
			int cellLabelHeight = 0;
			cellLabelWidth = 0;
			for (int i = 0; i < MultiTapInput.modeLabels.length; i++) {
				if (cellLabelHeight < font
						.getStringHeight(MultiTapInput.modeLabels[i])) {
					cellLabelHeight = font
							.getStringHeight(MultiTapInput.modeLabels[i]);
				}
				if (cellLabelWidth < font
						.getStringWidth(MultiTapInput.modeLabels[i])) {
					cellLabelWidth = font
					.getStringWidth(MultiTapInput.modeLabels[i]);
				}
			}
			cellWidth = cellLabelHeight + 4;
			cellLabelWidth += 4;
		}
		return cellWidth;
	}

	private Rect getPopupRect() {
		String label = this.cursor.getModeLabel();
		int w = font.getStringWidth(label) + 4;
		int h = TextField.computeCellSize();
		// The popup is placed so that the widest mode label would end at x 216; its own width
		// follows the current label.
		int x = 216 - cellLabelWidth;
		popupRect.setBounds(x, 0, w , h );
		return popupRect;
	}

	private boolean isTextMode() {
		if(constraints != 32) return true;
		else return false;
	}

	/**
	 * The mode popup is drawn in screen coordinates by undoing the current translation first. The
	 * text is then drawn shifted left by the scroll offset, with a highlight on the pending
	 * multi-tap character and a 2-pixel caret bar during the visible phase of the blink.
	 */
	public final void paintContent(Graphics g) {
		if (!isVisible()) {
			return;
		}
		if (editing && isTextMode()) {
			int savedTX = g.getTranslateX();
			int savedTY = g.getTranslateY();
			GraphicsUtil.pushClip(g);
			try {
				g.translate(-savedTX, -savedTY);
				String cellLabel = this.cursor.getModeLabel();
				Rect rect = this.getPopupRect();
				GraphicsUtil.setClipTo(g, rect);
				int color = 0xc0c9cc;
				GraphicsUtil.drawOutline(g, rect, color);
				g.setColor(0xffffff);
				font.drawString(g, rect.getLeft() + 2, rect
						.getTop() + 2, 0, cellLabel);
				g.translate(savedTX, savedTY);
			} finally {
				GraphicsUtil.popClip(g);
			}
		}
		int vw = getRect().width - getRight();
		int vh = getRect().height - getBottom();
		int x0 = this.getScreenX();
		int y0 = this.getScreenY();
		int caretX = getCaretX();

		caretX += x0;

		int tx = -getScrollDelta();

		GraphicsUtil.pushClip(g);

		try {
			g.clipRect(x0, y0, vw, vh);

			g.translate(tx, 0);

			if (!cursor.isIdle()) {
				int caretCharWidth = getCaretCharWidth();
				GraphicsUtil.fillAlphaRect(g, caretX - caretCharWidth, y0,
						caretCharWidth, getTheme().getMaxCharHeight() - 1,
						0xff0000);
			}

			if (theme != null) {
				g.setColor(0xffffff);
				theme.drawBuffer(g, x0, y0, maskBuffer);
			}
			if (isSelecting()) {
				g.setColor(0xffffff);
				g.fillRect(caretX, y0, 2, getTheme().getMaxCharHeight() - 1);
			}

			g.translate(-tx, 0);
		} finally {
			GraphicsUtil.popClip(g);
		}
	}

	/**
	 * With maxLength 0 there is no limit. Example with maxLength 5: while a multi-tap character is
	 * pending, 5 characters are still accepted, but when idle only 4 or fewer allow another.
	 */
	private boolean canInsert() {
		if (maxLength == 0) {
			return true;
		}
		if (!cursor.isIdle()) {
			if (maskBuffer.length() <= maxLength) {
				return true;
			} else {
				return false;
			}
		}
		if (maskBuffer.length() < maxLength) {
			return true;
		}
		return false;
	}

	/**
	 * Constraint 32 takes no keys. Editing commands are tried first, then '#', then printable
	 * keys, and printable keys are consumed even when canInsert refuses them. For constraints 2
	 * and 3, only digit keys go to the cursor.
	 */
	public final boolean onClick(Component sender, int keyCode) {
		if (constraints == 32) return false;
		boolean handled = false;
		if (editing && !(handled = handleEditKey(keyCode))) {
			// '#' switches the input mode
			if (keyCode == 35) {
				// Fields with constraints 2 or 3 are always kept in mode 5. With constraints
				// exactly 0x10000, cycling to any mode above 1 falls back to mode 5.
				if (constraints==3 || constraints==2) {
					saveKeyMode(5);
				} else {
					refreshPopup();
					clearSelection();
					cursor.nextMode();
					saveKeyMode(cursor.getMode());
					if(constraints==0x10000 && loadKeyMode()>1){
						saveKeyMode(5);
					}
				}
				handled = true;
			}
		}
		if (editing && !handled) {
			if (MultiTapInput.isPrintable(keyCode)
					&& (constraints != 2 && constraints != 3 || MultiTapInput.isDigit(keyCode))) {
				if (canInsert()) {
					cursor.handleKey(keyCode, true);
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Key 2 moves left, and moves one extra step when a pending character was flushed. Key 5 moves
	 * right, unless a pending character was flushed instead. Keys -36 and -35 jump to the start or
	 * the end, and -35 also trims trailing spaces. Keys -127 and -8 delete at the caret and before
	 * it.
	 */
	private boolean handleEditKey(int keyCode) {
		if (constraints==32 || !editing) {
			return false;
		}
		boolean handled = true;
		switch (keyCode) {
		case 2:
			if (clearSelection()) {
				moveWordLeft();
			}
			moveWordLeft();
			break;
		case 5:
			if (!clearSelection()) {
				moveRight();
			}
			break;
		case -36:
			clearSelection();
			moveCaret(0);
			break;
		case -35:
			clearSelection();
			String s = label;
			for (int i = s.length() - 1; i >= 0; i--) {
				if (s.charAt(i) != ' ') {
					moveCaret(i + 1);
					setLabel(s.substring(0, i + 1));
					break;
				}
			}
			break;
		case -127:
			deleteChar(false);
			break;
		case -8:
			deleteChar(true);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	public final boolean onPress(Component sender, int keyCode) {
		return this.handleEditKey(keyCode);
	}

	/**
	 * Releases reach the cursor with false, whereas clicks pass true. Unlike onClick, this runs
	 * whether or not the field is editing.
	 */
	public final boolean onRelease(Component sender, int keyCode) {
		boolean handled = false;
		if (constraints==32)return handled;
		if (MultiTapInput.isPrintable(keyCode)) {
			if (canInsert()) {
				cursor.handleKey(keyCode, false);
			}
			handled = true;
		}
		return handled;
	}

	final boolean isEditing() {
		return this.editing;
	}

	/**
	 * The popup is refreshed before editing changes, while isTextMode still reflects the old
	 * state, so its area is redrawn on entry and on exit.
	 */
	private void setEditing(boolean on) {
		if (editing != on) {
			refreshPopup();
			editing = on;
		}
	}

	private void refreshPopup() {
		if(isTextMode()){
			FrameManager.addDirtyRegion(this.getPopupRect(), 0, 0);
			requestRepaint();
		}
	}

	/**
	 * Each session starts unscrolled, restores the saved mode for these constraints, and places
	 * the caret after the last character.
	 */
	final void beginEdit() {
		setLayoutPending(true);
		scrollOffset = 0;
		setEditing(true);
		saveKeyMode(loadKeyMode());
		setSelecting(true);
		moveCaret(label.length());
	}

	/**
	 * Event 9 is dispatched before editing is switched off, so it fires once per session, and
	 * repeated endEdit calls fire nothing.
	 */
	public final void endEdit() {
		setLayoutPending(false);
		clearSelection();
		setLabel(label.trim());
		setSelecting(false);
		if (editing) {
			dispatchEvent(9);
		}
		setEditing(false);
	}

	public final void onFocusGained() {
		/*Do nothing*/
	}

	public final void onFocusLost() {
		endEdit();
	}

	/**
	 * Once more than 500 ms have passed, selecting is toggled and the counter resets, which blinks
	 * the caret bar.
	 */
	protected final void tick(int msElapsed) {
		if (editing) {
			scrollCounter += msElapsed;
			if (scrollCounter > 500) {
				setSelecting(!isSelecting());
			}
		}
		cursor.tick(msElapsed);
	}

	/**
	 * The touch x is moved into text coordinates by adding the scroll offset. The matching
	 * character index is then found by summing character widths; a point past the text puts the
	 * caret at the end. Example: with 6-pixel characters, x 13 selects index 2.
	 */
	public final boolean hitTest(int x, int y) {
		this.pressing = contains(x, y);
		if (pressing) {
			FrameManager.vibrate2();
			x += this.getScrollDelta();
			x = this.toLocalX(x);
			SystemFont sysFont=getTheme();
			int pos = maskBuffer.length(), charPos = 0;
			for (int i = 0; i < maskBuffer.length(); i++) {
				int charWidth = sysFont.getCharWidth(maskBuffer.charAt(i));
				if (x >= charPos && x < charPos + charWidth) {
					pos = i;
					break;
				}
				charPos += charWidth;
			}
			moveCaret(pos);
			return true;
		}
		return false;
	}

	/**
	 * A drag that starts on a pressed field scrolls the text against the drag offset. The scroll
	 * is clamped by GraphicsUtil.clampToZero against the text width minus the visible width.
	 */
	public final boolean intersectsRegion(int regionLeft, int regionTop, int rX, int rY) {
		int leftEdge = regionLeft + rX;
		int topEdge = regionTop + rY;
		boolean intersectionPossible = ((contains(leftEdge, topEdge) == true) && pressing == true);
		if(intersectionPossible){
			FrameManager.setRefreshRequested();//So that it redraws, so we can get the label fixed on scroll
			int viewWidth = this.getRect().width - this.getRight();
			int stringWidth = this.getTheme().getStringWidth(this.label) - viewWidth;
			int scroll = -rX;
			this.scrollOffset = GraphicsUtil.clampToZero(this.scrollOffset + scroll, stringWidth);
		}
		return intersectionPossible;
	}

	/**
	 * The first character of a multi-tap sequence is inserted. While leftFocus stays false,
	 * insertMode is false, so the next character overwrites the same slot. When leftFocus is true
	 * the caret moves on and the next character is inserted.
	 */
	public final void onChange(int keyCode, boolean leftFocus) {
		char ch = (char)keyCode;
		int pos = this.caretPos;

		if (this.insertMode) {
			insertChar(pos, ch);
		} else if (pos >= 0 && pos < label.length()) {
			StringBuffer buffer = new StringBuffer(label);
			buffer.setCharAt(pos, ch);
			setLabel(buffer.toString());
		}

		insertMode = leftFocus;
		if (leftFocus) {
			moveRight();
		} else if (constraints == 0x10000) {
			maskBuffer.setCharAt(pos, ch);
		}
	}

	/**
	 * setLabel runs again so that the digit filter and the mask match the new constraints.
	 */
	public final void setConstraints(int constraints) {
		this.constraints = constraints;
		if (constraints==3 || constraints==2) {//Note this is for go to 123 directly
			saveKeyMode(5);
		}
		setLabel(label);
	}

	public final int getConstraints() {
		return this.constraints;
	}

	/**
	 * The field is assigned before loadKeyMap runs, because loadKeyMap writes into keyMap
	 * directly.
	 */
	private static Hashtable getKeyMap() {
		if (keyMap == null) {
			keyMap = new Hashtable();
			loadKeyMap();
		}
		return keyMap;
	}

	/**
	 * The stored count decides how many "KeyMapEntryKey"/"KeyMapEntryValue" pairs are asked for.
	 * Entries without a stored key are skipped.
	 */
	private static void loadKeyMap() {
		if (FrameManager.getPersistStorage() == null) {
			return;
		}
		/* We are going to load the Hashtable as an array of entries.
		 Need to save the number of entries up front so we know how many
		 to load when we get them all. The key name is "KeyMapNumEntries" */
		FrameManager.getPersistStorage();
		Integer entriesCount = (Integer) SettingsStore.get2("KeyMapNumEntries",
														   new Integer(0));
		FrameManager.getLogger().debug("entriesCount="+entriesCount);
		if (entriesCount != null) {
			Hashtable keysNvalues = new Hashtable();
			Integer dummy = new Integer(0); // just a dummy value
			for (int x = 0; x < entriesCount.intValue(); x++) {
				keysNvalues.put(new StringBuffer().append("KeyMapEntryKey").append(
					x).toString(), dummy);
				keysNvalues.put(new StringBuffer().append("KeyMapEntryValue").append(
					x).toString(), dummy);
			}
			FrameManager.getPersistStorage();
			SettingsStore.loadAll(keysNvalues);
			// go through and pull out the keys and values and save them 
			for (int x = 0; x < entriesCount.intValue(); x++) {
				Integer key = (Integer) keysNvalues.get(new StringBuffer().append("KeyMapEntryKey")
														.append(x).toString());
				if (key != null) {
					Integer value =(Integer)keysNvalues.get(new StringBuffer().append("KeyMapEntryValue")
															   .append(x).toString());
					keyMap.put(key, value);
				}
			}
		}
	}

	/**
	 * The count is stored with the pairs, numbered in enumeration order, so that loadKeyMap knows
	 * how many pairs to read back.
	 */
	private static void saveKeyMap() {
		if (FrameManager.getPersistStorage() == null) {
			return;
		}
		/* We are going to save the Hashtable as an array of entries.
		 Need to save the number of entries up front so we know how many
		 to load when we get them all. The key name is "KeyMapNumEntries" */
		Hashtable writeKeys = new Hashtable();
		Enumeration keys = getKeyMap().keys();
		writeKeys.put("KeyMapNumEntries", new Integer(getKeyMap().size()));
		int i = 0;
		while (keys.hasMoreElements()) {
			Integer singleKey = (Integer) keys.nextElement();
			Integer singleValue = (Integer) getKeyMap().get(singleKey);
			writeKeys.put(new StringBuffer().append("KeyMapEntryKey").append(
					i).toString(), singleKey);
			writeKeys.put(new StringBuffer().append("KeyMapEntryValue").append(
					i).toString(), singleValue);
			i++;
		}
		FrameManager.getPersistStorage();
		SettingsStore.saveAll(writeKeys);
	}

    static int getMaxLengthOf(TextField tf){
        return tf.maxLength;/* when mL is 0 itz like unlimited or max buf allows*/
    }
	

}
