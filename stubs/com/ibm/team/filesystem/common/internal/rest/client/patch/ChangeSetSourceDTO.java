/* Stand-in for the outside filesystem client's ChangeSetSourceDTO: the source of a port: a change set or a patch. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class ChangeSetSourceDTO {
	private String sourceId;
	private String sourceType;
	private String description;

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
