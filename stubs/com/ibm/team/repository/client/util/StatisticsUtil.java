/* Stand-in for the outside repository client's statistics printer. */
package com.ibm.team.repository.client.util;

import java.io.PrintStream;

import com.ibm.team.repository.client.IStatistics;

public final class StatisticsUtil {

	/** A column of the printed statistics table. */
	public enum StatisticsColumn {
	}

	private StatisticsUtil() {
	}

	/** Prints the statistics as a table with the default columns plus the given extra columns. */
	public static void printStatistics(IStatistics statistics, PrintStream out, StatisticsColumn[] extraColumns) {
		throw new UnsupportedOperationException("stand-in: printStatistics"); //$NON-NLS-1$
	}
}
