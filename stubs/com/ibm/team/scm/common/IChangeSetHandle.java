/* Stand-in for the outside source-control library's change set handle. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IChangeSetHandle extends IItemHandle {
}
