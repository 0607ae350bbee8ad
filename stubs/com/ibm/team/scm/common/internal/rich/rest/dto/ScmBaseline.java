/* Stand-in for the outside source-control library's rich REST data object for a baseline: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmBaseline {
	private String comment;
	private long creationDate;
	private ScmContributor creator;
	private int id;
	private String name;
	private ScmComponent2 component;
	private String itemId;

	public String getComment() {
		return comment;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public ScmContributor getCreator() {
		return creator;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ScmComponent2 getComponent() {
		return component;
	}

	public String getItemId() {
		return itemId;
	}
}
