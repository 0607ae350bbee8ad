/* Stand-in for the outside repository client's item fetcher. The list results hold IItem elements
 * (null for items not found in fetchCompleteItems). */
package com.ibm.team.repository.client;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The real IItemManager also declares flag constants such as DEFAULT and REFRESH for these calls;
 * this stub declares none.
 */
public interface IItemManager {

	IItem fetchCompleteItem(IItemHandle itemHandle, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	@SuppressWarnings("rawtypes")
	List fetchCompleteItems(List<? extends IItemHandle> itemHandles, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	@SuppressWarnings("rawtypes")
	List fetchPartialItems(List<? extends IItemHandle> itemHandles, int flags, Collection<String> properties,
			IProgressMonitor monitor) throws TeamRepositoryException;

	IFetchResult fetchCompleteItemsPermissionAware(List<? extends IItemHandle> itemHandles, int flags,
			IProgressMonitor monitor) throws TeamRepositoryException;
}
