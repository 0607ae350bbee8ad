/* Stand-in for the outside process component's team area item. */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface ITeamArea extends IProcessArea, ITeamAreaHandle {

	IItemType ITEM_TYPE = new SimpleItemType("TeamArea", "com.ibm.team.process", ITeamAreaHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** The project area the team area belongs to. */
	IProjectAreaHandle getProjectArea();
}
