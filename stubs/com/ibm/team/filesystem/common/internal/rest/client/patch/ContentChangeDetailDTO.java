/* Stand-in for the outside filesystem client's ContentChangeDetailDTO: a content change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class ContentChangeDetailDTO extends ChangeDetailDTO {
	private String beforeContentHash;
	private String afterContentHash;

	public String getBeforeContentHash() {
		return beforeContentHash;
	}

	public String getAfterContentHash() {
		return afterContentHash;
	}
}
