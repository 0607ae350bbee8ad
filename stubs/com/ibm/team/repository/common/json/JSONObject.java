/* Stand-in for the outside repository's JSON object: an insertion-ordered map whose toString() is
 * JSON text (indented, one member per line). */
package com.ibm.team.repository.common.json;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	/** Returns this object as indented JSON text. */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		JSONText.write(this, buf, 0);
		return buf.toString();
	}
}
