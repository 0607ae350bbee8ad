/* Stand-in for the outside source-control client's connection to a workspace-like context. */
package com.ibm.team.scm.client;

import java.util.List;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;

public interface IConnection {
	ITeamRepository teamRepository();

	IItemHandle getContextHandle();

	List<IComponentHandle> getComponents() throws TeamRepositoryException;
}
