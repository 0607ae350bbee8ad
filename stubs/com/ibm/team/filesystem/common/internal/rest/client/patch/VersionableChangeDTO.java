/* Stand-in for the outside filesystem client's VersionableChangeDTO: a versionable change of the current patch. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

import java.util.ArrayList;
import java.util.List;

public class VersionableChangeDTO {
	private String versionableItemId;
	private String versionableType;
	private String beforeStateId;
	private String afterStateId;
	private String name;
	private String parentPathHint;
	private String changeType;
	private String kind;
	private String configurationStateId;
	private String dependsOnId;
	private boolean resolved;
	private final List<String> incidentals = new ArrayList<>();
	private final List<String> childChanges = new ArrayList<>();
	private final List<ChangeDetailDTO> changeDetails = new ArrayList<>();

	public String getVersionableItemId() {
		return versionableItemId;
	}

	public void setVersionableItemId(String versionableItemId) {
		this.versionableItemId = versionableItemId;
	}

	public String getVersionableType() {
		return versionableType;
	}

	public void setVersionableType(String versionableType) {
		this.versionableType = versionableType;
	}

	public String getBeforeStateId() {
		return beforeStateId;
	}

	public String getAfterStateId() {
		return afterStateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentPathHint() {
		return parentPathHint;
	}

	public void setParentPathHint(String parentPathHint) {
		this.parentPathHint = parentPathHint;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getConfigurationStateId() {
		return configurationStateId;
	}

	public String getDependsOnId() {
		return dependsOnId;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public List<String> getIncidentals() {
		return incidentals;
	}

	public List<String> getChildChanges() {
		return childChanges;
	}

	public List<ChangeDetailDTO> getChangeDetails() {
		return changeDetails;
	}
}
