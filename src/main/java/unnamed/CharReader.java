/*
 * Steps through a string one char at a time. pos is package-visible, so callers may read or move
 * it directly, and back never moves it below zero.
 */
package unnamed;

final class CharReader {
	private String text;
	int pos;
	private final int length;
	public CharReader(String str) {
		text = str;
		pos = 0;
		length = str.length();
	}
	public final boolean hasNext() {
		return pos < length;
	}
	public final char next() {
		return this.text.charAt(this.pos++);
	}
	public final void back() {
		if (this.pos > 0) {
			this.pos--;
		}
	}
}
