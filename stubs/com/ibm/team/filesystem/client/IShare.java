/* Stand-in for the outside filesystem client's IShare: a shared root inside a sandbox. */
package com.ibm.team.filesystem.client;

public interface IShare {

	ISandbox getSandbox();

	IRelativeLocation getPath();

	IShareable getShareable();

	ISharingDescriptor getSharingDescriptor();
}
