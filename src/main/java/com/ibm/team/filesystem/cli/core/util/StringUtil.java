package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.osgi.util.NLS;

public class StringUtil {

	public static final char PATH_SEPARATOR = '/';
	
	/**
	 * Smallest width, after the one-character reduction, that wrapAndIndent will actually wrap to.
	 */
	public static final int MIN_WRAP_LIMIT = 10;
	
	/**
	 * Strings fill the table row by row, so entry i goes to column i % numColumns. Each column is
	 * as wide as its longest entry. Left-aligned last columns stay unpadded to avoid trailing
	 * spaces. strings.length must be a multiple of alignment.length, or printing the last row
	 * reads past the array.
	 */
	public static void printTable(IndentingPrintStream out, PaddingInstruction[] alignment, CharSequence... strings) {
		int numColumns = alignment.length;
		CharSequence[] padded = new CharSequence[strings.length];
		int[] columnWidth = new int[numColumns];
		for (int i=0; i<strings.length; i++) {
			columnWidth[i%numColumns] = Math.max(columnWidth[i%numColumns], strings[i].length());
		}
		for (int i=0; i<strings.length; i++) {
			PaddingInstruction pi = alignment[i%numColumns];
			switch (pi) {
				case LEFT_WITH_SPACE : {
					if (i%numColumns==numColumns-1) {
						padded[i] = strings[i];
					} else {
						padded[i] = pad(strings[i], columnWidth[i%numColumns]);
					}
					break;
				}
				case RIGHT_WITH_SPACE : {
					padded[i] = padLeft(strings[i], columnWidth[i%numColumns], ' ');
					break;
				}
				case LEFT_WITH_ALTERNATING_DOTS : {
					if (i%numColumns==numColumns-1) {
						padded[i] = strings[i];
					} else {
						char padChar = ' ';
						// The fill is picked by the overall index, not by the column. With three
						// columns, index 1 uses dots, but index 4, the same column one row down,
						// uses spaces.
						if (i%2==1) {
							padChar = '.';
						}
						padded[i] = pad(strings[i], columnWidth[i%numColumns], padChar);
					}
					break;
				}
				default : {
					throw new IllegalArgumentException("Unknown alignment instruction: "+pi);
				}
			}
		}
		printTable(out, numColumns, false, padded);
	}
	
	/**
	 * With pad true, widths are computed as above and every column except the last is space-padded
	 * before printing. Each printed entry is followed by one space, the last one included.
	 */
	public static void printTable(IndentingPrintStream out, int numColumns, boolean pad, CharSequence... strings) {
		if (pad) {
			CharSequence[] padded = new CharSequence[strings.length];
			int[] columnWidth = new int[numColumns];
			for (int i=0; i<strings.length; i++) {
				columnWidth[i%numColumns] = Math.max(columnWidth[i%numColumns], strings[i].length());
			}
			for (int i=0; i<strings.length; i++) {
				if (i%numColumns==numColumns-1) {
					padded[i] = strings[i];
				} else {
					padded[i] = pad(strings[i], columnWidth[i%numColumns]);
				}
			}
			printTable(out, numColumns, false, padded);
		} else {
			for (int i=0; i<strings.length; i+=numColumns) {
				StringBuilder builder = new StringBuilder();
				for (int j=i; j<i+numColumns; j++) {
					builder.append(strings[j]);
					builder.append(' ');
				}
				out.println(builder.toString());
			}
		}
	}

	/**
	 * Return a new CharSequence with the same payload as str, but character appended to the length of width. 
	 * @param str What to pad
	 * @param width The required new length
	 * @return padded string
	 */
	public static CharSequence pad(CharSequence str, int width, char c) {
		// Input already at or beyond width is returned unchanged, never truncated.
		StringBuffer buf = new StringBuffer(str);
		for(int i=str.length(); i<width; i++) {
			buf.append(c);
		}
		return buf;
	}
	
