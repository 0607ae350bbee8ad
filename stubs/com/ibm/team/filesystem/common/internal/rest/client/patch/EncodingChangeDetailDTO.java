/* Stand-in for the outside filesystem client's EncodingChangeDetailDTO: an encoding change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class EncodingChangeDetailDTO extends ChangeDetailDTO {
	private String beforeCharacterEncoding;
	private String afterCharacterEncoding;

	public String getBeforeCharacterEncoding() {
		return beforeCharacterEncoding;
	}

	public String getAfterCharacterEncoding() {
		return afterCharacterEncoding;
	}
}
