/*
 * Static helpers for time formatting, clamping, powers of two, random five-character strings,
 * placeholder substitution, integer square roots and comparing dotted version strings.
 */
package unnamed;

import java.util.Random;

public final class Utils {
	private static final Random random = new Random();
	private static char[] alphabet;

	/**
	 * Half the absolute difference, rounded down: 7 and 2 give 2.
	 */
	public static int halfDifference(final int a, final int b) {
		return Math.abs(a - b) >> 1;
	}

	/**
	 * Joins only the non-zero parts: 3725000 ms is 3725 s, which gives "1h2m5s"; anything under
	 * one second gives "".
	 */
	public static String formatDuration(final long l) {
		long totalSeconds;
		long totalMinutes;
		final int hours = (int) ((totalMinutes = (totalSeconds = l / 1000L) / 60L) / 60L);
		final long seconds = totalSeconds - totalMinutes * 60L;
		final long minutes = totalMinutes - hours * 60;
		final StringBuffer stringbuffer;
		(stringbuffer = new StringBuffer(String.valueOf(hours == 0 ? ""
				: new StringBuffer().append(hours).append("h").toString()))).append(
				minutes == 0L ? "" : new StringBuffer().append(minutes).append("m")
						.toString()).append(
				seconds == 0L ? "" : new StringBuffer().append(seconds).append("s")
						.toString());
		return stringbuffer.toString();
	}

	/**
	 * Appends to the given buffer and returns its whole contents, including any earlier text.
	 * Hours appear only when non-zero: 65000 ms gives "01:05" and 3725000 ms gives "01:02:05".
	 */
	public static String formatClock(final long l, StringBuffer stringbuffer) {
		long totalSeconds;
		long minutes;
		final long hours = (minutes = (totalSeconds = l / 1000L) / 60L) / 60L;
		final long seconds = totalSeconds - minutes * 60L;
		minutes -= hours * 60L;
		if (hours > 0L) {
			if (hours < 10L) {
				stringbuffer.append(0);
			}
			stringbuffer.append(hours);
			stringbuffer.append(":");
		}
		if (minutes < 10L) {
			stringbuffer.append(0);
		}
		stringbuffer.append(minutes);
		stringbuffer.append(":");
		if (seconds < 10L) {
			stringbuffer.append(0);
		}
		stringbuffer.append(seconds);
		return stringbuffer.toString();
	}

	public static long clampTimeout(final long l) {
		// Caps the value at 300000; smaller and negative values pass through unchanged.
		return (l > 300000L ? 300000L : l);
	}

	/**
	 * Doubles once per step: 3 gives 8, zero or negative gives 1, 31 gives Integer.MIN_VALUE and
	 * larger values give 0.
	 */
	public static int powerOfTwo(int i) {
		int j;
		for (j = 1; i > 0; i--) {
			j <<= 1;
		}
		return j;
	}

	/**
	 * Each of the five characters is alphabet[random.nextInt(71)]; the digits appear twice in
	 * alphabet, so they come up more often than letters.
	 */
	public static String randomString() {
		final char[] ac = new char[5];
		for (int i = 0; i < ac.length; i++) {
			ac[i] = alphabet[random.nextInt(71)];
		}
		return new String(ac);
	}

	/**
	 * Localizes s, then replaces the first "%1%" with as[0], the first "%2%" with as[1] and so on;
	 * "%1% of %2%" with {"3", "5"} gives "3 of 5". Replacement runs in order, so inserted text
	 * holding a later marker is itself replaced.
	 */
	public static String format(final String s, final String[] as) {
		StringBuffer stringbuffer;
		(stringbuffer = new StringBuffer()).append(Localizer.format(s));
		for (int i = 0; i < as.length; i++) {
			final String s2 = new StringBuffer().append("%").append(i + 1)
					.append("%").toString();
			final int indexOf;
			if ((indexOf = stringbuffer.toString().indexOf(s2)) != -1) {
				stringbuffer.delete(indexOf, indexOf + s2.length());
				stringbuffer.insert(indexOf, as[i]);
			}
		}
		return stringbuffer.toString();
	}

	/**
	 * Floor square root; 10 goes 10, 5, 3, 3 and returns 3. Zero returns 0 and negatives throw.
	 */
	public static int isqrt(final int i) {
		if (i < 0) {
			throw new NumberFormatException();
		}
		int j = i;
		if (i != 0) {
			// Newton iteration until the estimate stops decreasing
			int k = i;
			do {
				j = k;
				k = (k + i / j) / 2;
			} while (j > k);
		}
		return j;
	}

	/**
	 * Returns the i-th dot-separated number: part 1 of "2.10.3" is 10. A missing part gives an
	 * empty substring, which parses to 0.
	 */
	private static int versionPart(final int i, final String s) {
		int j = 0;
		for (int n = 0; n < i; n++) {
			for (; j < s.length(); j++) {
				if (s.charAt(j) == '.') {
					j++;
					break;
				}
			}
		}
		final int k = j;
		for (; j < s.length() && s.charAt(j) != '.'; j++) {
		}
		int value = 0;
		try {
			value = Integer.parseInt(s.substring(k, j));
		} catch (final NumberFormatException e) {
			// a non-numeric part counts as 0
		}
		return value;
	}

	/**
	 * Compares only the first three parts: 1 if second is newer, -1 if first is newer, 0
	 * otherwise; "1.2" against "1.10" gives 1.
	 */
	public static int compareVersions(final String first, final String second) {
		final int diffs[] = { versionPart(0, second) - versionPart(0, first),
				versionPart(1, second) - versionPart(1, first),
				versionPart(2, second) - versionPart(2, first), };
		for (int i = 0; i < diffs.length; i++) {
			if (diffs[i] < 0) {
				return -1;
			}
			if (diffs[i] > 0) {
				return 1;
			}
		}
		return 0;
	}

	static {
		// Filled in the static initializer, so it is ready before randomString can be called.
		alphabet = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
				.toCharArray();
	}
}
