/* Stand-in for the outside repository client's connection to one repository server. */
package com.ibm.team.repository.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

public interface ITeamRepository {

	/** Supplies credentials when the connection logs in. */
	interface ILoginHandler {
	}

	/** The repository URI, e.g. https://host:port/ccm/. */
	String getRepositoryURI();

	/** The repository id, or null when not yet known. */
	UUID getId();

	/** The user id used to log in. */
	String getUserId();

	boolean loggedIn();

	/** The contributor that is logged in, or null when not logged in. */
	IContributor loggedInContributor();

	void login(IProgressMonitor monitor) throws TeamRepositoryException;

	/** Ends the session; does nothing when not logged in. */
	void logout();

	void registerLoginHandler(ILoginHandler loginHandler);

	/** The last error seen by the connection, or null. */
	Throwable getLastError();

	/** Sets the proxy; a null host means no proxy. */
	void setProxy(String host, String scheme, int port, String userName, String password);

	/** Sets the connection timeout in seconds. */
	void setConnectionTimeout(int timeoutInSeconds);

	/** Returns the client library registered for the given interface. */
	Object getClientLibrary(Class<?> clientLibraryInterface);

	IItemManager itemManager();

	IContributorManager contributorManager();

	IStatistics statistics();

	ITeamRawRestServiceClient getRawRestServiceClient();
}
