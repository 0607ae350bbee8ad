/* Stand-in for the outside filesystem client's SandboxDTO: a registered sandbox and its shares. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.ArrayList;
import java.util.List;

public class SandboxDTO {
	private String sandboxPath;
	private final List<ShareDTO> allShares = new ArrayList<>();

	public String getSandboxPath() {
		return sandboxPath;
	}

	public void setSandboxPath(String sandboxPath) {
		this.sandboxPath = sandboxPath;
	}

	public List<ShareDTO> getAllShares() {
		return allShares;
	}
}
