package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifierList;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.osgi.util.NLS;

/**
 * Static helpers for resolving repository URIs and querying SCM, process and work item data. The
 * class is abstract so it is never instantiated.
 */
public abstract class RepoUtil {
    /**
     * Requires the ScmClientConfiguration implementation; any other IScmClientConfiguration fails
     * the cast.
     */
    private static void configureRepo(IScmClientConfiguration config, ITeamRepository repository) {
        ScmClientConfiguration clientConfiguration = (ScmClientConfiguration)config;

        /*
         * Defaults
         */
        ITypedPreferenceRegistry persistentPreferences = clientConfiguration.getPersistentPreferences();
        
        //connection timeout
        int timeout = persistentPreferences.getConnectionTimeout();
        // -1 means no timeout preference, so the repository keeps its own connection timeout.
        if (timeout != -1) {
            repository.setConnectionTimeout(timeout);
        }

        //content transfer threads
        int contentTransferThreads = persistentPreferences.getContentTransferThreads();
        // Clamps the preference to the range 1..50 before it becomes the platform-wide limit, so 0
        // or a negative value becomes 1 and 80 becomes 50.
        contentTransferThreads = Math.max(1, Math.min(50, contentTransferThreads));
        SCMPlatform.setMaxContentThreads(contentTransferThreads);
    }

	public static boolean isUuid(String uuidValue) {
        boolean isUuid = true;
        try {
            // Only IllegalArgumentException counts as "not a UUID". Any other exception from
            // valueOf propagates.
            com.ibm.team.repository.common.UUID.valueOf(uuidValue);
        } catch (IllegalArgumentException e) {
            isUuid = false;
        }
        return isUuid;
    }
    
    public static String getWorkspacesString(List<ISandboxWorkspace> wsInSandboxList) {
        StringBuilder wsStrBuilder = new StringBuilder();
        if (wsInSandboxList != null) {
            int size = wsInSandboxList.size();
            int i = 1;
            for (ISandboxWorkspace wsInSandbox : wsInSandboxList) {
                wsStrBuilder.append(wsInSandbox.getWorkspaceName());
                // The separator goes only between names, so ["a", "b", "c"] gives "a, b, c". A
                // null or empty list gives "".
                if (i < size) {
                    wsStrBuilder.append(", ");
                }
                i++;
            }
        }
        return wsStrBuilder.toString();
    }

    public static String getRepoUri(final IScmClientConfiguration config, final IFilesystemRestClient client, final ShareDTO share)
			throws FileSystemException {
		String repoUri = null;
	    // Wraps the share as a single workspace so that a lookup error can name it.
	    ISandboxWorkspace wsInSandbox = new SandboxWorkspace(share.getContextItemId(), share.getContextName(), share.getRepositoryId());
	    repoUri = getRepoUri(config, client, wsInSandbox.getRepositoryId(), Collections.singletonList(wsInSandbox));

		return repoUri;
	}

