/* Stand-in for the outside source-control library's change set item. */
package com.ibm.team.scm.common;

import java.util.List;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IChangeSet extends IChangeSetHandle, IItem {
	IItemType ITEM_TYPE = new SimpleItemType("ChangeSet", "com.ibm.team.scm", IChangeSetHandle.class);

	String getComment();

	List<IChange> changes();
}
