/* Stand-in for the outside source-control library's factory of REST data objects. */
package com.ibm.team.scm.common.internal.rest.dto;

public class ScmRestDtoFactory {
	public static final ScmRestDtoFactory eINSTANCE = new ScmRestDtoFactory();

	protected ScmRestDtoFactory() {
	}

	public WorkspaceListDTO createWorkspaceListDTO() {
		return new WorkspaceListDTO();
	}

	public WorkspaceListItemDTO createWorkspaceListItemDTO() {
		return new WorkspaceListItemDTO();
	}
}
