/* Stand-in for the outside filesystem client's ShareableComparator: orders shareables by their local path. */
package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.filesystem.client.IShareable;

import java.util.Comparator;

public final class ShareableComparator implements Comparator<IShareable> {

	private static final ShareableComparator INSTANCE = new ShareableComparator();

	private ShareableComparator() {
	}

	public static ShareableComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(IShareable a, IShareable b) {
		return String.valueOf(a.getLocalPath()).compareTo(String.valueOf(b.getLocalPath()));
	}
}
