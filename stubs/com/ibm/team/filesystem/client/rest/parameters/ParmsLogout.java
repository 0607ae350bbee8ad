/* Stand-in for the outside filesystem client's ParmsLogout: request that logs out of a repository. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsLogout {
	public String repositoryUrl;
}
