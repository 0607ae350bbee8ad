/* Stand-in for the outside repository client's access to the service interfaces behind a connection. */
package com.ibm.team.repository.client.util;

public interface IClientLibraryContext {

	/** Returns a proxy for the given service interface. */
	Object getServiceInterface(Class<?> serviceInterface);
}
