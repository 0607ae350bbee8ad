/* Stand-in for the outside process component's iteration item (a node of a development line's tree). */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IIteration extends IItem, IIterationHandle {

	IItemType ITEM_TYPE = new SimpleItemType("Iteration", "com.ibm.team.process", IIterationHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getLabel();

	/** The child iterations. */
	IIterationHandle[] getChildren();
}
