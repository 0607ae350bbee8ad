/* Stand-in for the outside repository client's platform entry point: start-up state and the registry
 * of repository connections. Connections cannot be created by the stand-in yet. */
package com.ibm.team.repository.client;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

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
			try {
				URI uri = new URI(repositoryURI);
				if (uri.getScheme() == null || uri.getHost() == null) {
					throw new IllegalArgumentException("not a repository URI: " + repositoryURI); //$NON-NLS-1$
				}
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("not a repository URI: " + repositoryURI, e); //$NON-NLS-1$
			}
			ITeamRepository repo = repositories.get(repositoryURI);
			if (repo == null) {
				throw new UnsupportedOperationException("stand-in: cannot connect to " + repositoryURI); //$NON-NLS-1$
			}
			return repo;
		}

		@Override
		public synchronized ITeamRepository[] getTeamRepositories() {
			return repositories.values().toArray(new ITeamRepository[repositories.size()]);
		}
	}
}
