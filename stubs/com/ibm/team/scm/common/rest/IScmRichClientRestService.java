/* Stand-in for the outside source-control library's rich-client REST service and its request parameter classes. */
package com.ibm.team.scm.common.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2List;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentFolderEntryReportList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentsContainingVersionablesReport;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmItemQueryResult;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionable;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifierList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePathList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspaceList;

/**
 * Declares the rich-client REST calls on the source-control server that this stub imitates, each
 * taking one parameter class of public fields and either returning a data object or throwing
 * TeamRepositoryException. The interface is implemented elsewhere, so it proves nothing about what
 * the server sends back. A context item or versionable is described by separate id, type and
 * namespace strings, and the versionable ones come in arrays.
 */
public interface IScmRichClientRestService {

	ScmComponentsContainingVersionablesReport postGetComponentsContainingVersionables(
			ParmsGetComponentsContainingVersionables parms) throws TeamRepositoryException;

	ScmVersionable getVersionable(ParmsGetVersionable parms) throws TeamRepositoryException;

	ScmVersionablePathList postGetVersionablePaths(ParmsGetPaths parms) throws TeamRepositoryException;

	ScmVersionablePathList postGetVersionables(ParmsGetVersionables parms) throws TeamRepositoryException;

	ScmComponent2List postGetComponents2(ParmsGetComponents parms) throws TeamRepositoryException;

	ScmWorkspaceList postSearchWorkspaces(ParmsSearchWorkspaces parms) throws TeamRepositoryException;

	ScmVersionableIdentifierList postGetVersionableIdentifiers(ParmsGetVersionableIdentifiers parms)
			throws TeamRepositoryException;

	ScmVersionableIdentifier getVersionableIdentifierState(ParmsVersionableIdentifierState parms)
			throws TeamRepositoryException;

	ScmComponentFolderEntryReportList postGetWorkspaceFindVersionablesByNamePattern(
			ParmsGetWorkspaceFindVersionablesByNamePattern parms) throws TeamRepositoryException;

	ScmItemQueryResult postRunQuery(ParmsRunQuery parms) throws TeamRepositoryException;

	public static class ParmsGetComponentsContainingVersionables {
		public String contextItemId;
		public String contextItemNamespace;
		public String contextItemType;
		public String[] versionableItemIds;
		public String[] versionableItemNamespaces;
		public String[] versionableItemTypes;
	}

	public static class ParmsGetVersionable {
		public String contextItemId;
		public String contextItemType;
		public String contextItemNamespace;
		public String componentItemId;
		public String itemId;
		public String itemType;
		public String itemNamespace;
		public String stateId;
		public String path;
	}

	public static class ParmsGetPaths {
		public String contextItemId;
		public String contextItemType;
		public String contextItemNamespace;
		public String componentItemId;
		public String[] versionableItemIds;
		public String[] versionableItemNamespaces;
		public String[] versionableItemTypes;
	}

	public static class ParmsGetVersionables {
		public String contextItemId;
		public String contextItemType;
		public String contextItemNamespace;
		public String componentItemId;
		public String[] paths;
	}

	public static class ParmsGetComponents {
		public String[] componentItemIds;
	}

	public static class ParmsSearchWorkspaces {
		public String workspaceName;
		public String workspaceNameKind;
		public String workspaceKind;
		public int maxResultSize;
		public String[] ownerItemId;
		public String[] ownerType;
		public long modifiedBefore;
	}

	public static class ParmsGetVersionableIdentifiers {
		public String[] versionableStateIds;
	}

	public static class ParmsVersionableIdentifierState {
		public String versionableItemId;
		public String versionNumber;
		public String repositoryId;
	}

	public static class ParmsGetWorkspaceFindVersionablesByNamePattern {
		public String workspaceItemId;
		public String componentItemId;
		/** A file name pattern where '*' matches any run of characters and '?' one character. */
		public String namePattern;
	}

	public static class ParmsRunQuery {
		public String resultType;
		public String[] criteria;
	}
}
