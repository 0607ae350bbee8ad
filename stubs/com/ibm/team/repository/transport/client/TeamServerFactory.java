/* Stand-in for the outside repository transport's server factory: only URL validation. */
package com.ibm.team.repository.transport.client;

import java.net.URI;
import java.net.URISyntaxException;

public final class TeamServerFactory {

	/** The URL is usable. */
	private static final int URL_VALID = 0;
	/** The URL cannot be parsed or has no host. */
	private static final int URL_MALFORMED = 1;
	/** The URL scheme is not http or https. */
	private static final int URL_UNSUPPORTED_SCHEME = 2;

	public static final TeamServerFactory INSTANCE = new TeamServerFactory();

	private TeamServerFactory() {
	}

	/** Checks a repository URL; returns 0 when it is valid, another value naming the problem otherwise. */
	public int validateURL(String url) {
		if (url == null) {
			return URL_MALFORMED;
		}
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			return URL_MALFORMED;
		}
		String scheme = uri.getScheme();
		if (scheme == null || uri.getHost() == null || uri.getHost().length() == 0) {
			return URL_MALFORMED;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) { //$NON-NLS-1$ //$NON-NLS-2$
			return URL_UNSUPPORTED_SCHEME;
		}
		return URL_VALID;
	}
}
