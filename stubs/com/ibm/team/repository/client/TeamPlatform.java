/* Stand-in for the outside repository client's platform entry point: start-up state and the registry
 * of repository connections. A connection is made on first use of its URI and talks to the
 * in-memory model of the server that the URI names (internal.RepositoryModel). */
package com.ibm.team.repository.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.team.repository.client.internal.ModelTeamRepository;
import com.ibm.team.repository.client.internal.RepositoryModel;

public final class TeamPlatform {

	private static boolean started;
	private static final RepositoryService SERVICE = new RepositoryService();

	private TeamPlatform() {
	}

	public static synchronized boolean isStarted() {
		return started;
	}

	public static synchronized void startup() {
		started = true;
	}

	public static ITeamRepositoryService getTeamRepositoryService() {
		return SERVICE;
	}

	private static final class RepositoryService implements ITeamRepositoryService {

		private final Map<String, ITeamRepository> repositories = new LinkedHashMap<String, ITeamRepository>();

		@Override
		public ITeamRepository getTeamRepository(String repositoryURI) {
			return getTeamRepository(repositoryURI, 0);
		}

		@Override
		public synchronized ITeamRepository getTeamRepository(String repositoryURI, int flags) {
			if (repositoryURI == null || repositoryURI.length() == 0) {
				throw new IllegalArgumentException("repository URI must not be empty"); //$NON-NLS-1$
			}
			// URIs that name the same server share one connection
			String key = RepositoryModel.key(repositoryURI);
			ITeamRepository repo = repositories.get(key);
			if (repo == null) {
				repo = new ModelTeamRepository(repositoryURI);
				repositories.put(key, repo);
			}
			return repo;
		}

		@Override
		public synchronized ITeamRepository[] getTeamRepositories() {
			return repositories.values().toArray(new ITeamRepository[repositories.size()]);
		}
	}
}
