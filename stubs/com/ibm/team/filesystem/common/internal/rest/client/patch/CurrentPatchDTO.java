/* Stand-in for the outside filesystem client's CurrentPatchDTO: the patch (port) currently being merged. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

import java.util.ArrayList;
import java.util.List;

public class CurrentPatchDTO {
	private String workspaceId;
	private String componentId;
	private String targetChangeSetId;
	private ChangeSetSourceDTO source;
	private final List<VersionableChangeDTO> changes = new ArrayList<>();

	public String getWorkspaceId() {
		return workspaceId;
	}

	public void setWorkspaceId(String workspaceId) {
		this.workspaceId = workspaceId;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getTargetChangeSetId() {
		return targetChangeSetId;
	}

	public void setTargetChangeSetId(String targetChangeSetId) {
		this.targetChangeSetId = targetChangeSetId;
	}

	public ChangeSetSourceDTO getSource() {
		return source;
	}

	public void setSource(ChangeSetSourceDTO source) {
		this.source = source;
	}

	public List<VersionableChangeDTO> getChanges() {
		return changes;
	}
}
