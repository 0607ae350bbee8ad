/* Stand-in for the outside filesystem client's ResourcePropertiesDTO: the properties of a local file or folder. */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;

public class ResourcePropertiesDTO {
	private String fullPath;
	private String versionableItemType;
	private ShareableDTO path;
	private ShareDTO share;

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getVersionableItemType() {
		return versionableItemType;
	}

	public void setVersionableItemType(String versionableItemType) {
		this.versionableItemType = versionableItemType;
	}

	public ShareableDTO getPath() {
		return path;
	}

	public void setPath(ShareableDTO path) {
		this.path = path;
	}

	public ShareDTO getShare() {
		return share;
	}

	public void setShare(ShareDTO share) {
		this.share = share;
	}
}
