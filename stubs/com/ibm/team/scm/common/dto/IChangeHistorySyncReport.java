/* Stand-in for the outside source-control library's comparison report between two workspaces. */
package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

public interface IChangeHistorySyncReport {
	List<IChangeSetHandle> outgoingChangeSets(IComponentHandle component);

	List<IBaselineHandle> outgoingBaselines(IComponentHandle component);
}
