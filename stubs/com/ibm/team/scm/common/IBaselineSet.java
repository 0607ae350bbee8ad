/* Stand-in for the outside source-control library's baseline set (snapshot) item. */
package com.ibm.team.scm.common;

import java.util.List;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IBaselineSet extends IBaselineSetHandle, IItem {
	/**
	 * Handles from this type are stub proxies whose less common handle methods throw, unlike the
	 * library's handles.
	 */
	IItemType ITEM_TYPE = new SimpleItemType("BaselineSet", "com.ibm.team.scm", IBaselineSetHandle.class);

	String getName();

	String getComment();

	IAuditableHandle getCreator();

	IWorkspaceHandle getOwner();

	List<? extends IItemHandle> getAssociatedItems(IItemType itemType);
}
