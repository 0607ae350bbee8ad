/* Stand-in for the outside filesystem client's ParmsComponentCustomAttributes: request for the custom attributes of a component. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsComponentCustomAttributes {
	public String repositoryUrl;
	public String componentUuid;
}
