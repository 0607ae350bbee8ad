/* Stand-in for the outside filesystem client's WorkItemHierarchyNodeDTO: a work item in a hierarchy with its change sets and children. */
package com.ibm.team.filesystem.common.workitems.internal.hierarchy;

import com.ibm.team.filesystem.common.internal.rest.client.core.ChangeSetDTO;
import com.ibm.team.filesystem.common.workitems.internal.rest.WorkItemDTO;
import java.util.ArrayList;
import java.util.List;

public class WorkItemHierarchyNodeDTO {
	private String repositoryURL;
	private WorkItemDTO workItem;
	private final List<ChangeSetDTO> changeSets = new ArrayList<>();
	private final List<WorkItemHierarchyNodeDTO> children = new ArrayList<>();

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public WorkItemDTO getWorkItem() {
		return workItem;
	}

	public List<ChangeSetDTO> getChangeSets() {
		return changeSets;
	}

	public List<WorkItemHierarchyNodeDTO> getChildren() {
		return children;
	}
}
