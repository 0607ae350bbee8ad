/* Stand-in for the outside source-control library's rich REST data object for the path of a versionable: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmVersionablePath {
}
