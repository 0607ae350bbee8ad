/* Stand-in for the outside repository client's statistics printer: a table of the service methods of
 * the statistics that the stand-ins keep (ServiceStatistics), with their calls and elapsed time. */
package com.ibm.team.repository.client.util;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.internal.ServiceStatistics;

public final class StatisticsUtil {

	/** A column of the printed statistics table. */
	public enum StatisticsColumn {
	}

	private StatisticsUtil() {
	}

	/**
	 * Prints one line per service method (interface and method, calls, milliseconds), sorted by name,
	 * then the totals. No extra column is defined, so extraColumns adds none.
	 */
	public static void printStatistics(IStatistics statistics, PrintStream out, StatisticsColumn[] extraColumns) {
		ServiceStatistics stats = (ServiceStatistics) statistics;
		List<Method> methods = new ArrayList<Method>(stats.getServiceMethods());
		methods.sort(Comparator.comparing((Method m) -> m.getDeclaringClass().getSimpleName()).thenComparing(Method::getName));
		long calls = 0;
		long time = 0;
		out.println("Service method statistics:"); //$NON-NLS-1$
		for (Method m : methods) {
			long c = stats.getValue(m, ServiceStatistics.CALL_COUNT);
			long t = stats.getValue(m, ServiceStatistics.ELAPSED_TIME);
			out.println("  " + m.getDeclaringClass().getSimpleName() + "." + m.getName() + ": " + c + " calls, " + t + "ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			calls += c;
			time += t;
		}
		out.println("-- Total: " + calls + " calls, " + time + "ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
