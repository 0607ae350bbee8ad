/* Stand-in for the outside source-control library's rich REST data object for a list of version identifiers: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmVersionableIdentifierList {
	private final List<ScmVersionableIdentifier> versionableIdentifiers = new ArrayList<ScmVersionableIdentifier>();

	public List<ScmVersionableIdentifier> getVersionableIdentifiers() {
		return versionableIdentifiers;
	}
}
