/* Stand-in for the outside filesystem client's ChangeSetCustomAttributesDTO: the custom attributes of a change set. */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import java.util.HashMap;
import java.util.Map;

public class ChangeSetCustomAttributesDTO {
	private final Map<String, String> customAttributes = new HashMap<>();

	public Map<String, String> getCustomAttributes() {
		return customAttributes;
	}
}
