/* Stand-in for the outside filesystem client's ParmsResolveChangeSet: settings that say how much of a change set to resolve. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsResolveChangeSet {
	public boolean includeChanges;
	public boolean includeFoldersInChangeLists;
	public boolean includeOslcLinks;
	public boolean includeUnchangedFiles;
	public ParmsContext context;
}
