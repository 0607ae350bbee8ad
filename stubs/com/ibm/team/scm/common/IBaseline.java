/* Stand-in for the outside source-control library's baseline item. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IBaseline extends IBaselineHandle, IItem {
	/**
	 * Handles from this type are stub proxies whose less common handle methods throw, unlike the
	 * library's handles.
	 */
	IItemType ITEM_TYPE = new SimpleItemType("Baseline", "com.ibm.team.scm", IBaselineHandle.class);

	int getId();

	String getName();

	String getComment();

	IAuditableHandle getCreator();
}
