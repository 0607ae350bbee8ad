/* Stand-in for the outside filesystem client's ComponentHierarchyDTO: a component with its subcomponents. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.ArrayList;
import java.util.List;

public class ComponentHierarchyDTO {
	private String componentItemId;
	private String name;
	private boolean root;
	private boolean inWorkspace;
	private boolean accessible;
	private boolean inCycle;
	private boolean branchContainsCycles;
	private final List<ComponentHierarchyDTO> subcomponents = new ArrayList<>();

	public String getComponentItemId() {
		return componentItemId;
	}

	public String getName() {
		return name;
	}

	public boolean isRoot() {
		return root;
	}

	public boolean isInWorkspace() {
		return inWorkspace;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public boolean isInCycle() {
		return inCycle;
	}

	public boolean isBranchContainsCycles() {
		return branchContainsCycles;
	}

	public List<ComponentHierarchyDTO> getSubcomponents() {
		return subcomponents;
	}
}
