/* Stand-in for the outside filesystem client's ParmsFindShareablesList: request that looks up local shareables for versionables. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsFindShareablesList {
	public ParmsFindShareable[] entries;

	/** One lookup entry: a versionable of a component in a workspace. */
	public static class ParmsFindShareable {
		public ParmsWorkspace workspace;
		public String componentItemId;
		public String versionableItemId;
		public String versionableItemType;
	}
}
