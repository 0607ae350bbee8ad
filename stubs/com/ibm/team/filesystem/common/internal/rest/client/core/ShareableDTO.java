/* Stand-in for the outside filesystem client's ShareableDTO: a shareable (file or folder) in a sandbox. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

public class ShareableDTO {
	private String sandboxPath;
	private PathDTO relativePath;

	public String getSandboxPath() {
		return sandboxPath;
	}

	public void setSandboxPath(String sandboxPath) {
		this.sandboxPath = sandboxPath;
	}

	public PathDTO getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(PathDTO relativePath) {
		this.relativePath = relativePath;
	}
}
