/* Stand-in for the outside filesystem client's HttpContext: a request path of the daemon HTTP server and its handler. */
package com.ibm.team.filesystem.client.internal.http;

public class HttpContext {

	public HttpHandler getHandler() {
		throw new UnsupportedOperationException("stand-in: HttpContext.getHandler"); //$NON-NLS-1$
	}
}
