/* Stand-in for the outside source-control library's component item. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IComponent extends IComponentHandle, IItem {
	IItemType ITEM_TYPE = new SimpleItemType("Component", "com.ibm.team.scm", IComponentHandle.class);

	String getName();
}
