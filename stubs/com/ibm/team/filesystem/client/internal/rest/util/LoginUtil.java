/* Stand-in for the outside filesystem client's LoginUtil: login handlers for the supported kinds of credentials. */
package com.ibm.team.filesystem.client.internal.rest.util;

import com.ibm.team.repository.client.ITeamRepository;

public final class LoginUtil {

	private LoginUtil() {
	}

	/** User name and password. */
	public static class LoginHandler implements ITeamRepository.ILoginHandler {
		private final String username;
		private final String password;

		public LoginHandler(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}

	/** A client certificate file and its password. */
	public static class CertificateLoginHandler implements ITeamRepository.ILoginHandler {
		private final String certificateFile;
		private final String password;

		public CertificateLoginHandler(String certificateFile, String password) {
			this.certificateFile = certificateFile;
			this.password = password;
		}
	}

	/** A smart card for the given user. */
	public static class SmartCardLoginHandler implements ITeamRepository.ILoginHandler {
		private final String username;

		public SmartCardLoginHandler(String username) {
			this.username = username;
		}
	}

	/** Kerberos single sign-on. */
	public static class KerberosLoginHandler implements ITeamRepository.ILoginHandler {
	}

	/** Integrated Windows authentication. */
	public static class IntegratedWindowsLoginHandler implements ITeamRepository.ILoginHandler {
	}
}
