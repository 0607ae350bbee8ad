/* Stand-in for the outside source-control library's component handle. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IComponentHandle extends IItemHandle {
}
