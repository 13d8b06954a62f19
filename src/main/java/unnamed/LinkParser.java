package unnamed;

import java.util.Vector;

/**
 * Parses URLs and finds links in plain text.
 */
public final class LinkParser {
	/**
	 * Known URL prefixes for link detection.
	 */
	private static final String[] URL_PREFIXES = {
		"http://",        // Standard HTTP
		"https://",       // Secure HTTP
		"wap.",           // WAP services
		"www."            // Web services without protocol
	};
	
	/**
	 * Common domain suffixes for URL detection.
	 */
	private static final String[] DOMAIN_SUFFIXES = {
		".com",
		".ru",
		".net",
		".info"
	};
	
	/**
	 * Characters that terminate URLs.
	 */
	private static final char[] WHITESPACE_CHARS = {
		' ',              // Space character
		'\n',             // Line feed
		'"',              // Quote character
		'\t'              // Tab character
	};
	
	/**
	 * Equals sign character for attribute parsing.
	 */
	private static char[] EQUALS_CHARS = {
		'='               // Equals sign
	};



	/**
	 * Extracts the next URL from the specified text.
	 * @param text text to search for URL
	 * @return extracted URL or null if none found
	 */
	private static String extractUrl(final String text) {
		int start = -1;
		int end = -1;

		// Prefixes are tried in array order and the first one found anywhere wins, even if a later
		// prefix occurs earlier in the text.
		for (int i = 0; start < 0 && i < URL_PREFIXES.length; i++) {
			start = text.indexOf(URL_PREFIXES[i]);
		}

		// With no prefix, a bare domain suffix such as ".com" anchors the URL and its start is
		// found by scanning back to the nearest terminator.
		if (start < 0) {
			for (int i = 0; end < 0 && i < DOMAIN_SUFFIXES.length; i++) {
				end = text.indexOf(DOMAIN_SUFFIXES[i]);
			}

			if (end >= 0) {
				for (int i = end - 1; i >= 0; i--) {
					char ch = text.charAt(i);
					boolean isWhitespace = false;
					for (int j = 0; j < WHITESPACE_CHARS.length; j++) {
						if (ch == WHITESPACE_CHARS[j]) {
							isWhitespace = true;
							break;
						}
					}
					
					if (isWhitespace) {
						start = i;
						break;
					}
				}
				// Moves past the terminator; if none was found start stays -1 and becomes 0, so
				// the URL begins at the text start.
				start++;
			}
		}

		if (start >= 0) {
			// For a suffix match the end scan starts at the suffix, not at start, so the
			// terminator found earlier cannot end the URL. Example: "see x.com now" gives start 4,
			// end 5 scan from 5 and stops at 9, yielding "x.com".
			int searchPos = Math.max(start, end);
			int textLen = text.length();
			
			end = -1;
			for (int i = searchPos; i < textLen; i++) {
				char ch = text.charAt(i);
				boolean isWhitespace = false;
				for (int j = 0; j < WHITESPACE_CHARS.length; j++) {
					if (ch == WHITESPACE_CHARS[j]) {
						isWhitespace = true;
						break;
					}
				}
				
				if (isWhitespace) {
					end = i;
					break;
				}
			}
			
			// A URL running to the end of the text ends at its length.
			if (end < 0) {
				end = text.length();
			}
		}

		// end is -1 here only when neither a prefix nor a suffix matched.
		return (start == -1 || end == -1) ? null : text.substring(start, end);
	}

