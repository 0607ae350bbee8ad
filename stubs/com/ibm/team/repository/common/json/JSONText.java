/* Stand-in helper for the outside repository's JSON values: writes JSON text for JSONObject/JSONArray. */
package com.ibm.team.repository.common.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class JSONText {

	private static final int INDENT = 4;

	private JSONText() {
	}

	/**
	 * Appends the JSON text of a value. Maps become objects, collections and arrays become arrays,
	 * numbers (NaN and infinity as null) and booleans are written as is, null as null, and any
	 * other value as the JSON string of its toString().
	 */
	static void write(Object value, StringBuilder buf, int level) {
		if (value == null) {
			buf.append("null"); //$NON-NLS-1$
		} else if (value instanceof Map) {
			writeMap((Map<?, ?>) value, buf, level);
		} else if (value instanceof Collection) {
			writeElements(((Collection<?>) value).iterator(), buf, level);
		} else if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			Object[] elements = new Object[length];
			for (int i = 0; i < length; i++) {
				elements[i] = Array.get(value, i);
			}
			writeElements(java.util.Arrays.asList(elements).iterator(), buf, level);
		} else if (value instanceof Number) {
			writeNumber((Number) value, buf);
		} else if (value instanceof Boolean) {
			buf.append(value.toString());
		} else {
			writeString(value.toString(), buf);
		}
	}

	private static void writeMap(Map<?, ?> map, StringBuilder buf, int level) {
		if (map.isEmpty()) {
			buf.append("{}"); //$NON-NLS-1$
			return;
		}
		buf.append('{').append('\n');
		boolean first = true;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (!first) {
				buf.append(',').append('\n');
			}
			first = false;
			indent(buf, level + 1);
			writeString(String.valueOf(entry.getKey()), buf);
			buf.append(": "); //$NON-NLS-1$
			write(entry.getValue(), buf, level + 1);
		}
		buf.append('\n');
		indent(buf, level);
		buf.append('}');
	}

	private static void writeElements(Iterator<?> it, StringBuilder buf, int level) {
		if (!it.hasNext()) {
			buf.append("[]"); //$NON-NLS-1$
			return;
		}
		buf.append('[').append('\n');
		boolean first = true;
		while (it.hasNext()) {
			if (!first) {
				buf.append(',').append('\n');
			}
			first = false;
			indent(buf, level + 1);
			write(it.next(), buf, level + 1);
		}
		buf.append('\n');
		indent(buf, level);
		buf.append(']');
	}

	private static void writeNumber(Number value, StringBuilder buf) {
		if ((value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
				|| (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()))) {
			buf.append("null"); //$NON-NLS-1$
		} else {
			buf.append(value.toString());
		}
	}

	private static void writeString(String s, StringBuilder buf) {
		buf.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				buf.append("\\\""); //$NON-NLS-1$
				break;
			case '\\':
				buf.append("\\\\"); //$NON-NLS-1$
				break;
			case '/':
				buf.append("\\/"); //$NON-NLS-1$
				break;
			case '\b':
				buf.append("\\b"); //$NON-NLS-1$
				break;
			case '\f':
				buf.append("\\f"); //$NON-NLS-1$
				break;
			case '\n':
				buf.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				buf.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				buf.append("\\t"); //$NON-NLS-1$
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					buf.append(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
				} else {
					buf.append(c);
				}
			}
		}
		buf.append('"');
	}

	private static void indent(StringBuilder buf, int level) {
		for (int i = 0; i < level * INDENT; i++) {
			buf.append(' ');
		}
	}
}
