/* Stand-in for the outside filesystem client's MetronomeModel: per-service-method call statistics, read
 * from the statistics that the stand-in connections keep (ServiceStatistics); it keeps the repositories
 * it is told of. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.ServiceStatistics;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public class MetronomeModel {

	private static final MetronomeModel INSTANCE = new MetronomeModel();

	private final Set<ITeamRepository> repositories = new LinkedHashSet<ITeamRepository>();

	private MetronomeModel() {
	}

	public static MetronomeModel getInstance() {
		return INSTANCE;
	}

	public synchronized void addedRepository(ITeamRepository repository) {
		repositories.add(repository);
	}

	/** Sets the call count and elapsed time of every service method back to zero. */
	public void resetServiceMethodStats(IStatistics statistics) {
		for (Method method : statistics.getServiceMethods()) {
			statistics.clearStatisticValue(ServiceStatistics.SERVICE_METHOD, method, ServiceStatistics.CALL_COUNT);
			statistics.clearStatisticValue(ServiceStatistics.SERVICE_METHOD, method, ServiceStatistics.ELAPSED_TIME);
		}
	}

	public int getMethodCallCount(IStatistics statistics, Class<?> service, Method method) {
		return (int) ((ServiceStatistics) statistics).getValue(method, ServiceStatistics.CALL_COUNT);
	}

	/** The milliseconds that the calls of the method took. */
	public long getMethodElapsedTime(IStatistics statistics, Class<?> service, Method method) {
		return ((ServiceStatistics) statistics).getValue(method, ServiceStatistics.ELAPSED_TIME);
	}
}
