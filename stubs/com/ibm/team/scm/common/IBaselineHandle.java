/* Stand-in for the outside source-control library's baseline handle. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IBaselineHandle extends IItemHandle {
}
