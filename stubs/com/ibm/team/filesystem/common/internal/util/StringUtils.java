/* Stand-in for the outside filesystem library's small string helpers. */
package com.ibm.team.filesystem.common.internal.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

	private StringUtils() {
	}

	/** True for null or the empty string. */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Splits s at every occurrence of the delimiter text and returns the non-empty pieces in order,
	 * as a new mutable list. For example "/a//b/" split at "/" gives [a, b]. A null or empty s
	 * gives an empty list; a null or empty delimiter gives [s].
	 */
	public static List<String> split(String s, String delimiter) {
		List<String> result = new ArrayList<String>();
		if (isEmpty(s)) {
			return result;
		}
		if (isEmpty(delimiter)) {
			result.add(s);
			return result;
		}
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(delimiter, start);
			if (end < 0) {
				end = s.length();
			}
			if (end > start) {
				result.add(s.substring(start, end));
			}
			start = end + delimiter.length();
		}
		return result;
	}
}
