/* Stand-in for the outside filesystem client's ParmsChangeSetCustomAttributes: request for the custom attributes of a change set (the field name keeps the outside spelling the project uses). */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsChangeSetCustomAttributes {
	public String repositoryUrl;
	public String chnageSetUUID;
}
