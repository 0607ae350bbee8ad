/* Stand-in for the outside filesystem client's BaselineHistoryEntryDTO: one entry of a component's baseline history in a workspace. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;

public class BaselineHistoryEntryDTO {
	private BaselineDTO baseline;
	private String deliveredByItemId;
	private long deliveryDate;

	public BaselineDTO getBaseline() {
		return baseline;
	}

	public void setBaseline(BaselineDTO baseline) {
		this.baseline = baseline;
	}

	public String getDeliveredByItemId() {
		return deliveredByItemId;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
}
