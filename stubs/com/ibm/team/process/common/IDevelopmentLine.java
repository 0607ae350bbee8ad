/* Stand-in for the outside process component's development line (timeline) item. */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItem;

public interface IDevelopmentLine extends IItem, IDevelopmentLineHandle {

	String getLabel();

	/** The top-level iterations. */
	IIterationHandle[] getIterations();
}
