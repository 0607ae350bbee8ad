/* Stand-in for the outside repository's JSON array: a list of JSON values whose toString() is JSON
 * text (indented, one element per line). */
package com.ibm.team.repository.common.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
		super();
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}

	/** Returns this array as indented JSON text. */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		JSONText.write(this, buf, 0);
		return buf.toString();
	}
}
