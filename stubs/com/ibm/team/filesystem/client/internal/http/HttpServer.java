/* Stand-in for the outside filesystem client's daemon HTTP server. */
package com.ibm.team.filesystem.client.internal.http;

import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;

public class HttpServer {

	public HttpContext getContextFor(HttpMethod method, String[] path) {
		throw new UnsupportedOperationException("stand-in: HttpServer.getContextFor"); //$NON-NLS-1$
	}

	public void addListener(ILightweightEventListener<IHttpServerEvent> listener) {
		throw new UnsupportedOperationException("stand-in: HttpServer.addListener"); //$NON-NLS-1$
	}

	public void shutdown() {
		throw new UnsupportedOperationException("stand-in: HttpServer.shutdown"); //$NON-NLS-1$
	}
}
