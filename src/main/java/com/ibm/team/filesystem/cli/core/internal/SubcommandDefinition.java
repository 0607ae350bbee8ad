/*
 * Wraps one registry configuration element that describes a CLI subcommand, reading its attributes
 * (name, help, options class, aliases, parent, scope) and turning them into an options object, a
 * loaded subcommand instance and a place in the command tree. Parent and child lookups go back
 * through the owning SubcommandLoader, which holds the definitions of the same scope. The
 * initialize method reads the "initpolicy" attribute, the current directory, the directory option
 * and whether a daemon is present. From these it picks a copy file area root and working
 * directory, sometimes claiming a numbered scratch area, and sometimes registers a sandbox with
 * the sharing manager.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommand;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.CopyFileAreaLockedByOtherProcess;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

class SubcommandDefinition implements ISubcommandDefinition{

	/**
	 * The contributed registry element; every attribute read goes through it.
	 */
	IConfigurationElement ext;
	private final SubcommandLoader loader;
	private String name= null;
	private String shortHelp = null;
	/**
	 * Receives a warning when a required attribute is missing; the getter still returns null in
	 * that case.
	 */
	private PrintStream printStream;
	/**
	 * Path, relative to a claimed scratch area, of the preference file that clearPreferences
	 * deletes before the area is handed out.
	 */
	private static final String PREFERENCES_RCP_CORE_PREFS = ".metadata/.plugins/org.eclipse.core.runtime/.settings/com.ibm.team.filesystem.rcp.core.prefs"; //$NON-NLS-1$
	
	public SubcommandDefinition(SubcommandLoader loader, IConfigurationElement config, PrintStream printStream) {
	    this.loader = loader;
		this.ext = config;
		this.printStream = printStream;
	}

	public String getAttr(String attrName) {
	    return getAttr(attrName, true);
	}
	
	/**
	 * When required and absent, prints Messages.SubcommandDefinition_0 bound to the attribute name
	 * but does not throw, so callers must still handle null.
	 */
	private String getAttr(String attrName, boolean required) {
	    String attr = ext.getAttribute(attrName);
	    if (required && attr==null) {
	    	printStream.println(NLS.bind(Messages.SubcommandDefinition_0, attrName));
	    }
	    return attr;
	      
	}
	
    /**
     * Cached after the first non-null read; a missing name stays null, so each later call reads
     * the attribute and prints the warning again.
     */
    public String getFullSubcommandName() {
    	if(name == null)
    		name =  getAttr("name"); //$NON-NLS-1$
    	return name;
    }
    
    /**
     * Cached the same way as the name; a missing short help is re-read and warned about on every
     * call.
     */
    public String getShortHelp() {
    	if(shortHelp == null)
    		shortHelp = getAttr("shortHelp"); //$NON-NLS-1$
    	return shortHelp;
    }
    
    public String getLongHelp() {
        return ext.getAttribute("longHelp"); //$NON-NLS-1$
    }
    
    public String getOptionsClass() {
        return ext.getAttribute("options"); //$NON-NLS-1$
    }
    
    /**
     * With no options class, builds an empty Options(false) that depends on long help; otherwise
     * instantiates the IOptionSource named by "options" and uses its options, wrapping a
     * CoreException in LoadOptionsException with the subcommand name. Long help, when present, is
     * set on either result.
     */
    public Options getOptions() throws LoadOptionsException, ConflictingOptionException {
        Options opts = null;
        boolean mustSet= true;
        if (getOptionsClass() == null) {
            opts = new Options(false);
        }else {
            IOptionSource src;
            try {
                src = (IOptionSource)ext.createExecutableExtension("options"); //$NON-NLS-1$
            }catch(CoreException e) {
                throw new LoadOptionsException(getFullSubcommandName(), e);
            }
            opts = src.getOptions();
            mustSet= false;
        }
        String longHelp = getLongHelp();
        // Only checked when assertions are enabled; SubcommandLoader.validate enforces the same
        // rule by throwing.
        assert !mustSet || longHelp != null : "Extension point for subcommand \"" + getId() + "\" does not set options class or long help.";
        if (longHelp != null)
            opts.setLongHelp(longHelp);
        return opts;
    }
    
    /**
     * Each value maps to one "initpolicy" string in getInitPolicy, e.g. ARG_ANC to
     * "argument/ancestor" and URI_ARG_ANC to "uri/argument/ancestor".
     */
    private static enum Policy {
        NONE,
        ANCESTOR,
        ARGUMENT,
        URI_ARG_ANC,
        ARG_ANC,
        SCRATCH,
        ARGUMENT_CREATE

    }

    /**
     * Matches exact, case-sensitive strings; a missing or unknown value raises an internal error
     * naming the subcommand, its contributing module and the value given.
     */
    protected Policy getInitPolicy() throws FileSystemException {
        String policy = getAttr("initpolicy"); //$NON-NLS-1$
        if ("none".equals(policy)) { //$NON-NLS-1$
            return Policy.NONE;
        } else if ("ancestor".equals(policy)) { //$NON-NLS-1$ 
            return Policy.ANCESTOR;
        } else if ("argument".equals(policy)) { //$NON-NLS-1$
            return Policy.ARGUMENT;
        } else if ("argument/ancestor".equals(policy)) { //$NON-NLS-1$
            return Policy.ARG_ANC;
        } else if ("uri/argument/ancestor".equals(policy)) { //$NON-NLS-1$
            return Policy.URI_ARG_ANC;
        } else if ("scratch".equals(policy)) { //$NON-NLS-1$
            return Policy.SCRATCH;
        } else if ("argument-create".equals(policy)) { //$NON-NLS-1$
            return Policy.ARGUMENT_CREATE;
        }

        throw StatusHelper.internalError(NLS.bind(Messages.SubcommandDefinition_1, new Object[] { getFullSubcommandName(),
                ext.getContributor().getName(), policy }));
    }
    
    /**
     * Result of initialize: the copy file area root, the working directory, and whether the root
     * is a scratch area; for NONE all are null or false.
     */
    public static class PathPair {
        final File cfaRoot;
        final File cwd;
        final boolean isScratch;
        private PathPair(File cfaRoot, File cwd, boolean isScratch) {
            this.cfaRoot = cfaRoot;
            this.cwd = cwd;
            this.isScratch = isScratch;
        }
    }
    
    /**
     * Works in two phases: the switch picks cfaRoot, cwd and the flags from the policy, then, with
     * no daemon, the root (or a claimed scratch area) is initialized as the Eclipse workspace, and
     * finally desiredRoot is registered as a sandbox when registerCfa was set.
     */
    public PathPair initialize(IExecutionContext ctx, FileSystemCore.UserConfigDir configRoot, ICommandLine args, ICommandLine subargs)
            throws FileSystemException {

        Policy policy = getInitPolicy();
        // Null when the directory option was not given; for ARGUMENT policies this is an error,
        // for ARG_ANC and URI_ARG_ANC it chooses between the plain and the named ancestor search.
        String argPath = subargs.getOption(CommonOptions.OPT_DIRECTORY, null);
        File cfaRoot = null;
        File cwd = null;
        boolean registerCfa = false;
        boolean isScratch = false;
        switch (policy) {
        case NONE:
            return new PathPair(null, null, false);

        // Walks up from the current working directory to the enclosing copy file area; finding
        // none is a misconfiguration error naming that directory.
        case ANCESTOR: {
            String userDir = ctx.getCurrentWorkingDirectory();

            cfaRoot = SubcommandUtil.findAncestorCFARoot(userDir);
            if (cfaRoot == null)
                throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_2, userDir));

            cwd = new File(ctx.getCurrentWorkingDirectory());
            registerCfa = true;
            break;
        }
        case ARGUMENT:
        case ARGUMENT_CREATE: {
            // verifyArg first checks that the subcommand defines the directory option at all, so a
            // missing definition reports a configuration failure instead of a syntax error.
            if (argPath == null) {
                verifyArg(subargs);
                throw StatusHelper.argSyntax(Messages.SubcommandDefinition_3);
            } else {
                cwd = SubcommandUtil.canonicalize(new File(ctx.getCurrentWorkingDirectory()));
                cfaRoot = new File(SubcommandUtil.canonicalize(ctx.getCurrentWorkingDirectory()));

                // The root may be created when no enclosing area exists, but an existing enclosing
                // area must be the root itself; e.g. a root of /ws/a inside an area at /ws is
                // rejected, naming /ws.
                if (policy == Policy.ARGUMENT_CREATE) {
                    File ancestorRoot = SubcommandUtil.findAncestorCFARoot(cfaRoot.getAbsolutePath());

                    if (ancestorRoot == null) {
                        if ((!cfaRoot.exists()) && !cfaRoot.mkdirs()) {
                            throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_4, cfaRoot
                                    .getAbsolutePath()));
                        }
                    } else if (!cfaRoot.equals(ancestorRoot)) {
                        throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_5, ancestorRoot.getAbsolutePath()));
                    }
                } else {
                    // Plain ARGUMENT never creates anything; the directory must already exist.
                    if (!cfaRoot.exists()) {
                        throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_6, argPath));
                    }
                }
            }
            break;
        }
        case URI_ARG_ANC:
        case ARG_ANC: {
            // Without the option, an enclosing area is used if one exists; otherwise the command
            // falls back to a scratch area under the user config directory, so it still runs
            // outside any area.
            if (argPath == null) {
                cfaRoot = SubcommandUtil.findAncestorCFARoot(ctx.getCurrentWorkingDirectory());

                if (cfaRoot == null) {
                    cfaRoot = configRoot.getConfigDirAsFile();
                    isScratch = true;
                    cwd = cfaRoot;
                } else {
                    registerCfa = true;
                    cwd = SubcommandUtil.canonicalize(new File(ctx.getCurrentWorkingDirectory()));
                }
            } else {
                // With the option, the root comes from the named ancestor search, and only the
                // existence of the working directory is checked here.
                cfaRoot = SubcommandUtil.findNamedAncestorCFARoot(ctx.getCurrentWorkingDirectory());
                cwd = SubcommandUtil.canonicalize(new File(ctx.getCurrentWorkingDirectory()));

                if (!cwd.exists()) {
                    throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_8, cwd.getAbsolutePath()));
                }

                registerCfa = true;
            }
            break;
        }

        case SCRATCH: {
            cfaRoot = configRoot.getConfigDirAsFile();
            cwd = cfaRoot;

            isScratch = true;
            break;
        }
        }

        // Every policy but NONE, which returned early, must have set a root by this point.
        Assert.isNotNull(cfaRoot);

        // Kept because scratch handling replaces cfaRoot with the claimed numbered directory,
        // while registration uses the root chosen above.
        File desiredRoot = cfaRoot;
        if (isScratch) {
            File owned = null;

            // Without a daemon, claims the first free directory among scratch/0, scratch/1, and so
            // on under the config root; e.g. if 0 and 1 report STATUS_WORKSPACE_IN_USE, directory
            // 2 is taken. With a daemon, the daemon's current workspace root is used.
            if (ctx.getDaemon() == null) {
                File scratchRoot = new File(cfaRoot, "scratch"); //$NON-NLS-1$
                scratchRoot.mkdirs();

                for (int i = 0; i < Integer.MAX_VALUE; ++i) {
                    File attempted = new File(scratchRoot, Integer.toString(i));
                    attempted.mkdirs();
                    // The mkdirs result is ignored; existence afterwards is the test, so an
                    // already present numbered directory is reused.
                    if (!attempted.exists()) {
                        throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_SCRATCH_CREATION_FAILURE,
                                scratchRoot.getAbsolutePath()));
                    }
                    try {
                        SubcommandUtil.initializeEclipseWorkspaceRoot(attempted);
                        owned = attempted;
                        break;
                    } catch (CLIFileSystemClientException e) {
                        // status code 27: this scratch area is already in use, try the next one
                        if (e.getStatus().getCode() == Constants.STATUS_WORKSPACE_IN_USE) {
                            // try again
                        } else {
                            // Any failure other than the in-use status ends the search and
                            // propagates.
                            throw e;
                        }
                    }
                }

                // Only reached when no index up to Integer.MAX_VALUE could be claimed.
                if (owned == null) {
                    throw StatusHelper.cfaInUse(NLS.bind(Messages.SCRATCH_UNAVAILABLE10, cfaRoot.getAbsolutePath()));
                }
                
                // Removes core preferences left in this scratch directory by an earlier run before
                // it is used again.
                clearPreferences(owned);
            } else {
                owned = SubcommandUtil.getEclipseWorkspaceRoot();
            }

            cfaRoot = owned;
            cwd = owned;
        } else {
            if (ctx.getDaemon() == null) {
                // Without a daemon, the chosen root itself becomes the Eclipse workspace root.
                SubcommandUtil.initializeEclipseWorkspaceRoot(cfaRoot);
            } else if (cfaRoot == null) {
                cfaRoot = SubcommandUtil.getEclipseWorkspaceRoot();
            }
        }

        // Set for ANCESTOR, and for ARG_ANC and URI_ARG_ANC unless they fell back to scratch; the
        // ARGUMENT and SCRATCH policies never register.
        if (registerCfa) {
            try {
                SharingManager.getInstance().register(new Sandbox(new PathLocation(desiredRoot.getAbsolutePath())), true, null);
            } catch (CopyFileAreaLockedByOtherProcess process) {
                throw StatusHelper.cfaInUse(NLS.bind(Messages.SubcommandDefinition_ALREADY_LOCKED, desiredRoot.getAbsolutePath()));
            }
        }

        return new PathPair(cfaRoot, cwd, isScratch);
    }

    /**
     * A missing file is accepted; an existing file that cannot be deleted throws
     * preferencesNotCleared.
     */
    private static void clearPreferences(File cfa) throws FileSystemException {
        File file = new File(cfa, PREFERENCES_RCP_CORE_PREFS);
        if (!file.exists()) {
            return;
        }
        if (!file.delete()) {
            throw StatusHelper.preferencesNotCleared(file);
        }
    }

    /**
     * Throws a configuration failure naming the subcommand when its option definition lacks the
     * directory option.
     */
    public void verifyArg(ICommandLine subargs) throws FileSystemException {
        if (!subargs.getDefinition().hasOption(CommonOptions.OPT_DIRECTORY))
            throw StatusHelper.configurationFailure(NLS.bind(Messages.SubcommandDefinition_9, getFullSubcommandName()));
    }
    
	/**
	 * Returns null for a group definition with no "class"; otherwise instantiates that class. The
	 * exception carries the cached name field, which is null unless getFullSubcommandName ran
	 * earlier.
	 */
	public ISubcommand loadSubcommand() throws LoadSubcommandException {
		try  {
			if (getSubcommandName() == null)
			    return null;
			return (ISubcommand)ext.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			throw new LoadSubcommandException(name, e);
		}
	}
	
	public String getSubcommandName() {
	    return ext.getAttribute("class"); //$NON-NLS-1$
	}
	
	/**
	 * Splits on runs of whitespace, e.g. "ls  list" gives ["ls", "list"]; a missing attribute
	 * gives an empty array without a warning.
	 */
	public String[] getAliases() {
	    String aliasString = getAttr("aliases", false); //$NON-NLS-1$
	    if (aliasString == null)
	        return new String[0];
	    return aliasString.split("\\s+"); //$NON-NLS-1$
	}
	
	public String getModuleName() {
	    return ext.getContributor().getName();
	}
	
	public String getId() {
	    return getAttr("id", false); //$NON-NLS-1$
	}
	
	public String getParentId() {
	    return getAttr("parent", false); //$NON-NLS-1$
	}
	
	/**
	 * Searches all definitions of the same loader by id; an id with no match throws
	 * IllegalArgumentException, so a parent outside this scope is not found.
	 */
	public ISubcommandDefinition getParent() {
	    String parentId = getParentId();
	    if (parentId == null)
	        return null;
	    Collection<ISubcommandDefinition> all = loader.getAllDefinitions();
	    if(parentId != null)
	    	for(ISubcommandDefinition defn : all)
	    		if(parentId.equals(defn.getId()))
	    			return defn;
	
	    throw new IllegalArgumentException(NLS.bind(Messages.SubcommandDefinition_11, parentId));
	}
	
	/**
	 * Returns root-first order: for c with parent b and grandparent a, the result is [a, b].
	 * Relies on an acyclic parent chain, which validate checks.
	 */
	public List<ISubcommandDefinition> getAncestors() {
	    LinkedList<ISubcommandDefinition> ancestors = new LinkedList<ISubcommandDefinition>();
	    ISubcommandDefinition parent = getParent();
	    while (parent!=null) {
	        ancestors.addFirst(parent);
	        parent = parent.getParent();
	    }
	    return ancestors;
	}
	
	/**
	 * A definition without a class is a group that only holds children.
	 */
	public boolean isParent() {
	    if (ext.getAttribute("class") == null) //$NON-NLS-1$
	        return true;
	    return false;
	}
	
	/**
	 * Exact names win over aliases: if one child is named "x" and another has alias "x", the named
	 * child is returned. An unknown name throws.
	 */
	public ISubcommandDefinition getChild(String childName) {
	    Collection<ISubcommandDefinition> children = loader.getChildSubcommands(this);
	    for (ISubcommandDefinition child : children) {
	        if (childName.equals(child.getFullSubcommandName()))
	            return child;
	    }
	    for (ISubcommandDefinition child : children)
	    	for(String alias : child.getAliases())
	    		if(childName.equals(alias))
	    			return child;
	
	    throw new IllegalArgumentException(NLS.bind(Messages.SubcommandDefinition_12, childName));
	}
	
	public Collection<ISubcommandDefinition> getChildren() {
	    if (!isParent())
	        throw new IllegalArgumentException(Messages.SubcommandDefinition_13);
	    return loader.getChildSubcommands(this);
	}
	
	/**
	 * Any value of the attribute, even "false", hides the subcommand; only its absence shows it.
	 */
	public boolean showInHelpListing() {
	    if (ext.getAttribute("hideFromHelp") == null) //$NON-NLS-1$
	        return true;
	    return false;
	}
	
	/**
	 * Compiled on the first getScopes call that sees a non-blank scope; concurrent first calls may
	 * each compile one, and either splits the same way.
	 */
	private static volatile Pattern SCOPE_SPLITTER= null;

	/**
	 * Matches exactly against the split scopes, so a definition with no scope belongs only to
	 * "default".
	 */
	public static boolean inGroup(IConfigurationElement config, String requestedGroup) {
	    Collection<String> scopes = getScopes(config);
	    if (scopes.contains(requestedGroup)) {
	       return true;
	    }
	    return false;
	}

    /**
     * E.g. "default advanced" gives [default, advanced]; a missing or blank attribute gives only
     * "default".
     */
    public static Collection<String> getScopes(IConfigurationElement config) {
	    String actual = config.getAttribute("scope"); //$NON-NLS-1$
        if (actual == null || actual.trim().length()==0) {
           return Collections.singleton("default"); //$NON-NLS-1$
        }
        
		Pattern splitter = SCOPE_SPLITTER;
		if (splitter == null)
			SCOPE_SPLITTER = splitter = Pattern.compile("\\s+"); //$NON-NLS-1$
		
	    ArrayList<String> scopes = new ArrayList<String>(5);
	    for (String group : splitter.split(actual)) {
           scopes.add(group);
        }
	    return scopes;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition#getLoader()
	 */
	public SubcommandLoader getLoader() {
		return this.loader;
	}

	public IConfigurationElement getConfigurationElement() {
		return ext;
	}

	/**
	 * Only "true", in any case, marks the definition deprecated; a missing attribute does not.
	 */
	public boolean isDeprecated() {
		return Boolean.parseBoolean(getAttr("deprecated", false)); //$NON-NLS-1$
	}
}
