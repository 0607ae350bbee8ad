/* Stand-in for the outside process client's lookup of project areas and team areas. */
package com.ibm.team.process.client;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProcessItemService extends IProcessClientService {

	/** All project areas the user can read, with the given properties. */
	List<IProjectArea> findAllProjectAreas(Collection<String> properties, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/** The team areas of the project area that have the contributor as a member. */
	List<ITeamArea> findTeamAreas(IContributor contributor, IProjectAreaHandle projectArea,
			Collection<String> properties, IProgressMonitor monitor) throws TeamRepositoryException;
}
