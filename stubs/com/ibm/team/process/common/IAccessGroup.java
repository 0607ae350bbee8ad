/* Stand-in for the outside process component's access group item (a named set of users for read access). */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IAccessGroup extends IItem, IAuditableHandle {

	IItemType ITEM_TYPE = new SimpleItemType("AccessGroup", "com.ibm.team.process", IAuditableHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getName();
}
