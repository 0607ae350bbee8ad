/* Stand-in for the outside filesystem library's file versionable: its item type and its content. */
package com.ibm.team.filesystem.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

public interface IFileItem extends IVersionable {
	IItemType ITEM_TYPE = new SimpleItemType("FileItem", "com.ibm.team.filesystem", IVersionableHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** The stored content of this file state, or null when the file has no content. */
	IFileContent getContent();
}
