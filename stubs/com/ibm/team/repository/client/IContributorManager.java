/* Stand-in for the outside repository client's contributor lookup. */
package com.ibm.team.repository.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IContributorManager {

	/** @throws com.ibm.team.repository.common.ItemNotFoundException if no contributor has the user id */
	IContributor fetchContributorByUserId(String userId, IProgressMonitor monitor) throws TeamRepositoryException;
}
