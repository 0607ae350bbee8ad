/* Stand-in for the outside filesystem client's MetronomeModel: per-service-method call statistics. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;

import java.lang.reflect.Method;

public class MetronomeModel {

	private static final MetronomeModel INSTANCE = new MetronomeModel();

	private MetronomeModel() {
	}

	public static MetronomeModel getInstance() {
		return INSTANCE;
	}

	public void addedRepository(ITeamRepository repository) {
		throw new UnsupportedOperationException("stand-in: MetronomeModel.addedRepository"); //$NON-NLS-1$
	}

	public void resetServiceMethodStats(IStatistics statistics) {
		throw new UnsupportedOperationException("stand-in: MetronomeModel.resetServiceMethodStats"); //$NON-NLS-1$
	}

	public int getMethodCallCount(IStatistics statistics, Class<?> service, Method method) {
		throw new UnsupportedOperationException("stand-in: MetronomeModel.getMethodCallCount"); //$NON-NLS-1$
	}

	public long getMethodElapsedTime(IStatistics statistics, Class<?> service, Method method) {
		throw new UnsupportedOperationException("stand-in: MetronomeModel.getMethodElapsedTime"); //$NON-NLS-1$
	}
}
