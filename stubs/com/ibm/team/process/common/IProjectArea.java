/* Stand-in for the outside process component's project area item. */
package com.ibm.team.process.common;

import java.util.List;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IProjectArea extends IProcessArea, IProjectAreaHandle {

	IItemType ITEM_TYPE = new SimpleItemType("ProjectArea", "com.ibm.team.process", IProjectAreaHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** Handles of the team areas of this project area. */
	List<ITeamAreaHandle> getTeamAreas();

	IDevelopmentLineHandle[] getDevelopmentLines();
}
