/* Stand-in for the outside filesystem client's LineDelimiterChangeDetailDTO: a line delimiter change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class LineDelimiterChangeDetailDTO extends ChangeDetailDTO {
	private String beforeLineDelimiter;
	private String afterLineDelimiter;

	public String getBeforeLineDelimiter() {
		return beforeLineDelimiter;
	}

	public String getAfterLineDelimiter() {
		return afterLineDelimiter;
	}
}
