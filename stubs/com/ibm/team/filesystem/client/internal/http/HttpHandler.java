/* Stand-in for the outside filesystem client's HttpHandler: answers requests of a daemon HTTP context. */
package com.ibm.team.filesystem.client.internal.http;

import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;

public interface HttpHandler {

	/** A status code and a body. */
	final class Answer {
		public final int code;
		public final String body;

		public Answer(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	/** Answers one request; path holds the path segments, the first one naming the context. */
	Answer handle(HttpMethod method, String[] path, String body);
}
