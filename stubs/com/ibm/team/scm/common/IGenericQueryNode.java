/* Stand-in for the outside source-control library's generic query expression node. */
package com.ibm.team.scm.common;

public interface IGenericQueryNode {
}
