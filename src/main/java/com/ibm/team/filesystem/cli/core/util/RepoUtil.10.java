package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.MetronomeModel;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IApplicationEndListener;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentFolderEntryReportList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmItemQueryResult;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmQueryItem;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class RepoUtil {
    /**
     * Walks the iteration tree, matching one path segment per level. Throws if more than
     * one iteration matches the full path.
     */
    private static IIteration search(ITeamRepository repo, List<String> segments, IIteration iteration,
            Set<UUID> visited, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // An empty or null path, a null iteration, or an iteration already visited ends the walk
        // with null. The visited set is shared across all branches, so an iteration reached twice
        // is only searched once.
        if (segments != null && !segments.isEmpty() && iteration != null && !visited.contains(iteration.getItemId()))
        {
            visited.add(iteration.getItemId());
            // Copy the segments, since sibling children each need the same remaining path and the
            // caller's list must stay intact.
            List<String> newSegments = new ArrayList<String>(segments);
            String currentSegment = newSegments.remove(0);
            if (currentSegment.equals(iteration.getLabel()))
            {
                if (newSegments.isEmpty())
                {
                    return iteration;
                }
                List<IIterationHandle> children = Arrays.asList(iteration.getChildren());
                IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(children, 1, monitor);
                IIteration foundIteration = null;
                for (Object o : fetchResult.getRetrievedItems())
                {
                    if (o instanceof IIteration)
                    {
                        IIteration foundNode = search(repo, newSegments, (IIteration) o, visited, monitor);
                        if (foundNode != null)
                        {
                            // Two different children each matched the rest of the path, so the
                            // path is ambiguous and the search fails instead of picking one.
                            if (foundIteration != null)
                            {
                                throw new TeamRepositoryException(Messages.RepoUtil_MULTIPLE_ITERATIONS_FOUND);
                            }
                            foundIteration = foundNode;
                        }
                    }
                }
                // Null when no child matched the remaining segments.
                return foundIteration;
            }
            return null;
        }
        return null;
    }

    public static WorkspaceDetailsDTO getFlowTargetDetails(WorkspaceDetailsDTO workspace, FlowType direction,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException
    {
        // Null when the workspace has no flow target in this direction.
        ParmsWorkspace targetFlowItem = getFlowTarget(workspace, direction, true);
        if (targetFlowItem != null)
        {
            try
            {
                // The return value is not used. Only the IllegalArgumentException it may throw
                // matters, and that makes this method return null.
                getSharedRepository(targetFlowItem.repositoryUrl, true);
                ParmsGetWorkspace parms = new ParmsGetWorkspace(targetFlowItem, false, false);
                parms.refresh = false;
                // Exactly one request is sent, so the first entry is its result.
                return getWorkspaceDetails(new ParmsGetWorkspace[] {parms}, client, config).get(0);
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
        return null;
    }

    public static ScmComponentFolderEntryReportList searchFilesByNamePattern(IScmRichClientRestService scmService,
            IScmRichClientRestService.ParmsGetWorkspaceFindVersionablesByNamePattern parms)
            throws TeamRepositoryException
    {
        try
        {
            return scmService.postGetWorkspaceFindVersionablesByNamePattern(parms);
        }
        catch (TeamRepositoryException e)
        {
            // Callers see service failures as FileSystemException, with the original as its cause.
            throw new FileSystemException(e);
        }
    }

    public static boolean isAllowedMaxValue(ICommandLine cli, int defalutValue, int allowedMaxValue)
            throws FileSystemException
    {
        int maxResult = getMaxResultsOption(cli, defalutValue);
        // An unlimited request is treated as asking for the allowed maximum
        if (maxResult == Integer.MAX_VALUE)
        {
            maxResult = allowedMaxValue;
        }
        if (maxResult <= allowedMaxValue)
        {
            return true;
        }
        return false;
    }

    public static String getQueryItemUUIDForSelector(IScmClientConfiguration config, ITeamRepository repository,
            String queryItemSelector) throws FileSystemException
    {
        IUuidAliasRegistry.IUuidAlias alias = lookupUuidAndAlias(queryItemSelector, repository.getRepositoryURI());
        // A registered alias of query item or unknown type is used as is, with no server round
        // trip.
        if (alias != null
                && (alias.getItemType().equals(ItemType.QUERY_ITEM) || alias.getItemType().equals(ItemType.UNKNOWN)))
        {
            return alias.getUuid().getUuidValue();
        }

        IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext) repository)
                .getServiceInterface(IScmRichClientRestService.class);
        try
        {
            // Look the query item up by its exact name
            IScmRichClientRestService.ParmsRunQuery queryParms = new IScmRichClientRestService.ParmsRunQuery();
            queryParms.resultType = IQueryItem.ITEM_TYPE.getNamespaceURI() + "." + IQueryItem.ITEM_TYPE.getName(); //$NON-NLS-1$
            // The criteria string is the field and match mode, then a newline, then the value. The
            // selector is sent as typed.
            queryParms.criteria = new String[] {"Name:exact\n" + queryItemSelector}; //$NON-NLS-1$
            ScmItemQueryResult result = scmService.postRunQuery(queryParms);
            // No match is reported as a selector error rather than returning null.
            if (result.getItems().isEmpty())
            {
                throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_13, "queryitem", queryItemSelector)); //$NON-NLS-1$
            }
            // Several query items share this name, so all of them are listed to the user before
            // failing.
            if (result.getItems().size() != 1)
            {
                List<SubcommandUtil.ItemInfo> foundList = new ArrayList<SubcommandUtil.ItemInfo>(result.getItems().size());
                for (Object object : result.getItems())
                {
                    ScmQueryItem queryItem = (ScmQueryItem) object;
                    String ownerName = null;
                    SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(queryItem.getName(),
                            queryItem.getItemId(), repository.getRepositoryURI(), ownerName, ItemType.QUERY_ITEM);
                    foundList.add(itemInfo);
                }
                SubcommandUtil.displayAmbiguousSelectorException(queryItemSelector, foundList, config);
                throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_2, "queryitem", queryItemSelector)); //$NON-NLS-1$
            }
            return ((ScmQueryItem) result.getItems().get(0)).getItemId();
        }
        catch (TeamRepositoryException e)
        {
            // Any repository failure is reported with the repository URI for context.
            throw StatusHelper.wrap(Messages.RepoUtil_6, e, config.getWrappedErrorStream(),
                    repository.getRepositoryURI());
        }
    }

    private static void printErrorUntrackedWorkspaces(List<ParmsWorkspace> wsParms, String disallowedMessage,
            IndentingPrintStream out) throws TeamRepositoryException
    {
        // Singular or plural header, depending on how many workspaces are listed.
        if (wsParms.size() == 1)
        {
            out.println(Messages.RepoUtil_UNTRACKED_HEADER_ONE);
        }
        else
        {
            out.println(Messages.RepoUtil_UNTRACKED_HEADER);
        }
        for (ParmsWorkspace wsParm : wsParms)
        {
            out.indent().println(wsParm.getWorkspaceConnection(null).getResolvedWorkspace().getName());
        }
        // Always throws after listing the workspaces, so callers never continue past an untracked
        // workspace.
        throw StatusHelper.disallowed(disallowedMessage);
    }

    public static void validateWorkspacesAreTracked(List<ParmsWorkspace> wsList, String disallowedMessage,
            IScmClientConfiguration config) throws FileSystemException
    {
        try
        {
            // Tracking is checked only inside Eclipse. Elsewhere every workspace is accepted.
            if (Discovery2.RESOLVER.isRunningInEclipse())
            {
                IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
                // Collect every untracked workspace first, so the user sees them all in one error
                // instead of one at a time.
                List<ParmsWorkspace> untrackedWorkspaceList = new ArrayList<ParmsWorkspace>();
                for (ParmsWorkspace wsParm : wsList)
                {
                    IWorkspaceHandle wsHandle = wsParm.getWorkspaceHandle();
                    if (!manager.isWorkspaceTracked(wsHandle))
                    {
                        untrackedWorkspaceList.add(wsParm);
                    }
                }
                if (!untrackedWorkspaceList.isEmpty())
                {
                    printErrorUntrackedWorkspaces(untrackedWorkspaceList, disallowedMessage,
                            config.getWrappedErrorStream());
                }
            }
        }
        catch (TeamRepositoryException e)
        {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_WS_CONNECTION, e, config.getWrappedErrorStream());
        }
    }

    public static void validateWorkspaceIsTracked(ParmsWorkspace wsParm, String disallowedMessage,
            IScmClientConfiguration config) throws FileSystemException
    {
        try
        {
            if (Discovery2.RESOLVER.isRunningInEclipse())
            {
                IWorkspaceHandle wsHandle = wsParm.getWorkspaceHandle();
                IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
                if (!manager.isWorkspaceTracked(wsHandle))
                {
                    // The disallowed message is a template that receives the workspace name as its
                    // first argument.
                    throw StatusHelper.disallowed(NLS.bind(disallowedMessage,
                            wsParm.getWorkspaceConnection(null).getResolvedWorkspace().getName()));
                }
            }
        }
        catch (TeamRepositoryException e)
        {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_WS_CONNECTION, e, config.getWrappedErrorStream());
        }
    }

    public static class AmbiguousSelectorException extends SelectorException
    {
        private static final long serialVersionUID = -7398601762452421156L;

        private final List<? extends IItem> matched;

        public AmbiguousSelectorException(ItemType type, String selector, List<? extends IItem> poss, List<? extends IItem> matched,
                ITeamRepository repo)
        {
            // With a single repository, every possibility is attributed to it.
            super(type, Collections.singleton(selector), poss, Collections.singletonList(repo));
            this.matched = matched;
        }

        public AmbiguousSelectorException(ItemType type, String selector, List<? extends IItem> poss, List<? extends IItem> matched,
                List<ITeamRepository> repos)
        {
            super(type, Collections.singleton(selector), poss, repos);
            this.matched = matched;
        }

        /**
         * The items that matched the selector, kept apart from the full list of possibilities.
         */
        public List<? extends IItem> getMatched()
        {
            return matched;
        }

        @Override
        public boolean isSelectorAmbiguous()
        {
            return true;
        }
    }

    /**
     * Directions of flows that items can have
     */
    public enum FlowType {
        INCOMING,
        OUTGOING;
    }

    /**
     * Types of items that could have been selected
     */
    public enum ItemType
    {
        WORKSPACE("workspace"),
        STREAM("stream"),
        COMPONENT("component"),
        CHANGESET("changeset"),
        CHANGE("change"),
        SNAPSHOT("snapshot"),
        BASELINE("baseline"),
        VERSIONABLE("versionable"),
        CONTRIBUTOR("contributor"),
        PROJECTAREA("projectarea"),
        TEAMAREA("teamarea"),
        WORKITEM("workitem"),
        ACCESSGROUP("accessgroup"),
        /**
         * Type strings do not always follow the constant name.
         */
        WORKSPACE_COMPONENT_STATE("historyRef"),
        QUERY_ITEM("queryitem"),
        UNKNOWN("Unknown");
        
        private final String type;

        ItemType(String type)
        {
            this.type = type;
        }

        public String getType()
        {
            return type;
        }
    }

    public static class SelectorException extends Exception
    {
        private static final long serialVersionUID = -3065782077308337603L;

        private final ItemType type;
        private final Collection<String> selectors;
        private final List<? extends IItem> possibilities;
        private final Map<IItem, ITeamRepository> mapPossibilities2Repo;

        protected  SelectorException(ItemType type, Collection<String> selectors, List<? extends IItem> possibilities, List<ITeamRepository> possibilitiesRepo)
        {
            if (selectors == null)
            {
                throw new IllegalArgumentException();
            }
            if (selectors.size() == 0)
            {
                throw new IllegalArgumentException();
            }
            // Invariants: with no possibilities there must be no repositories, and with more than
            // one repository there must be exactly one per possibility, paired by position. A
            // single repository is shared by every possibility.
            if ( ((possibilities.size() == 0) && (possibilitiesRepo.size() != 0)) ||
                 ((possibilitiesRepo.size() > 1)  && (possibilitiesRepo.size() != possibilities.size())) )
            {
                throw new IllegalArgumentException();
            }
            
            this.type = type;            
            this.selectors = selectors;
            this.possibilities = possibilities;
            // Keyed by the item itself, so possibilities that are equal under IItem.equals share
            // one entry and the last repository assigned wins.
            this.mapPossibilities2Repo = new HashMap<IItem, ITeamRepository> (possibilities.size());
            int index=0;
            for (IItem item : possibilities)
            {
                if (possibilitiesRepo.size() == 1)
                {
                    mapPossibilities2Repo.put(item, possibilitiesRepo.get(0));
                }
                else
                {
                    mapPossibilities2Repo.put(item, possibilitiesRepo.get(index++));
                }
            }
        }

        public String getSelector()
        {
            // Only defined for a single selector; callers holding several must use getSelectors.
            if (selectors.size() == 1)
            {
                return selectors.iterator().next();
            }
            else
            {
                throw new IllegalStateException(Messages.RepoUtil_12);
            }
        }

        public Collection<String> getSelectors()
        {
            return selectors;
        }

        public boolean hasMultipleSelectors()
        {
            if (selectors.size() > 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public List<? extends IItem> getPossibilities()
        {
            return possibilities;
        }

        public ITeamRepository getItemRepo(IItem item)
        {
            return mapPossibilities2Repo.get(item);
        }

        public String getItemRepoUri(IItem item)
        {
            // The item must be one of the possibilities; an unknown item has no map entry and
            // fails here.
            return mapPossibilities2Repo.get(item).getRepositoryURI();
        }

        public ItemType getType()
        {
            return type;
        }

        public boolean isSelectorAmbiguous()
        {
            return false;
        }

        public boolean isSelectorUnmatched()
        {
            return false;
        }
    }

    public static class UnmatchedSelectorException extends SelectorException
    {
        private static final long serialVersionUID = -6918032994009549604L;

        public UnmatchedSelectorException(ItemType type, String selector, List<? extends IItem> poss, ITeamRepository repo)
        {
            this(type, Collections.singleton(selector), poss, Collections.singletonList(repo));
        }

        public UnmatchedSelectorException(ItemType type, String selector, List<? extends IItem> poss, List<ITeamRepository> repos)
        {
            this(type, Collections.singleton(selector), poss, repos);
        }

        public UnmatchedSelectorException(ItemType type, Collection<String> selectors, List<? extends IItem> poss,
                ITeamRepository repo)
        {
            super(type, selectors, poss, Collections.singletonList(repo));
        }

        public UnmatchedSelectorException(ItemType type, Collection<String> selectors, List<? extends IItem> poss,
                List<ITeamRepository> repos)
        {
            super(type, selectors, poss, repos);
        }

        @Override
        public boolean isSelectorUnmatched()
        {
            return true;
        }
    }



    /*
     * Collects service method statistics for a repository while the program runs and prints
     * them to the error stream when the application ends.
     */
    private static class TripListener implements IApplicationEndListener, IListener
    {
        /**
         * Compares the name of two classes ignoring case.  <code>null</code> is not allowed
         */
        private static class ClassNameComparator implements Comparator<Class<?>>
        {
            @Override
            public int compare(Class<?> arg0, Class<?> arg1)
            {
                return String.CASE_INSENSITIVE_ORDER.compare(arg0.getName(), arg1.getName());
            }
        }

        /**
         * Compares the name of two methods ignoring case.  <code>null</code> is not allowed
         */
        public static class MethodNameComparator implements Comparator<Method>
        {
            @Override
            public int compare(Method arg0, Method arg1)
            {
                return String.CASE_INSENSITIVE_ORDER.compare(arg0.getName(), arg1.getName());
            }
        }



        private final Map<Class<?>, Set<Method>> serviceMap;
        private final ITeamRepository repo;


        public TripListener(ITeamRepository repository)
        {
            this.repo = repository;

            this.serviceMap = new HashMap<Class<?>, Set<Method>>();

            // Add the listener to catch all service method events
            this.repo.statistics().addGenericListener("com.ibm.team.repository.statistics.serviceMethod", this); //$NON-NLS-1$

            MetronomeModel model = MetronomeModel.getInstance();
            model.addedRepository(repository);
            // Counts and times start from zero when the listener is created, so the report covers
            // only this run.
            model.resetServiceMethodStats(this.repo.statistics());
        }

        public void run(IClientConfiguration config)
        {
            PrintStream out = config.getContext().stderr();

            // When the program ends output all the statistics
            out.println("Service Trip Statistics:"); //$NON-NLS-1$

            IStatistics stats = this.repo.statistics();

            stats.purgeGenericListener(this);

            MetronomeModel model = MetronomeModel.getInstance();

            // Sort the interfaces by name
            TreeSet<Class<?>> orderedClasses = new TreeSet<Class<?>>(new ClassNameComparator());
            // Classes whose names differ only in case compare equal and would share one entry.
            orderedClasses.addAll(serviceMap.keySet());

            List<String> vals = new ArrayList<String>(serviceMap.size() * 8);
            // Header row. The table has three columns, so entries are always added in threes.
            Collections.addAll(vals, "Interface/method", "Calls", "Time"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            long totalElapsedTime = 0;

            for (Class<?> service : orderedClasses)
            {
                String serviceFullName = service.getName();
                
                // Chop off the package name. Keep the chars after the last period
                String serviceName = serviceFullName.substring(serviceFullName.lastIndexOf('.') + 1);
                int serviceCallCount = 0;
                long serviceElapsedTime = 0;

                // Get the total time for all methods on the interface
                for (Method serviceMethod : serviceMap.get(service))
                {
                    // Counts and times come from the model. The map only decides which methods are
                    // reported.
                    serviceCallCount += model.getMethodCallCount(stats, service, serviceMethod);
                    serviceElapsedTime += model.getMethodElapsedTime(stats, service, serviceMethod);
                }

                // Only interface totals are summed, so method times are not counted twice.
                totalElapsedTime += serviceElapsedTime;

                String indent = "  "; //$NON-NLS-1$
                Collections.addAll(vals,
                                   indent + serviceName,
                                   Integer.toString(serviceCallCount),
                                   serviceElapsedTime + "ms"); //$NON-NLS-1$

                // Sort the methods by name, but only for this interface
                TreeSet<Method> orderedMethods = new TreeSet<Method>(new MethodNameComparator());
                // The TreeSet compares by name only, so overloaded methods of one interface share
                // a single row, while the interface totals above still add up every method in the
                // HashSet.
                orderedMethods.addAll(serviceMap.get(service));

                indent = "    "; //$NON-NLS-1$
                for (Method serviceMethod : orderedMethods)
                {
                    Collections.addAll(
                        vals,
                        indent + serviceMethod.getName(),
                        Long.toString(model.getMethodCallCount(stats, service, serviceMethod)),
                        " " + model.getMethodElapsedTime(stats, service, serviceMethod) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            StringUtil.printTable(new IndentingPrintStream(out),
                                  new StringUtil.PaddingInstruction[] {
                                      StringUtil.PaddingInstruction.LEFT_WITH_ALTERNATING_DOTS,
                                      StringUtil.PaddingInstruction.RIGHT_WITH_SPACE,
                                      StringUtil.PaddingInstruction.RIGHT_WITH_SPACE
                                  },
                                  vals.toArray(new String[vals.size()]));

            // Print total time at the bottom

            out.println("-- Total time in service calls: " + totalElapsedTime + "ms"); //$NON-NLS-1$ //$NON-NLS-2$

            // Unregister at the end, so no events arrive after the report is printed.
            this.repo.statistics().removeGenericListener("com.ibm.team.repository.statistics.serviceMethod", this); //$NON-NLS-1$
        }

        @SuppressWarnings("unchecked")
        public void handleEvents(@SuppressWarnings("rawtypes") List events)
        {
            // For each event on a service
            for (Object eventObj : events)
            {
                // Every event is assumed to be a property change event, and any other type fails
                // the cast.
                IPropertyChangeEvent event = (IPropertyChangeEvent) eventObj;
                Object eventObject = event.getObject();
                if (eventObject instanceof Method)
                {
                    Method eventMethod = (Method) eventObject;
                    // Methods are grouped by their declaring class, so inherited methods appear
                    // under the interface that declares them.
                    Class<?> service = eventMethod.getDeclaringClass();

                    // Map the service over all the methods on that service
                    if (!serviceMap.containsKey(service))
                    {
                        // A set, so repeated calls to the same method are recorded once.
                        serviceMap.put(service, new HashSet<Method>());
                    }

                    serviceMap.get(service).add(eventMethod);
                }
            }
        }
    }
}
