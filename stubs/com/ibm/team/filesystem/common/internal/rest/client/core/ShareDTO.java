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

	public void setSandboxPath(String sandboxPath) {
		this.sandboxPath = sandboxPath;
	}

	public PathDTO getPath() {
		return path;
	}

	public void setPath(PathDTO path) {
		this.path = path;
	}

	public String getContextItemId() {
		return contextItemId;
	}

	public void setContextItemId(String contextItemId) {
		this.contextItemId = contextItemId;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public String getComponentItemId() {
		return componentItemId;
	}

	public void setComponentItemId(String componentItemId) {
		this.componentItemId = componentItemId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}
}
