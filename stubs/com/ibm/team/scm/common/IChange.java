/* Stand-in for the outside source-control library's single change inside a change set. */
package com.ibm.team.scm.common;

public interface IChange {
	IVersionableHandle item();
}
