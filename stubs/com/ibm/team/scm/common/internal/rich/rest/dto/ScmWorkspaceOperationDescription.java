/* Stand-in for the outside source-control library's rich REST data object for what one workspace operation did: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmWorkspaceOperationDescription {
	private ScmSnapshot snapshot;
	private final List<ScmComponentOperationDescription> componentDescriptions = new ArrayList<ScmComponentOperationDescription>();

	public ScmSnapshot getSnapshot() {
		return snapshot;
	}

	public List<ScmComponentOperationDescription> getComponentDescriptions() {
		return componentDescriptions;
	}
}
