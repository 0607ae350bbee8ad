/* Stand-in for the outside source-control library's workspace (or stream) item. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IWorkspace extends IWorkspaceHandle, IItem {
	/**
	 * Handles from this type are stub proxies whose less common handle methods throw, unlike the
	 * library's handles.
	 */
	IItemType ITEM_TYPE = new SimpleItemType("Workspace", "com.ibm.team.scm", IWorkspaceHandle.class);

	String getName();

	boolean isStream();

	IAuditableHandle getOwner();
}
