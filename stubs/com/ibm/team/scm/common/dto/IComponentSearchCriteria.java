/* Stand-in for the outside source-control library's component search criteria: an in-memory holder of what is set. */
package com.ibm.team.scm.common.dto;

public interface IComponentSearchCriteria {
	Factory FACTORY = new Factory();

	IComponentSearchCriteria setExactName(String name);

	final class Factory {
		private Factory() {
		}

		public IComponentSearchCriteria newInstance() {
			return new Criteria();
		}
	}

	final class Criteria implements IComponentSearchCriteria {
		private String exactName;

		private Criteria() {
		}

		@Override
		public IComponentSearchCriteria setExactName(String name) {
			this.exactName = name;
			return this;
		}

		public String getExactName() {
			return exactName;
		}
	}
}
