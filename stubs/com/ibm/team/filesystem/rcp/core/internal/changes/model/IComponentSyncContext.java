/* Stand-in for the outside workbench integration's IComponentSyncContext: the sync state of one component. */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.common.IComponent;

public interface IComponentSyncContext {

	/** The component, or null when it is not known. */
	IComponent getComponent();
}
