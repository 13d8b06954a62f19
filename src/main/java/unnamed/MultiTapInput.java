package unnamed;

/**
 * Multi-tap keypad entry: repeated presses of a key within a second cycle through its letters in
 * the current mode, and the character is committed when another key is pressed, the second runs
 * out or flush is called. Holding a key for a second gives its digit. Mode 5 types digits only.
 */
final class MultiTapInput {
	/**
	 * Indexed by mode 0 to 5; nextMode wraps after the last, and letters() relies on these
	 * positions for modes 1 to 4.
	 */
	static final String[] modeLabels = { "abc", "ABC", "\u0430\u0431\u0432", "\u0410\u0411\u0412", "#?!", "123" };

	/**
	 * Indexed by digit key; each string ends with that digit, so cycling also reaches it.
	 */
	private static final String[] latin = { " 0", ".,?!'\"-()@/:;1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	private static final String[] cyrillic = { " 0", ".,?!'\"-()@/:;1", "\u0430\u0431\u0432\u04332", "\u0434\u0435\u0451\u0436\u04373", "\u0438\u0439\u043a\u043b4",
			"\u043c\u043d\u043e\u043f5", "\u0440\u0441\u0442\u04436", "\u0444\u0445\u0446\u04477", "\u0448\u0449\u044a\u044b8", "\u044c\u044d\u044e\u044f9" };
	private static final String symbols = ".,?!'\"-()@/:;+&%*=<>$#_";
	private static final int TIMEOUT = 1000;

	private final ChangeListener owner;
	private int mode;
	/**
	 * -1 means no character is pending.
	 */
	private int pendingKey = -1;
	private int pendingIndex;
	private boolean keyDown;
	private int elapsed;

	MultiTapInput(ChangeListener owner) {
		this.owner = owner;
	}

	static boolean isDigit(int key) {
		return key >= '0' && key <= '9';
	}

	static boolean isPrintable(int key) {
		return isDigit(key) || key == '*';
	}

	final void setMode(int mode) {
		flush();
		this.mode = mode;
	}

	final int getMode() {
		return mode;
	}

	final void nextMode() {
		setMode((mode + 1) % modeLabels.length);
	}

	final String getModeLabel() {
		return modeLabels[mode];
	}

	final boolean isIdle() {
		return pendingKey < 0;
	}

	/**
	 * Commits the pending character, if any.
	 */
	final void flush() {
		if (pendingKey >= 0) {
			char ch = charFor(pendingKey, pendingIndex);
			pendingKey = -1;
			owner.onChange(ch, true);
		}
	}

	/**
	 * A press (down) types or cycles; a release ends the hold that would give the digit.
	 */
	final void handleKey(int key, boolean down) {
		if (!down) {
			keyDown = false;
			return;
		}
		if (mode == 5) {
			flush();
			if (isDigit(key))
				owner.onChange(key, true);
			return;
		}
		if (pendingKey == key) {
			// Wraps around, e.g. key '2' in mode 0 gives a, b, c, 2, then a again.
			pendingIndex = (pendingIndex + 1) % letters(key).length();
		} else {
			flush();
			pendingKey = key;
			pendingIndex = 0;
		}
		keyDown = true;
		// Each press restarts the one-second window.
		elapsed = 0;
		// Shown as uncommitted (false) until flush, another key or the timeout commits it.
		owner.onChange(charFor(key, pendingIndex), false);
	}

	final void tick(int ms) {
		if (pendingKey < 0)
			return;
		elapsed += ms;
		if (elapsed < TIMEOUT)
			return;
		// A key still held after TIMEOUT gives its digit; the pending letter is dropped, not
		// committed.
		if (keyDown && isDigit(pendingKey)) {
			int digit = pendingKey;
			pendingKey = -1;
			owner.onChange(digit, true);
		} else {
			flush();
		}
		keyDown = false;
	}



	private String letters(int key) {
		if (key == '*' || mode == 4)
			return symbols;
		// Expects a digit key here, since '*' returned above.
		String s = (mode == 2 || mode == 3 ? cyrillic : latin)[key - '0'];
		// Modes 1 and 3 are the upper-case forms of 0 and 2; toUpperCase leaves digits and symbols
		// as they are.
		return mode == 1 || mode == 3 ? s.toUpperCase() : s;
	}

	private char charFor(int key, int index) {
		return letters(key).charAt(index);
	}
}
