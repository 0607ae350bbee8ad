/* Stand-in for the outside source-control library's workspace (or stream) handle. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IWorkspaceHandle extends IItemHandle {
}
