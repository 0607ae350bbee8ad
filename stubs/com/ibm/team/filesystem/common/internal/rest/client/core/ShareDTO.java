/* Stand-in for the outside filesystem client's ShareDTO: a share (loaded root) in a sandbox. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

public class ShareDTO {
	private String sandboxPath;
	private PathDTO path;
	private String contextItemId;
	private String contextName;
	private String componentItemId;
	private String componentName;
	private String repositoryId;

	public String getSandboxPath() {
		return sandboxPath;
	}

	public PathDTO getPath() {
		return path;
	}

	public String getContextItemId() {
		return contextItemId;
	}

	public String getContextName() {
		return contextName;
	}

	public String getComponentItemId() {
		return componentItemId;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getRepositoryId() {
		return repositoryId;
	}
}