	public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId)
			throws FileSystemException {
	    return getRepoUri(config, client, repositoryId, null);
	}

	public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId, List<ISandboxWorkspace> wsInSandboxList)
			throws FileSystemException {
	    return getRepoUri(config, client, repositoryId, wsInSandboxList, false);
	}

	/**
	 * Resolution order: the URI already known for this repository id, then the --uri option or a
	 * server-side guess, then a final lookup whose failure is thrown. The first non-null result
	 * wins.
	 */
	public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId, List<ISandboxWorkspace> wsInSandboxList, boolean login)
			throws FileSystemException {
		String repoUri = null;   

		/*
		 * Try to get the repository URI from the current connection.
		 */
		try {
			// Any failure here is ignored and leaves repoUri null, so the command-line and guess
			// steps still run.
			repoUri = config.getRepositoryURI(repositoryId, null);
		} catch (Exception e) {
			/*
			 * Not in the current connection, try next option.
			 */
		}

		/*
		 * Try to get the repository URI from the command line.
		 */
		if (repoUri == null) {
			// check the URI option
			String cliRepoUri = config.getSubcommandCommandLine().getOption(CommonOptions.OPT_URI, null);
            if (cliRepoUri == null) {
    			// ask the client to guess the URI for this repository id
    			ParmsGuessRepositoryURI parms = new ParmsGuessRepositoryURI();
    			parms.repositoryId = repositoryId;
    			try {
    			    cliRepoUri = client.getGuessRepositoryURI(parms, null);
    			} catch (TeamRepositoryException e) {
                    // showRepoUriError always throws, so a failed guess ends the lookup with a
                    // repository lookup error instead of falling through to the final attempt.
                    RepoUtil.showRepoUriError(repositoryId, wsInSandboxList);
                }
            }
			if (cliRepoUri != null) {
				ConnectionInfo connInfo = null;
				try {
					connInfo = config.getConnectionInfo(cliRepoUri);
					// A FileSystemException here leaves repoUri null, so control reaches the final
					// lookup.
					repoUri = connInfo.getURI();
				} catch (FileSystemException e) {
					/*
					 * This URI does not point at the right repo, try next option.
					 */
				}
			}
		}

		/*
		 * Give up.
		 */
		if (repoUri == null) {
	        try {
	            repoUri = config.getRepositoryURI(repositoryId, null);
	        } catch (CLIFileSystemClientException e) {
	            // show repo URI error if not found 
	            if (e.getStatus().getCode() == 47) {
	                RepoUtil.showRepoUriError(repositoryId, wsInSandboxList);
	            }
	            throw e;
	        }
	    } else if (login) {
			ConnectionInfo connectionInfo = config.getConnectionInfo(repoUri);
			login(config, client, connectionInfo);
		}

		return repoUri;
	}

    /**
     * Always throws. With a workspace list the message also names the workspaces.
     */
    private static void showRepoUriError(String repositoryId, List<ISandboxWorkspace> wsInSandboxList) throws FileSystemException {
        if (wsInSandboxList != null) {
            throw StatusHelper.repositoryLookupFailed(NLS.bind(Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI, repositoryId, RepoUtil
                    .getWorkspacesString(wsInSandboxList))); 
        }
        throw StatusHelper.repositoryLookupFailed(NLS.bind(Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI2, repositoryId));
    }
	
    public static ScmVersionableIdentifierList getVersionIdentifiers(IScmRichClientRestService scmService,
            Collection<String> stateIds, IScmClientConfiguration config) throws FileSystemException {
        IScmRichClientRestService.ParmsGetVersionableIdentifiers parms = new IScmRichClientRestService.ParmsGetVersionableIdentifiers();
        // stateIds must not be null. An empty collection sends an empty array.
        parms.versionableStateIds = stateIds.toArray(new String[stateIds.size()]);
        ScmVersionableIdentifierList versionIdentifiers = null;
        try {
            versionIdentifiers = scmService.postGetVersionableIdentifiers(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_DETERMINE_VERSION_IDS, e, config.getWrappedErrorStream());
        }
        return versionIdentifiers;
    }

    public static UUID getStateId(IScmRichClientRestService scmService, UUID itemId, String versionNumber,
            String repositoryId, IScmClientConfiguration config) throws FileSystemException {
        IScmRichClientRestService.ParmsVersionableIdentifierState parms = new IScmRichClientRestService.ParmsVersionableIdentifierState();
        parms.versionableItemId = itemId.getUuidValue();
        parms.versionNumber = versionNumber;
        parms.repositoryId = repositoryId;
        ScmVersionableIdentifier versionableIdentifierState = null;
        try {
            versionableIdentifierState = scmService.getVersionableIdentifierState(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_DETERMINE_VERSION_STATE, e, config.getWrappedErrorStream());
        }
        String stateId = versionableIdentifierState.getStateId();
        // A null state id is returned as null rather than parsed.
        if (stateId == null) {
            return null;
        }
        return UUID.valueOf(stateId);
    }
    
    public static IVersionable[] findVersionablesQuery(IGenericQueryNode query, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        try {
            // Integer.MAX_VALUE places no cap on the result count, unlike the other query helpers,
            // which take maxResult from the caller.
            return SCMPlatform.getWorkspaceManager(repo).findVersionablesQuery(query, Integer.MAX_VALUE, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findWorkspacesQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findStreamsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IBaseline[] findBaselinesQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findBaselinesQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IChangeSet[] findChangeSetsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findChangeSetsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IBaselineSet[] findSnapshotsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findSnapshotsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IComponent[] findComponentsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findComponentsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }
    
    /**
	 * Fetch the iterations associated with the baseline set
	 *
	 * @param ss               - the baseline set to look up
	 * @param repo 
	 * @param config 
	 *
	 * @return List<IIteration> - iterations associated with the snapshot
	 * 
	 * @throws FileSystemException
	 */
	public static List<IIteration> getBaselineSetIterations(IBaselineSet ss, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        List<? extends IItemHandle> itemHandles = ss.getAssociatedItems(IIteration.ITEM_TYPE);
        // With no associated iterations this returns a new, modifiable empty list without
        // contacting the server.
        if (itemHandles.isEmpty()) {
            return new ArrayList<IIteration>(0);
        }

        try {
            List<IIteration> iterations = RepoUtil.<IIteration> getExistingAccessibleItems(IIteration.ITEM_TYPE, itemHandles, repo, config);
            return iterations;
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
	}

	/**
	 * Fetch the releases/deliverables associated with the baseline set
	 *
	 * @param ss               - the snapshot to look up
	 * @param repo             - the repository connection
	 * @param config           - the configuration
	 *
	 * @return List<IDeliverable> - releases associated with the snapshot
	 * 
	 * @throws FileSystemException
	 */
	public static List<IDeliverable> getBaselineSetReleases(IBaselineSet ss, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		List<? extends IItemHandle> itemHandles = ss.getAssociatedItems(IDeliverable.ITEM_TYPE);
		// Same early return as for iterations: no associated releases means no server call.
		if (itemHandles.isEmpty()) {
			return new ArrayList<IDeliverable>(0);
		}

		try {
			List<IDeliverable> releases = RepoUtil.<IDeliverable> getExistingAccessibleItems(IDeliverable.ITEM_TYPE, itemHandles, repo, config);
			return releases;
		} catch (TeamRepositoryException e) {
			throw new FileSystemException(e);
		}

	}
	
	/**
	 * Fetch a release by name
	 *
	 * @param release       - the name of the release
	 * @param projectArea   - the handle to the project area
	 * @param repo          - the repository connection
	 * @param config        - the configuration
	 *
	 * @return IDeliverable - release matching the name and project area
	 * 
	 * @throws FileSystemException
	 */
	public static IDeliverable getReleaseByName(String release, IProjectAreaHandle projectArea, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
	    try {
            IWorkItemClient workItemClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
            IDeliverable deliverable = workItemClient.findDeliverableByName(projectArea, release, IDeliverable.FULL_PROFILE, null);
			if (deliverable == null) {
				// Thrown inside the try block, so a missing release reaches the caller wrapped
				// with the fetch-releases message.
				throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_NoProcessAreaForStream, release));
			}
			return deliverable;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_RELEASES,
					e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}
	
    /**
     * 
     * @param ss	 Snapshot to query
     * @param repo   Connection to the repository
     * @param config Scm client configuration
     * @return Its project area
     * @throws FileSystemException
     */
    public static IProcessArea getSnapshotProjectArea(IBaselineSet ss, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	try {
    		// 1) Get snapshot owner/flow target
    		IWorkspaceHandle snapshotOwnerHandle = ss.getOwner();
    		IWorkspace snapshotStreamOwnerOrOwnerFlowTarget = null;
    		try {
    			snapshotStreamOwnerOrOwnerFlowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(snapshotOwnerHandle, 0, null);
    		} catch (ItemNotFoundException e) {
    			// The fetch exceptions are rethrown with messages that name the snapshot. They are
    			// still TeamRepositoryExceptions, so the outer catch wraps them.
    			throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_NoOwner, ss.getName()));
    		} catch (PermissionDeniedException e) {
    			throw new PermissionDeniedException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_InaccessibleOwner, ss.getName()));    			
    		}
    		// 1) If the owner of the snapshot is not a stream, check to see if it is a workspace with a flow target
    		if (snapshotStreamOwnerOrOwnerFlowTarget != null && !snapshotStreamOwnerOrOwnerFlowTarget.isStream()) {
    			IWorkspaceConnection wsc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(snapshotStreamOwnerOrOwnerFlowTarget, null);
    			IWorkspaceHandle workspaceFlowTarget = wsc.getProcessFlowTarget();
    			if (workspaceFlowTarget == null) {
    				throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_NoFlowTargets, ss.getName()));
    			}
    			try {
    				snapshotStreamOwnerOrOwnerFlowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceFlowTarget, 0, null);
    			} catch (ItemNotFoundException e) {
    				throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_MissingFlow, ss.getName()));
    			} catch (PermissionDeniedException e) {
    				throw new PermissionDeniedException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_InaccessibleFlow, ss.getName()));    			
    			}
    		}
    		// 1) If that stream is not a stream, then error out
    		if (snapshotStreamOwnerOrOwnerFlowTarget == null || !snapshotStreamOwnerOrOwnerFlowTarget.isStream()) {
    			throw new ItemNotFoundException(Messages.RepoUtil_NoProcessAreaForSnapshot); 
    		}
    		// 2) From the stream, get the process area from the Owner
    		IAuditableHandle processAreaHandle = snapshotStreamOwnerOrOwnerFlowTarget.getOwner();
    		// Also false for a null owner handle.
    		if (!(processAreaHandle instanceof IProcessAreaHandle)) {
    			throw new ItemNotFoundException(Messages.RepoUtil_NoProcessAreaForStream);
    		}
    		// 3) Go from the process area to its project area
    		IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem(processAreaHandle, 1, null);
			IProjectArea projectArea;
    		// A team area's project area has to be fetched separately. Any other process area is
    		// cast directly to a project area.
    		if (processArea instanceof ITeamArea) {
    			ITeamArea teamArea = (ITeamArea) processArea;
    	    	projectArea = (IProjectArea)repo.itemManager().fetchCompleteItem(teamArea.getProjectArea(), 1, null);
    		} else {
    			projectArea = (IProjectArea)processArea;
    		}
    		return projectArea;
    	} catch (TeamRepositoryException e) {
    		throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_PROJECTAREAS,
    				e, config.getWrappedErrorStream(), repo.getRepositoryURI());
    	}
    }
    
    /**
	 * Find the Iteration matching the give iterationTimeline iteration string for a process area
     * 
     * @param iterationTimeline -  Iteration(iterationTimeline) to query
     * @param processAreaHandle -  Process area whose timeline will be searched for an iteration matching iterationTimeline
     * @param repo              -  Connection to the repository
     * @param config            -  Scm client configuration
     * @return                     Returns the handle to the iteration matching the iterationTimeline
     * @throws FileSystemException
     */
    public static IIterationHandle getProcessAreaIterationByName(String iterationTimeline, IProcessAreaHandle processAreaHandle, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	// Rejected before the try block, so this surfaces as IllegalArgumentException and is not
    	// wrapped in a FileSystemException.
    	if (iterationTimeline == null) {
    		throw new IllegalArgumentException("'iterationTimeline' cannot be null"); //$NON-NLS-1$
    	}
    	try {
    		// The instanceof test is also false for a null handle, so null is reported as a
    		// missing process area.
    		if (!(processAreaHandle instanceof IProcessAreaHandle)) {
    			throw new ItemNotFoundException(Messages.RepoUtil_NoProcessAreaForStream);
    		}
    		IIteration iteration = null;
    		IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem(processAreaHandle, 1, null);
    		List<String> segments = StringUtils.split(iterationTimeline, "/"); //$NON-NLS-1$
    		List<IDevelopmentLineHandle> devLineHandles = new ArrayList<IDevelopmentLineHandle>();
    		if (processArea instanceof ITeamArea) {
    			ITeamArea teamArea = (ITeamArea) processArea;
        		IProjectArea projectArea = (IProjectArea)repo.itemManager().fetchCompleteItem(teamArea.getProjectArea(), 1, null);
        		devLineHandles.addAll(Arrays.asList(projectArea.getDevelopmentLines()));
    		} else if (processArea instanceof IProjectArea) {
    			IProjectArea projectArea = (IProjectArea) processArea;
    			devLineHandles.addAll(Arrays.asList(projectArea.getDevelopmentLines()));
    		}
    		List<IDevelopmentLine> fetchedDevLines = new ArrayList<IDevelopmentLine>(devLineHandles.size());
    		if (!devLineHandles.isEmpty()) {
				// The permission-aware fetch returns only the items the user may read. Unreadable
				// development lines are skipped rather than failing the lookup.
				IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(devLineHandles, 1, null);
				for (Object o : result.getRetrievedItems()) {
					if (o instanceof IDevelopmentLine) {
						fetchedDevLines.add((IDevelopmentLine)o);
					}
				}
    		}
    		if (!fetchedDevLines.isEmpty()) {
    	    	// Removes the first path segment, which must match a development line label. For
    	    	// "Main/Sprint 1/Week 2" the line label must be "Main" and search receives
    	    	// ["Sprint 1", "Week 2"]. The same shortened list is passed to every search call.
    	    	String timelineSegment = segments.remove(0);
    			for (IDevelopmentLine devLine : fetchedDevLines) {
    				/*
    				 * If the label of the development line matches that first segment of the timeline
    				 * spec then enter the search
    				 */
    				if (timelineSegment.equals(devLine.getLabel())) {
        				List<IIterationHandle> children = Arrays.asList(devLine.getIterations());
        				IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(children, 1, null);
        				// The visited set is shared by all top-level iterations of one development
        				// line. A fresh set is created for each matching line.
        				Set<UUID> visited = new HashSet<UUID>();
        				for (Object o : result.getRetrievedItems()) {
        					if (o instanceof IIteration) {
        						IIteration iteration1 = search(repo, segments, (IIteration)o, visited, null);
        						if (iteration1 != null) {
        							// A second match from any iteration of any development line
        							// with the matching label is an error, because iteration is
        							// kept across the loop over lines.
        							if (iteration != null) {
        								throw new TeamRepositoryException(Messages.RepoUtil_MULTIPLE_ITERATIONS_FOUND); 
        							}
        							iteration = (IIteration) iteration1;
        						}
        					}
        				}
    				}
    			}
    		}
    		// Reached when there were no readable development lines, no line label matched, or
    		// search found nothing.
    		if (iteration == null) {
    			throw new ItemNotFoundException(Messages.RepoUtil_NoIterationMatchInProcessArea); 
    		}
    		return iteration;
    	} catch (TeamRepositoryException e) {
    		// Every TeamRepositoryException, including the not-found and multiple-match ones
    		// raised above, is wrapped with the timeline string in the message.
    		throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITERATIONS, new Object [] {iterationTimeline}),
    				e, config.getWrappedErrorStream(), repo.getRepositoryURI());
    	}
    }

}
