/* Stand-in for the outside source-control library's baseline set (snapshot) search criteria: an in-memory holder of what is set. */
package com.ibm.team.scm.common.dto;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

public interface IBaselineSetSearchCriteria {
	Factory FACTORY = new Factory();

	IBaselineSetSearchCriteria setExactName(String name);

	IBaselineSetSearchCriteria setPartialNameIgnoreCase(String name);

	IBaselineSetSearchCriteria setOwnerWorkspaceOptional(IWorkspaceHandle owner);

	IBaselineSetSearchCriteria setProcessArea(IProcessAreaHandle processArea);

	final class Factory {
		private Factory() {
		}

		public IBaselineSetSearchCriteria newInstance() {
			return new Criteria();
		}
	}

	final class Criteria implements IBaselineSetSearchCriteria {
		private String exactName;
		private String partialNameIgnoreCase;
		private IWorkspaceHandle ownerWorkspace;
		private IProcessAreaHandle processArea;

		private Criteria() {
		}

		@Override
		public IBaselineSetSearchCriteria setExactName(String name) {
			this.exactName = name;
			return this;
		}

		@Override
		public IBaselineSetSearchCriteria setPartialNameIgnoreCase(String name) {
			this.partialNameIgnoreCase = name;
			return this;
		}

		@Override
		public IBaselineSetSearchCriteria setOwnerWorkspaceOptional(IWorkspaceHandle owner) {
			this.ownerWorkspace = owner;
			return this;
		}

		@Override
		public IBaselineSetSearchCriteria setProcessArea(IProcessAreaHandle processArea) {
			this.processArea = processArea;
			return this;
		}

		public String getExactName() {
			return exactName;
		}

		public String getPartialNameIgnoreCase() {
			return partialNameIgnoreCase;
		}

		public IWorkspaceHandle getOwnerWorkspace() {
			return ownerWorkspace;
		}

		public IProcessAreaHandle getProcessArea() {
			return processArea;
		}
	}
}
