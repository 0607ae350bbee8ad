/* Stand-in for the outside source-control library's rich REST data object for the result of a search for versionables by name pattern: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmComponentFolderEntryReportList {
}
