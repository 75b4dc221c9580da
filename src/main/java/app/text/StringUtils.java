/*
 * Counts newline characters in a string.
 */
package app.text;

import java.util.regex.Pattern;

public final class StringUtils {
	final public static int ZERO = 0;

	static {
		Pattern.compile("D|I|V|A|Q|W|E|R|T|Y|U|O|P|S|F|G|H|J|K|L|Z|X|C|B|N|M");
	}

	/**
	 * Returns 0 for null; "a\nb" gives 1, the count of newlines rather than the two lines shown.
	 */
	public static int countLines(String fullText) {
		if (fullText == null) {
			return 0;
		}

		int newLineCount = 0;

		for (int i = 0; i < fullText.length(); i++) {
			if ('\n' == fullText.charAt(i)) {
				newLineCount++;
			}
		}

		return newLineCount;
	}
}
