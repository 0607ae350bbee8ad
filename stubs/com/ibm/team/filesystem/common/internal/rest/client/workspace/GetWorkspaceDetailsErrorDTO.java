/* Stand-in for the outside filesystem client's GetWorkspaceDetailsErrorDTO: an error of a workspace details request. */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

public class GetWorkspaceDetailsErrorDTO {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
