/* Stand-in for the outside filesystem client's PropertyChangeDetailDTO: a property change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class PropertyChangeDetailDTO extends ChangeDetailDTO {
	private String propertyName;
	private String beforeValue;
	private String afterValue;
	private String type;

	public String getPropertyName() {
		return propertyName;
	}

	public String getBeforeValue() {
		return beforeValue;
	}

	public String getAfterValue() {
		return afterValue;
	}

	public String getType() {
		return type;
	}
}
