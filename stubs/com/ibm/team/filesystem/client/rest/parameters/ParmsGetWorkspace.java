/* Stand-in for the outside filesystem client's ParmsGetWorkspace: request for the details of one workspace. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetWorkspace {
	public ParmsWorkspace workspace;
	public boolean includeComponents;
	public boolean includeComponentOwner;
	public boolean includeFlowTargets;
	public boolean includeComponentHierarchy;
	public boolean refresh;

	public ParmsGetWorkspace() {
	}

	public ParmsGetWorkspace(ParmsWorkspace workspace, boolean includeComponents, boolean includeFlowTargets) {
		this.workspace = workspace;
		this.includeComponents = includeComponents;
		this.includeFlowTargets = includeFlowTargets;
	}
}
