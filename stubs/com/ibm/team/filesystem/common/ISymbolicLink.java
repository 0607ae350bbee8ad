/* Stand-in for the outside filesystem library's symbolic link versionable: its item type. */
package com.ibm.team.filesystem.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

public interface ISymbolicLink extends IVersionable {
	IItemType ITEM_TYPE = new SimpleItemType("SymbolicLink", "com.ibm.team.filesystem", IVersionableHandle.class); //$NON-NLS-1$ //$NON-NLS-2$
}
