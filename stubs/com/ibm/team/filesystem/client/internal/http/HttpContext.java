/* Stand-in for the outside filesystem client's HttpContext: a request path of the daemon HTTP server and its handler. */
package com.ibm.team.filesystem.client.internal.http;

public class HttpContext {

	private final HttpHandler handler;

	public HttpContext(HttpHandler handler) {
		this.handler = handler;
	}

	public HttpHandler getHandler() {
		return handler;
	}
}
