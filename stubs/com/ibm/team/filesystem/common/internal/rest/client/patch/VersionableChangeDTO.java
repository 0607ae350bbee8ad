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

	public String getVersionableType() {
		return versionableType;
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

	public String getParentPathHint() {
		return parentPathHint;
	}

	public String getChangeType() {
		return changeType;
	}

	public String getKind() {
		return kind;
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
