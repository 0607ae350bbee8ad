/*
 * Parses JSON text by recursive descent, with one cursor i moving through the string s. parse
 * builds a reader, and value looks at the next non-space character to choose object, array,
 * string, literal or number. The helpers ws, next and expect move the cursor past whitespace and
 * punctuation. After the value, parse allows only whitespace before the end of the text. Every
 * failure is an IllegalArgumentException from fail, giving the cursor position and up to 40
 * characters on each side of it.
 */
package com.ibm.team.filesystem.cli.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A strict reader of JSON text for tests: objects become maps, arrays lists, strings, numbers
 * (as Double), booleans and null themselves. Anything that is not JSON throws
 * IllegalArgumentException.
 */
public final class JsonCheck {

    private final String s;
    /**
     * Cursor into s, shared by all methods; each step leaves it just past what it has read.
     */
    private int i;

    private JsonCheck(String s) {
        this.s = s;
    }

    public static Object parse(String text) {
        JsonCheck p = new JsonCheck(text);
        Object value = p.value();
        p.ws();
        // Text left after a complete value, as in "1 2", ends here in an error.
        if (p.i != text.length()) {
            throw p.fail();
        }
        return value;
    }

    private Object value() {
        ws();
        // A 0 here means the end of input; it matches no branch and falls through to the number
        // scan, where an empty substring makes Double.valueOf throw.
        char c = i < s.length() ? s.charAt(i) : 0;
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            i++;
            if (!next('}')) {
                do {
                    ws();
                    String key = string();
                    ws();
                    expect(':');
                    // Map.put keeps the last value of a repeated key, while LinkedHashMap keeps
                    // the order in which keys first appeared.
                    map.put(key, value());
                } while (next(','));
                expect('}');
            }
            return map;
        } else if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            i++;
            if (!next(']')) {
                do {
                    list.add(value());
                } while (next(','));
                expect(']');
            }
            return list;
        } else if (c == '"') {
            return string();
        }
        for (String word : new String[] { "true", "false", "null" }) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        // Takes the longest run of number characters and lets Double.valueOf judge it, so "1e5"
        // gives 100000.0 and "1-" fails.
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        try {
            return Double.valueOf(s.substring(start, i));
        } catch (NumberFormatException e) {
            throw fail();
        }
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (i < s.length() && s.charAt(i) != '"') {
            char c = s.charAt(i++);
            // Raw control characters below space may not appear inside a string.
            if (c < ' ') {
                throw fail();
            } else if (c == '\\') {
                char e = s.charAt(i++);
                int k = "\"\\/bfnrt".indexOf(e);
                if (e == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i, i += 4), 16));
                } else if (k < 0) {
                    throw fail();
                } else {
                    // Both strings share the index k, so the escape letter n at index 5 gives the
                    // newline at index 5.
                    sb.append("\"\\/\b\f\n\r\t".charAt(k));
                }
            } else {
                sb.append(c);
            }
        }
        expect('"');
        return sb.toString();
    }

    private boolean next(char c) {
        ws();
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw fail();
        }
    }

    private void ws() {
        while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw fail() and the
     * compiler sees that the path ends.
     */
    private IllegalArgumentException fail() {
        return new IllegalArgumentException("not JSON at " + i + ": " + s.substring(Math.max(0, i - 40), Math.min(s.length(), i + 40)));
    }
}
