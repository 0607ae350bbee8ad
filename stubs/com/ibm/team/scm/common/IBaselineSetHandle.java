/* Stand-in for the outside source-control library's baseline set (snapshot) handle; the kind of handle IBaselineSet.ITEM_TYPE creates. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IBaselineSetHandle extends IItemHandle {
}
