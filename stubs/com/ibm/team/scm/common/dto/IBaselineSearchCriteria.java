/* Stand-in for the outside source-control library's baseline search criteria: an in-memory holder of what is set. */
package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IComponentHandle;

public interface IBaselineSearchCriteria {
	Factory FACTORY = new Factory();

	IBaselineSearchCriteria setExactName(String name);

	IBaselineSearchCriteria setComponentRequired(IComponentHandle component);

	final class Factory {
		private Factory() {
		}

		public IBaselineSearchCriteria newInstance() {
			return new Criteria();
		}
	}

	final class Criteria implements IBaselineSearchCriteria {
		private String exactName;
		private IComponentHandle component;

		private Criteria() {
		}

		@Override
		public IBaselineSearchCriteria setExactName(String name) {
			this.exactName = name;
			return this;
		}

		@Override
		public IBaselineSearchCriteria setComponentRequired(IComponentHandle component) {
			this.component = component;
			return this;
		}

		public String getExactName() {
			return exactName;
		}

		public IComponentHandle getComponent() {
			return component;
		}
	}
}
