/* Stand-in for the outside filesystem client's BaselineCustomAttributesDTO: the custom attributes of a baseline or snapshot. */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import java.util.HashMap;
import java.util.Map;

public class BaselineCustomAttributesDTO {
	private final Map<String, String> customAttributes = new HashMap<>();

	public Map<String, String> getCustomAttributes() {
		return customAttributes;
	}
}
