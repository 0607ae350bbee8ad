/* Stand-in for the outside source-control library's flow table entry. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IFlowEntry {
	IItemHandle getFlowNode();
}
