/* Stand-in for the outside filesystem library's wildcard matcher: '*' matches any run of characters
 * (also none) and '?' matches exactly one character; the whole text must match. */
package com.ibm.team.filesystem.common.internal.util;

public class StringMatcher {

	private final String pattern;
	private final boolean ignoreCase;
	private final boolean ignoreWildCards;

	/**
	 * @param pattern the pattern to match against, not null
	 * @param ignoreCase compare characters without regard to case
	 * @param ignoreWildCards treat '*' and '?' as plain characters (the text must equal the pattern)
	 */
	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		if (pattern == null) {
			throw new IllegalArgumentException("pattern must not be null"); //$NON-NLS-1$
		}
		this.pattern = pattern;
		this.ignoreCase = ignoreCase;
		this.ignoreWildCards = ignoreWildCards;
	}

	/** True if the whole text matches the pattern; false for null text. */
	public boolean match(String text) {
		if (text == null) {
			return false;
		}
		if (ignoreWildCards) {
			return ignoreCase ? pattern.equalsIgnoreCase(text) : pattern.equals(text);
		}
		// Greedy match with backtracking to the last '*'.
		int p = 0;
		int t = 0;
		int starP = -1;
		int starT = -1;
		while (t < text.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '*') {
				starP = p++;
				starT = t;
			} else if (p < pattern.length() && (pattern.charAt(p) == '?' || same(pattern.charAt(p), text.charAt(t)))) {
				p++;
				t++;
			} else if (starP >= 0) {
				p = starP + 1;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}

	private boolean same(char a, char b) {
		if (a == b) {
			return true;
		}
		return ignoreCase && (Character.toLowerCase(a) == Character.toLowerCase(b)
				|| Character.toUpperCase(a) == Character.toUpperCase(b));
	}
}
