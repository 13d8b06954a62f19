/*
 * Mutable start/end pair with package-visible fields, returned by Tokenizer.trimmedRange.
 */
package unnamed;

public final class Range {
	int start, end;
	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
