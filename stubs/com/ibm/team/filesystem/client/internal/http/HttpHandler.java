/* Stand-in for the outside filesystem client's HttpHandler: answers requests of a daemon HTTP context. */
package com.ibm.team.filesystem.client.internal.http;

public interface HttpHandler {
}