	/**
	 * Normalizes HTML links to standard format.
	 * Converts various HTML link formats to consistent format.
	 * @param text text to normalize
	 * @return normalized text
	 */
	private static String normalizeLinks(final String text) {
		StringBuffer result = new StringBuffer();
		Tokenizer tok = new Tokenizer(text);
		int lastPos = 0;
		
		// Each '<' starts a candidate tag; text between tags is copied unchanged through lastPos.
		while (tok.advanceTo('<')) {
			int startPos = tok.pos;
			if (tok.advance()) {
				boolean found = false;
				String url = null;
				String label = null;

				// Parse <a href="URL">LABEL</a> format
				if (tok.matchToken("a", null)) {
					// Only the exact attribute order href="..." is accepted; any other form leaves
					// found false and the tag text is copied as is.
					if (!(found = ((tok.matchToken("href", EQUALS_CHARS) && tok.consumeChar('=') && tok.consumeChar('"'))))) {
						// Invalid format
					} else {
						int urlStart = tok.pos;
						if (!(found = tok.advanceTo('"'))) {
							// Closing quote not found
						} else {
							url = tok.text.substring(urlStart, tok.pos);
							if (!(found = tok.advance())) {
							} else {
								char ch;
								if ((ch = tok.nextChar()) == '/') {
									// Self-closing tag <a href="URL"/>
									found = (tok.nextChar() == '>');
								} else if (ch == '>') {
									// Tag with label <a href="URL">LABEL</a>
									int labelStart = tok.pos;
									if (!(found = tok.advanceTo('<'))) {
									} else {
										label = tok.text.substring(labelStart, tok.pos);
										// The closing tag must be "</a>" or "</A>" with nothing
										// between the characters.
										found = (tok.advance() && tok.nextChar() == '/' 
												&& (((ch = tok.nextChar()) == 'a') || (ch == 'A')) && tok.nextChar() == '>');
									}
								} else {
									found = false;
								}
							}
						}
					}
				}
				
				if (found) {
					// On a match the raw tag is replaced by a rebuilt tag in one of the two forms
					// parse() recognises.
					result.append(tok.text.substring(lastPos, startPos));
					
					if (label != null) {
						result.append("<a href=\"").append(url).append("\">").append(label).append("</a>");
					} else {
						result.append("<a href=\"").append(url).append("\"/>");
					}
				} else {
					// On a failed match the text consumed so far, including the '<', is copied
					// verbatim.
					result.append(tok.text.substring(lastPos, tok.pos));
				}
				
				lastPos = tok.pos;
			}
		}
		
		result.append(tok.text.substring(lastPos));
		return result.toString();
	}

	/**
	 * Checks if string starts with specified prefix at given position.
	 * @param text text to check
	 * @param prefix prefix to match
	 * @param position position to start checking
	 * @return true if text starts with prefix at position
	 */
	private static boolean startsWithAt(final String text, final String prefix, final int position) {
		return position >= 0
			&& position + prefix.length() <= text.length()
			&& text.substring(position, position + prefix.length()).equalsIgnoreCase(prefix);
	}

	/**
	 * Parses text and extracts URLs and labels.
	 * @param inputText text to parse
	 * @return vector of parsed components
	 */
	public static Vector parse(final String inputText) {
		Vector result = new Vector();
		String text = normalizeLinks(inputText);

		String url;
		while ((url = extractUrl(text)) != null) {
			UrlLabel urlLabel = new UrlLabel(url);

			// indexOf finds the first occurrence, which matches what extractUrl returned because
			// both scan from the start of the same text.
			int urlPos = text.indexOf(url);
			int endPos = urlPos + url.length();

			// Check if preceded by <a href="
			if (startsWithAt(text, "<a href=\"", urlPos - "<a href=\"".length())) {
				result.addElement(new MultiLineLabel(text.substring(0, urlPos - "<a href=\"".length())));
				
				if (startsWithAt(text, "\"/>", endPos)) {
					endPos += "\"/>".length();
				} else if (startsWithAt(text, "\">", endPos)) {
					// The label runs up to the next '<'; if there is none the label stays the URL
					// and the closing text is kept in the remaining text.
					int closePos = text.indexOf('<', endPos + "\">".length());
					
					if (closePos >= 0) {
						urlLabel.setLabel(text.substring(endPos + "\">".length(), closePos));
						if (startsWithAt(text, "</a>", closePos)) {
							endPos = closePos + "</a>".length();
						} else {
							// A '<' that does not start "</a>" is consumed as a single character.
							endPos = closePos + 1;
						}
					}
				}
			} else {
				result.addElement(new MultiLineLabel(text.substring(0, urlPos)));
			}

			result.addElement(urlLabel);
			// The loop ends because each pass removes at least the found URL from the text.
			text = text.substring(endPos);
		}

		// Whitespace-only trailing text produces no label.
		if (text.trim().length() > 0) {
			result.addElement(new MultiLineLabel(text));
		}

		return result;
	}
}
