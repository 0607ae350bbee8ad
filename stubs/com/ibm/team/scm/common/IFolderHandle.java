/* Stand-in for the outside source-control library's folder handle; the kind of handle IFolder.ITEM_TYPE creates. */
package com.ibm.team.scm.common;

public interface IFolderHandle extends IVersionableHandle {
}
