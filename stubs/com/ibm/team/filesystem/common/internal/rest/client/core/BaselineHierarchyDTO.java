/* Stand-in for the outside filesystem client's BaselineHierarchyDTO: a baseline with its subbaselines. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.ArrayList;
import java.util.List;

public class BaselineHierarchyDTO {
	private int id;
	private String itemId;
	private String name;
	private String componentItemId;
	private String componentName;
	private boolean root;
	private boolean accessible;
	private boolean inCycle;
	private boolean branchContainsCycles;
	private final List<BaselineHierarchyDTO> subbaselines = new ArrayList<>();

	public int getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getComponentItemId() {
		return componentItemId;
	}

	public String getComponentName() {
		return componentName;
	}

	public boolean isRoot() {
		return root;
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

	public List<BaselineHierarchyDTO> getSubbaselines() {
		return subbaselines;
	}
}
