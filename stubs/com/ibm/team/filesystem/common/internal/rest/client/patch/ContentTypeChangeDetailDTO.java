/* Stand-in for the outside filesystem client's ContentTypeChangeDetailDTO: a content type change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class ContentTypeChangeDetailDTO extends ChangeDetailDTO {
	private String beforeContentType;
	private String afterContentType;

	public String getBeforeContentType() {
		return beforeContentType;
	}

	public String getAfterContentType() {
		return afterContentType;
	}
}
