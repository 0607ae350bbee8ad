/* Stand-in for the outside filesystem client's JSONHandler: the daemon handler that dispatches JSON service calls. */
package com.ibm.team.filesystem.client.daemon;

import com.ibm.team.filesystem.client.internal.http.HttpHandler;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;

public class JSONHandler implements HttpHandler {

	/** The service method bound to the request path, or null if there is none. */
	public JSONMethod getMethod(HttpMethod method, String[] path) {
		throw new UnsupportedOperationException("stand-in: JSONHandler.getMethod"); //$NON-NLS-1$
	}
}
