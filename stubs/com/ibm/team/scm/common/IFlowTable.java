/* Stand-in for the outside source-control library's flow table of a workspace. */
package com.ibm.team.scm.common;

public interface IFlowTable {
	IFlowEntry getCurrentAcceptFlow(IComponentHandle component);

	IFlowEntry getDefaultAcceptFlow(IComponentHandle component);

	IFlowEntry getCurrentAcceptFlow();

	IFlowEntry getDefaultAcceptFlow();
}
