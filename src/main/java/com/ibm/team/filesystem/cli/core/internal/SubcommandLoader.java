/*
 * Keeps one loader per scope name in a static map. Each loader lazily builds, once, the list of
 * subcommand definitions contributed to the "subcommand" extension of
 * "com.ibm.team.filesystem.cli.core" whose scope includes its name. Top-level lookup by name or
 * alias, child lookup by parent id, and a validate pass over ids, names, help and parent chains
 * all trigger that load first.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;

public class SubcommandLoader {
    /**
     * Maps scope name to its loader; created on first use under the class lock.
     */
    private static HashMap<String, SubcommandLoader> loaders = null;
    
    /**
     * Shared by all loaders and overwritten on each getScope call; definitions keep whatever
     * stream it holds when their loader first loads.
     */
    private static PrintStream printStream;
    /**
     * A null group name maps to the "" key; repeated calls with the same name return the same
     * loader.
     */
    public synchronized static SubcommandLoader getScope(String groupName, PrintStream ps) {
        if (groupName == null)
            groupName = ""; //$NON-NLS-1$
        printStream = ps;
        if (loaders == null)
            loaders = new HashMap<String, SubcommandLoader>();
        SubcommandLoader loader = loaders.get(groupName);
        if (loader == null) {
            loader = new SubcommandLoader(groupName);
            loaders.put(groupName, loader);
        }
        return loader;
    }
    
    /**
     * Gathers the scopes of all contributed subcommands, deduplicated and sorted; an element with
     * no scope contributes "default".
     */
    public static Collection<String> getAllScopeNames() {
        SortedSet<String> allScopes = new TreeSet<String>();
        IConfigurationElement[] configs = RegistryFactory.getRegistry().getConfigurationElementsFor("com.ibm.team.filesystem.cli.core", "subcommand"); //$NON-NLS-1$ //$NON-NLS-2$
        for (IConfigurationElement config : configs) {
            Collection<String> scopes = SubcommandDefinition.getScopes(config);
            allScopes.addAll(scopes);
        }
        return allScopes;
    }
    
    /**
     * Null until the first loadSubcommands call, which fills it.
     */
    List<ISubcommandDefinition> subcommands;
    private final String group;
    
    public SubcommandLoader(String group){this.group=group;};
    
    
    /**
     * Synchronized so that concurrent first callers build the list only once.
     */
    private synchronized void loadSubcommands() {
    	if (subcommands != null) return;
        IConfigurationElement[] configs = RegistryFactory.getRegistry().getConfigurationElementsFor("com.ibm.team.filesystem.cli.core", "subcommand"); //$NON-NLS-1$ //$NON-NLS-2$       	
        subcommands = new ArrayList<ISubcommandDefinition>(configs.length);
        for(IConfigurationElement config : configs){
    		if (SubcommandDefinition.inGroup(config,group)) {
            	SubcommandDefinition defn = new SubcommandDefinition(this, config, printStream);
	            subcommands.add(defn);
            }
        }
    }
    
    /**
     * Throws AssertionError at the first broken rule instead of returning false: missing name,
     * missing id, duplicate id, neither options class nor long help, or a parent cycle. The cycle
     * walk records ids upward from the parent, so a chain a to b to a fails naming the definition
     * and the repeated id.
     */
    public boolean validate() {
        loadSubcommands();
        HashSet<String> ids = new HashSet<String>();
        for(ISubcommandDefinition d : subcommands){
        	SubcommandDefinition defn = (SubcommandDefinition)d;
            if (defn.getFullSubcommandName()==null) throw new AssertionError(NLS.bind(Messages.SubcommandLoader_0, defn.getId()));
            String id = defn.getId();
            if (id==null) throw new AssertionError(NLS.bind(Messages.SubcommandLoader_1, defn.getFullSubcommandName()));
            if (ids.contains(id)) throw new AssertionError(NLS.bind(Messages.SubcommandLoader_2, id));
            ids.add(id);
            if (defn.getOptionsClass()==null && defn.getLongHelp()==null)
                throw new AssertionError(NLS.bind(Messages.SubcommandLoader_3, defn.getFullSubcommandName(), id));
            if (defn.getParentId()!=null) {
                HashSet<String> ancestors = new HashSet<String>();
                ISubcommandDefinition parent = defn.getParent();
                do {
                    if (ancestors.contains(parent.getId()))
                        throw new AssertionError(NLS.bind(Messages.SubcommandLoader_4, defn.getId(), parent.getId()));
                    ancestors.add(parent.getId());
                    parent = parent.getParent();
                }while (parent!=null);
            }
        }
        return true;
    }
    
    /**
     * Checks names before aliases and only among definitions without a parent; returns null when
     * nothing matches.
     */
    public ISubcommandDefinition loadToplevel(String name) {
        loadSubcommands();
        
        for(ISubcommandDefinition defn : subcommands)	
        	if(name.equals(defn.getFullSubcommandName()) && defn.getParent()==null)
        		return defn;
        for(ISubcommandDefinition defn : subcommands)
        	for(String alias : defn.getAliases())
        		if(name.equals(alias) && defn.getParent()==null)
        			return defn;
        return null;
    }
        
    /**
     * Returns the loader's own list rather than a copy.
     */
    public Collection<ISubcommandDefinition> getAllDefinitions() {
        loadSubcommands();
        return subcommands;
    }
    
    /**
     * Children are matched by parent id within this scope only; a definition without an id is
     * rejected before anything loads.
     */
    public Collection<ISubcommandDefinition> getChildSubcommands(ISubcommandDefinition defn) {
        String id = defn.getId();
        if (id==null)
            throw new IllegalArgumentException(Messages.SubcommandLoader_5);
        loadSubcommands();
        ArrayList<ISubcommandDefinition> children = new ArrayList<ISubcommandDefinition>(subcommands.size());
        for(ISubcommandDefinition child :subcommands){
        	String parentId = child.getParentId();
        	if(parentId == null)
        		continue;
        	if(id.equals(parentId))
        		children.add(child);
        }
        return children;
    }
}
