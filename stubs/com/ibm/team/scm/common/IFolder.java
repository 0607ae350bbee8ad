/* Stand-in for the outside source-control library's folder versionable. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IFolder extends IFolderHandle, IVersionable {
	IItemType ITEM_TYPE = new SimpleItemType("Folder", "com.ibm.team.scm", IFolderHandle.class);
}
