/* Stand-in for the outside process component's process area item (project area or team area). */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItem;

public interface IProcessArea extends IItem, IProcessAreaHandle {

	String getName();
}
