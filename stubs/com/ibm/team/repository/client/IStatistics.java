/* Stand-in for the outside repository client's call statistics of a connection or service proxy. */
package com.ibm.team.repository.client;

import java.lang.reflect.Method;
import java.util.Collection;

import com.ibm.team.repository.client.util.IListener;

public interface IStatistics {

	/** The service methods that have statistics. */
	Collection<Method> getServiceMethods();

	/** Resets one statistic value of the given category and key. */
	void clearStatisticValue(String category, Object key, String statistic);

	void addGenericListener(String category, IListener listener);

	void removeGenericListener(String category, IListener listener);

	/** Removes the listener from every category. */
	void purgeGenericListener(IListener listener);
}
