/*
 * Cursor scanner over a string with a public pos that its methods move forward. matchToken skips
 * blanks plus optional extra chars, reads up to the next space, tab or newline, and compares
 * ignoring case; the word is consumed even when it does not match. consumeChar and nextChar read
 * one non-blank char, with char 0 meaning end of text. trimmedRange and truncate are static and do
 * not touch the cursor.
 */
package unnamed;

public final class Tokenizer {
	public String text;
	public int pos = 0;
	public Tokenizer(String text) {
		if (text == null) {
			throw new IllegalStateException("I need a string to work with.");
		}
		this.text = text;
		pos = 0;
	}
	// skips whitespace and, if given, any of the extra characters
	private void skipSpaces(char[] skipChars) {
		while (pos < text.length()) {
			char ch = text.charAt(pos);
			if (ch == ' ' || ch == '\t' || ch == '\n') {
				pos++;
				continue;
			} else if (skipChars != null) {
				boolean found = false; // if found one of the characters
				for (int i = 0; i < skipChars.length; i++)
				{
					found |= ch == skipChars[i];
				}
				if (!found) {
					break;
				}
				pos++;
				continue;
			}
			break;
		}
	}
	/**
	 * Char 0 marks end of text, so a literal NUL in the text looks the same.
	 */
	private char peek() {
		if (pos < text.length()) {
			return text.charAt(pos);
		}
		return (char) 0;
	}
	/**
	 * pos stays unchanged when ch is absent, and stays put when ch is already at pos.
	 */
	public final boolean advanceTo(char ch) {
		int pp;
		if ((pp = text.indexOf(ch, pos)) != -1) {
			pos = pp;
		}
		return (pp != -1);
	}
	/**
	 * Lets pos reach text.length() but never go past it.
	 */
	public final boolean advance() {
		if (pos + 1 <= text.length()) {
			pos++;
			return true;
		}
		return false;
	}
	/**
	 * Example: "  GET /x" with token "get" skips 2 blanks, reads "GET", leaves pos at 5 and
	 * returns true. Only space, tab and newline end a word.
	 */
	public final boolean matchToken(String token, char[] skipChars) {
		boolean result;
		skipSpaces(skipChars);
		String token2 = null;
		char ch = peek();
		if (ch == (char) 0) {
			token2 = null;
		} else {
			int start = pos;
			pos++;
			while (pos < text.length()) {
				ch = text.charAt(pos);
				if (ch == ' ' || ch == '\t' || ch == '\n') {
					break;
				}
				pos++;
			}
			token2 = text.substring(start, pos);
		}
		result = (token2 != null) && (token2.equalsIgnoreCase(token));
		return result;
	}
	/**
	 * Advances even on a mismatch; at end of text it compares ch with char 0.
	 */
	public final boolean consumeChar(char ch) {
		skipSpaces(null);
		char nextChar = peek();
		advance();
		return nextChar == ch;
	}
	public final char nextChar() {
		skipSpaces(null);
		char nextChar = peek();
		advance();
		return nextChar;
	}
	/**
	 * With tabs false, start moves to the first char in [start, end) that is not a space or tab,
	 * e.g. ("  ab", 0, 4) gives (2, 4); an all-blank span keeps start. With tabs true, start is
	 * kept. end is never trimmed.
	 */
	static Range trimmedRange(String str, int start, int end, boolean tabs) {
		start:
		if (!tabs) {
			for (int i = start; i < end; i++) {
				char ch = str.charAt(i);
				if (ch == ' ' || ch == '\t') {
					continue;
				}
				start = i;
				break start;
			}
		}
		return new Range(start, end);
	}
	/**
	 * Text shorter than maxLength comes back unchanged; otherwise the result is exactly maxLength
	 * long, e.g. ("abcdefgh", 6) gives "abc...". maxLength below 4 throws only when truncation is
	 * needed.
	 */
	public static String truncate(String text, int maxLength) {
		if (text == null) {
			return null;
		} else if (text.length() < maxLength) {
			return text;
		} else if (maxLength < 4) {
			throw new IllegalArgumentException("Minimum required width is 4");
		} else {
			return new StringBuffer().append(text.substring(0, maxLength - 3)).append("...").toString();
		}
	}
}
