/* Stand-in for the outside source-control library's versionable (file, folder, link) handle. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IVersionableHandle extends IItemHandle {
}