	/**
	 * Return a new CharSequence with the same payload as str, but character pre-pended to the length of width.
	 * @param str What to pad
	 * @param width The required new length
	 * @return padded string
	 */
	public static CharSequence padLeft(CharSequence str, int width, char c) {
		StringBuffer buf = new StringBuffer();
		for(int i=str.length(); i<width; i++) {
			buf.append(c);
		}
		buf.append(str);
		return buf;
	}
	
	public static CharSequence pad(CharSequence str, int width) {
		return pad(str, width, ' ');
	}
	
	/**
	 * Each mapped character becomes escapeChar followed by its mapped value. The escape character
	 * itself is escaped only when the map contains it.
	 */
	public static String escape(String str, Map<Character, Character> toEscape, char escapeChar) {
		StringBuffer buf = new StringBuffer(str.length());
		for(char c : str.toCharArray()) {
			Character item = toEscape.get(c);
			if (item==null){ 
				buf.append(c);
			} else {
				buf.append(escapeChar);
				buf.append(item);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Inverts toEscape, so the map's values must be distinct or this throws. An escape before an
	 * unmapped character also throws. A trailing lone escapeChar is dropped.
	 */
	public static String unescape(String str, Map<Character, Character> toEscape, char escapeChar) {
		StringBuffer buf = new StringBuffer(str.length());
		Map<Character, Character> escaped = new HashMap<Character, Character>();
		for(Map.Entry<Character, Character> entry : toEscape.entrySet()) {
			if (escaped.containsKey(entry.getValue())) {
				throw new IllegalArgumentException(NLS.bind(Messages.StringUtil_0, entry.getValue()));
			}
			escaped.put(entry.getValue(), entry.getKey());
		}
		boolean isEscaped = false;
		for(char c : str.toCharArray()) {
			Character item = (Character)c;
			if(isEscaped) {
				if (!escaped.containsKey(item)) {
					throw new IllegalArgumentException(NLS.bind(Messages.StringUtil_1, item));
				}
				buf.append(escaped.get(item));
				isEscaped = false;
			} else if(c==escapeChar) {
				isEscaped = true;
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Only '/' is escapable, as itself, so "\/" is a literal slash inside a path segment.
	 */
	private final static Map<Character, Character> PATH_ESCAPE_MAPPING = new HashMap<Character, Character>();
	static {
		PATH_ESCAPE_MAPPING.put(PATH_SEPARATOR, PATH_SEPARATOR);
	}
	
	/**
	 * Empty segments are dropped. For example, "/a\/b//c" gives ["a/b", "c"].
	 */
	public static String[] splitEscapedPath(String str) {
		List<String> segments = splitEscaped(str, PATH_ESCAPE_MAPPING, PATH_SEPARATOR, '\\');
		Iterator<String> i = segments.iterator();
		while (i.hasNext()) {
			String segment = i.next();
			assert segment != null;
			if (segment.length()==0) {
				i.remove();
			}
		}
		return segments.toArray(new String[0]);
	}
	
	/**
	 * The escape and the character after it stay in the segment, so unescape decodes each segment
	 * and only an unescaped splitOn splits. The result always has at least one element.
	 */
	public static List<String> splitEscaped(String str, Map<Character, Character> toEscape, char splitOn, char escapeChar) {
		LinkedList<String> toReturn = new LinkedList<String>();
		StringBuffer accumulator = new StringBuffer(str.length());
		boolean isEscaped = false;
		for(char c : str.toCharArray()) {
			if(isEscaped) {
				accumulator.append(c);
				isEscaped=false;
			} else if(c==escapeChar) {
				isEscaped = true;
				accumulator.append(c);
			} else if(c==splitOn) {
				toReturn.add(unescape(accumulator.toString(), toEscape, escapeChar));
				accumulator = new StringBuffer(str.length());
			} else {
				accumulator.append(c);
			}
		}
		toReturn.add(unescape(accumulator.toString(), toEscape, escapeChar));
		return toReturn;
	}
	
	public static <T> CharSequence listToString(List<T> items) {
		StringBuffer buf = new StringBuffer();
		for (T item : items) {
			if (buf.length()>0) {
				buf.append(", ");
			}
			buf.append(item.toString());
		}
		return buf;
	}
	
	/**
	 * Concatenates <code>segments</code> into a single path, each segment preceded by '/'.<br />
	 * <code>createPathString(new String[] { "foo", "bar", "baz" })</code> would return "/foo/bar/baz". 
	 * 
	 * @param segments to join
	 * @return the path made of <code>segments</code>
	 */
	public static String createPathString(String[] segments) {
		// An empty array gives "", not "/".
		StringBuffer sb = new StringBuffer();
		for (String segment : segments) {
			sb.append(PATH_SEPARATOR);
			sb.append(segment);
		}
		return sb.toString();
	}
	
	/**
	 * Concatenates <code>segments</code> into a single path, each segment preceded by '/'.
	 * 
	 * @param segments to join
	 * @return the path made of <code>segments</code>
	 * @see #createPathString(String[])
	 */
	public static String createPathString(List<String> segments) {
		String[] path = segments.toArray(new String[segments.size()]);
		return createPathString(path);
	}
	
	public static String join(String glue, String[] pieces) {
		if (pieces.length == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		buf.append(pieces[0]);
		for (int i=1; i<pieces.length; i++) {
			buf.append(glue);
			buf.append(pieces[i]);
		}
		return buf.toString();
	}

	/**
	 * Determine from the basic arguments the effective working directory,
	 * given by <code>-d</code>/<code>--directory</code> or the current directory.
	 * 
	 * @param args
	 * @return the absolute path of the effective working directory
	 */
	public static String findEffectiveCwd(String[] args) {
		// A relative -d value resolves against user.dir. Canonicalising is best effort and falls
		// back to the absolute path.
		String path = StringUtil.getPathArgument(args, "-d", "--directory"); //$NON-NLS-1$  //$NON-NLS-2$
		File result;
		if (path == null) {
			result = new File(System.getProperty("user.dir")); //$NON-NLS-1$
		} else {
			result = new File(path);
			if (!result.isAbsolute()) {
				// make it relative to current working directory
				result = new File(System.getProperty("user.dir"), path); //$NON-NLS-1$
			}
		}
		
		try {
			result = result.getCanonicalFile();
		} catch (IOException e) {
			// ignore, best effort
		}
		
		return result.getAbsolutePath();		
	}

	/**
	 * Returns the value after the first exact match of either flag. It returns null when neither
	 * flag is present or the flag is the last argument, and "-d=x" is not recognised.
	 */
	public static String getPathArgument(String[] args, String shortName, String longName) {
		boolean returnNextValue = false;
		for (String arg : args) {
			if (returnNextValue) {
				return arg;
			}
			if (arg.equals(shortName) || arg.equals(longName)) {
				returnNextValue = true;
			}
		}
		return null;
	}

	public static String[] splitString(String str, String delim, int maxLength){
       // With maxLength 10, a 9-character string gives 1 and is returned whole, while 10
       // characters gives 2 and is tokenised. A maxLength of 0 throws ArithmeticException.
       int noOfLines = (str.length() / maxLength) + 1;
       List<String> strArr = new ArrayList<String>(noOfLines);
       if(noOfLines != 1){
    	   StringTokenizer token = new StringTokenizer(str,delim);
    	   StringBuffer line = new StringBuffer();
    	   String word = null;
    	   while(token.hasMoreTokens()){
    		   word = token.nextToken();
    		   // Words are packed greedily, and each word keeps a trailing delim.
    		   if(line.length() > 0 && (line.length() + word.length()) > maxLength){
    			   strArr.add(line.toString());
    			   line.delete(0, line.length());
    		   }
    		   line.append(word);
			   line.append(delim);
    	   }
    	   if(line.length() > 0){
    		   strArr.add(line.toString());
    	   }
       } else{
    	   strArr.add(str);
       }
       return strArr.toArray(new String[strArr.size()]);
	}
	
	/**
	 * Wrap a single line of text to <code>width</code>, indenting subsequent lines,
	 * after a a ' - ' separator.
	 * @param text The text to wrap
	 * @param width The max line width
	 * @return The wrapped text as a list of lines
	 */
	public static Collection<String> wrapAndIndent(String text, int width) {
		return wrapAndIndent(text, " - ", width); //$NON-NLS-1$
	}
	
	/**
	 * Wrap a single line of text to <code>width</code>.
	 * @param text The text to wrap
	 * @param allignmentText If this text (exactly) is found in the first line, that
	 *        length of whitespace will be prepended on the subsequent lines.
	 *        If null, the text is just wrapped.
	 * @param width The max line width, must be greater than {@link #MIN_WRAP_LIMIT} or you'll get back the text unchanged
	 * @return The wrapped text as a list of lines
	 */
	public static Collection<String> wrapAndIndent(final String text, String allignmentText, int width) {
		// wrap one character short of the given width
		width--;
	
		if (text == null || text.length() == 0) {
			return new ArrayList<String>();
		}
		
		if (allignmentText == null) {
			return wrap(text, width + 1);
		}
		
		// This check follows the decrement, so any width of 10 or less returns the text as a
		// single line.
		if (width < MIN_WRAP_LIMIT) {
			Collection<String> lines = new ArrayList<String>();
			lines.add(text);
			return lines;
		}

		Collection<String> lines = new ArrayList<String>();
		if (text.length() <= width) {
			lines.add(text);
			return lines;
		}
		int cursor = 0;
		// do the first wrap
		String line = getWrapLine(text, 0, width); 
		lines.add(line);
		cursor += line.length();
		// find the start of the message (the indentation location)
		int indent = text.indexOf(allignmentText);
		// adjust the location as per the string 
		if (indent != -1 && indent < width - allignmentText.length()) {
			// Indent only when the alignment text ends within the first line. For example, " - "
			// at index 5 with width 39 gives indent 8. With "" the match is at 0, so the indent
			// stays 0.
			indent += allignmentText.length();
		} else {
			indent = 0; // no indent
		}
		
		// construct the pad string 
		char[] padChars = new char[indent];
		Arrays.fill(padChars, ' ');
		
		String padString = new String(padChars);
		// subsequent lines will be padded
		while (cursor < text.length()) {
			// cursor advances by the untrimmed length, so trimming the leading break whitespace
			// skips no text.
			line = getWrapLine(text, cursor, width - indent);
			lines.add(padString + line.trim());
			cursor += line.length();
		}
		return lines;
	}
	
	/**
	 * Breaks at the last whitespace at or before start+maxLength, and that whitespace starts the
	 * next piece. With no whitespace the text is cut at maxLength. Callers keep maxLength at least
	 * 1, so every call consumes text and the wrap loop ends.
	 */
	private static String getWrapLine(final String text, final int start, final int maxLength) {
		int end = Math.min(text.length(), start+maxLength);
		if (end < text.length()) {
			while (!Character.isWhitespace(text.charAt(end)) && end > start) {
				end--;
			}
		} 
		if (end == start) {
			end = Math.min(text.length(), start+maxLength);
		} else {
			end = Math.min(end, text.length());
		}
		String substring = text.substring(start, end);
		return substring;
	}
	
	/**
	 * Wrap a long line. 
	 * @see #wrapAndIndent(String, String, int)
	 */
	public static Collection<String> wrap(final String text, final int width) {
		return wrapAndIndent(text, "", width); //$NON-NLS-1$
	}
	
	public enum PaddingInstruction {
		LEFT_WITH_SPACE,
		RIGHT_WITH_SPACE,
		LEFT_WITH_ALTERNATING_DOTS,
	}
					
}
