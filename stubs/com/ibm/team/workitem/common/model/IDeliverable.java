/* Stand-in for the outside work item component's deliverable (release) item. */
package com.ibm.team.workitem.common.model;

import java.util.Collections;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemProfile;
import com.ibm.team.repository.common.SimpleItemType;

public interface IDeliverable extends IItem, IAuditableHandle {

	IItemType ITEM_TYPE = new SimpleItemType("Deliverable", "com.ibm.team.workitem", IAuditableHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** All properties (an empty property list stands for the complete item). */
	ItemProfile<IDeliverable> FULL_PROFILE = new ItemProfile<IDeliverable>(ITEM_TYPE, Collections.<String> emptyList());

	String getName();
}
