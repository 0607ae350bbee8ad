/* Stand-in for the outside filesystem client's ParmsResourceProperties: request for the properties of local resources. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsResourceProperties {
	public boolean refresh;
	public String[] resourcePaths;

	public ParmsResourceProperties(boolean refresh, String[] resourcePaths) {
		this.refresh = refresh;
		this.resourcePaths = resourcePaths;
	}
}
