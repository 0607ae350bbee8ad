/* Stand-in for the outside filesystem client's ParmsLogin: plain request fields for a repository login. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsLogin {
	public String repositoryUrl;
	public String userId;
	public String password;
	public String certificateFile;
	public boolean smartCard;
	public boolean kerberos;
	public boolean integratedWindows;
	public int connectionTimeoutInSeconds;
	public String proxyHost;
	public int proxyPort;
	public String proxyUserName;
	public String proxyPassword;
}
