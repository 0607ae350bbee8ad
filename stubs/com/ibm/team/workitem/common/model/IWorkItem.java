/* Stand-in for the outside work item component's work item. */
package com.ibm.team.workitem.common.model;

import java.util.Arrays;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemProfile;
import com.ibm.team.repository.common.SimpleItemType;

public interface IWorkItem extends IItem, IWorkItemHandle {

	IItemType ITEM_TYPE = new SimpleItemType("WorkItem", "com.ibm.team.workitem", IWorkItemHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** A small set of properties (id and summary). */
	ItemProfile<IWorkItem> SMALL_PROFILE = new ItemProfile<IWorkItem>(ITEM_TYPE, Arrays.asList("id", "summary")); //$NON-NLS-1$ //$NON-NLS-2$

	/** The summary text. */
	String getSummary();
}
