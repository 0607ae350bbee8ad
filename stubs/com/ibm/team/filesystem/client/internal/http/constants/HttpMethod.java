/* Stand-in for the outside filesystem client's HttpMethod: HTTP request methods. */
package com.ibm.team.filesystem.client.internal.http.constants;

public enum HttpMethod {
	GET, POST
}
