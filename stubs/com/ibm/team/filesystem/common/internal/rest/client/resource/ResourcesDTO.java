/* Stand-in for the outside filesystem client's ResourcesDTO: the properties of several local resources. */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import java.util.ArrayList;
import java.util.List;

public class ResourcesDTO {
	private final List<ResourcePropertiesDTO> resourceProperties = new ArrayList<>();

	public List<ResourcePropertiesDTO> getResourceProperties() {
		return resourceProperties;
	}
}
