/* Stand-in for the outside process component's development line (timeline) item. */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IDevelopmentLine extends IItem, IDevelopmentLineHandle {

	IItemType ITEM_TYPE = new SimpleItemType("DevelopmentLine", "com.ibm.team.process", IDevelopmentLineHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getLabel();

	/** The top-level iterations. */
	IIterationHandle[] getIterations();
}
