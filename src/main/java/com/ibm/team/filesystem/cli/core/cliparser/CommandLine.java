package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedArgumentException;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Parsed command line. While building, it splits each value of a repository-capable key into
 * selector and repository, and records the explicit repositories and the arguments left without
 * one.
 */
public class CommandLine implements ICommandLine {
	
	static class OptValue {
		final List<String> args;
		
		OptValue(List<String> args) {
			this.args = args;
		}
	}
	
	static class OptValueArg {
		final List<ICommandLineArgument> args;
		
		OptValueArg(List<ICommandLineArgument> args) {
			this.args = args;
		}
	}
	
	final List<String> unconsumed;
	final Options options;
	private final Map<IOptionKey, OptValueArg> namedOpts;
	private final Map<IOptionKey, OptValueArg> positionalOpts;
    /**
     * Filled during construction with every explicit repository seen in an argument.
     */
    private Set<String> repos = new HashSet<String>();
    /**
     * Arguments whose key supports repositories but that got neither an explicit repository nor
     * the URI option.
     */
    private List<ICommandLineArgument> argsWithAbsentRepo = new ArrayList<ICommandLineArgument>();
	
	/**
	 * Constructor for creating a parsed commandline
	 * @param options
	 * @param namedOpts
	 * @param posOpts
	 * @param unconsumed
	 * @throws MalformedArgumentException 
	 */
	public CommandLine(Options options, Map<IOptionKey, OptValue> namedOpts, 
			Map<IOptionKey, OptValue> posOpts, LinkedList<String> unconsumed) throws MalformedArgumentException {
		this.options = options;
		// Order matters. namedOpts is still null while named options are converted, so the URI
		// lookup reads the raw named map. For positional options it reads the already converted
		// namedOpts.
		this.namedOpts = getOptArgs(namedOpts); 
		this.positionalOpts = getOptArgs(posOpts); 
		this.unconsumed = unconsumed;
	}
	
	void addOpt(NamedOptionDefinition opt, String value, List<String> args) {
	}
	
	@Override
	public boolean hasOption(IOptionKey id) {
		if (namedOpts.containsKey(id) || positionalOpts.containsKey(id)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Looks only at named options: the converted ones once namedOpts is set, otherwise the raw map
	 * passed in.
	 */
	public boolean hasOption(IOptionKey id, Map<IOptionKey, OptValue> opts) {
		if (namedOpts != null) {
			return namedOpts.containsKey(id);
		} else {
			return opts.containsKey(id);
		}
	}
	
		
	/**
	 * Returns the value of the provided argument's name.
	 * @param argName
	 * @return String
	 */
	@Override
	public String getOption(IOptionKey argName) {
		// Throws when the option is absent, has no values, or has more than one value.
		OptValueArg value = getOptValue(argName);
		if (value.args != null && value.args.size() != 0) {
			if (value.args.size() > 1) {
				throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_1, argName));
			}
			return value.args.get(0).getItemSelector();
		}
		throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_0, argName));
	}

	
	/**
	 * Applies the same single-value rule once namedOpts exists. Before that, it returns the first
	 * raw value with no checks.
	 */
	private String getOption(IOptionKey argName, Map<IOptionKey, OptValue> opts) {
		if (namedOpts != null) {
			OptValueArg value = namedOpts.get(argName);
			if (value.args != null && value.args.size() != 0) {
				if (value.args.size() > 1) {
					throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_1, argName));
				}
				return value.args.get(0).getItemSelector();
			}
			throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_0, argName));
		} else {
			return opts.get(argName).args.get(0);
		}
	}
	
	/**
	 * Returns a list of values for the provided argument name.
	 * @param argName
	 * @return
	 * @throws NoSuchElementException if the option wasn't found
	 */
	@Override
	public List<String> getOptions(IOptionKey argName) {
		if (!hasOption(argName)) {
			throw new NoSuchElementException(argName.toString());
		}
		
		List<String> selectors = new ArrayList<String>();
		List<ICommandLineArgument> argList = getOptValue(argName).args;
		for (ICommandLineArgument arg: argList) {
			selectors.add(arg.getItemSelector());
		}
		
		return selectors;
	}
	
	@Override
	public List<String> getUnconsumedArgs() {
		return unconsumed;
	}
	
	@Override
	public Collection<IOptionKey> getDefinedOpts() {
		// A key present in both maps is listed twice.
		List<IOptionKey> allKeys = new ArrayList<IOptionKey>(namedOpts.size() + positionalOpts.size());
		allKeys.addAll(namedOpts.keySet());
		allKeys.addAll(positionalOpts.keySet());
		return allKeys;
	}

	@Override
	public String getOption(IOptionKey argName, String defaultValue) {
		String value = null;
		// The default covers only an absent option. A present option with zero or several values
		// still throws.
		if (hasOption(argName)) {
			value = getOption(argName);
		} else {
			value = defaultValue;
		}
		
		return value;
	}

	@Override
	public Options getDefinition() {
		return options;
	}
	
	
	/**
	 * Returns a map of OptionKey, OptValueArg beginning with the given map of OptionKey, OptValue.
	 * @param opts
	 * @return
	 * @throws MalformedArgumentException
	 */
	private Map<IOptionKey, OptValueArg> getOptArgs(Map<IOptionKey, OptValue> opts) throws MalformedArgumentException {
		Map<IOptionKey, OptValueArg> optValueMap = new HashMap<IOptionKey, OptValueArg>();
		for (Map.Entry<IOptionKey, OptValue> optEntry: opts.entrySet()){
			// An option with a null argument list maps to null.
			OptValueArg valueArg = constructCommandLineArg(optEntry, opts);
			optValueMap.put(optEntry.getKey(), valueArg);
		}
		return optValueMap;
	}
	
	/**
	 * Create an ICommandLineArgument instance based on the given arg components.
	 * Without an explicit repo, the URI option is used when present.
	 * @param option
	 * @param selector
	 * @param repo
	 * @param opts
	 * @return
	 * @throws MalformedArgumentException
	 */
	private ICommandLineArgument createCommandLineArgument(IOptionKey option, String selector, String repo, Map<IOptionKey, OptValue> opts) throws MalformedArgumentException {
		String nonEscapedSelector = stripEscapedChars(selector);
		
		// An explicit repository wins over the URI option and is the only case marked explicit.
		if (repo != null){
			repos.add(repo);
			return new CommandLineArgument(nonEscapedSelector, repo, true);
		}
		if (hasOption(CommonOptions.OPT_URI, opts)) {
			return new CommandLineArgument(nonEscapedSelector, getOption(CommonOptions.OPT_URI, opts), false);
		}
	
		ICommandLineArgument cmdLineArg = new CommandLineArgument(nonEscapedSelector, null, false);
		// Only repository-capable keys are queued, so callers can fill in a repository later.
		if (option.hasRepoSupport()) {
			argsWithAbsentRepo.add(cmdLineArg);
		}
		return cmdLineArg;
	}
	
	/**
	 * Same as {@link #createCommandLineArgument(IOptionKey, String, String, Map)}, and also records
	 * the option key and the value as typed.
	 * @param item the value as typed
	 */
	private ICommandLineArgument createCommandLineArgument(IOptionKey option, String item, String selector, String repo, Map<IOptionKey, OptValue> opts) throws MalformedArgumentException {
		CommandLineArgument cmdLineArg = (CommandLineArgument) createCommandLineArgument(option, selector, repo, opts);
		cmdLineArg.key = option;
		cmdLineArg.value = item;
		return cmdLineArg;
	}
	
	/**
	 * Returns the OptValueArg referenced by the provided option key in the Maps storing the values and arguments.
	 * @param id
	 * @return
	 */
	private OptValueArg getOptValue(IOptionKey id) {
		// Named options are looked up before positional ones.
		OptValueArg toReturn = namedOpts.get(id);
		if (toReturn != null) {
			return toReturn;
		}
		toReturn = positionalOpts.get(id);
		if (toReturn != null) {
			return toReturn;
		}
		throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_3, id.toString()));
	}

	@Override
	public ICommandLineArgument getOptionValue(IOptionKey argName) {
		OptValueArg value = getOptValue(argName);
		
		if (value.args != null && value.args.size() != 0) {
			if (value.args.size() > 1) {
				throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_1, argName));
			}
			return value.args.get(0);
		}
		throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_0, argName));
		
	}

	@Override
	public ICommandLineArgument getOptionValue(IOptionKey argName, ICommandLineArgument defaultValue) {
		ICommandLineArgument value = null;
		if (hasOption(argName)) {
			value = getOptionValue(argName);
		} else {
			value = defaultValue;
		}
		return value;
	}
	

	@Override
	public List<ICommandLineArgument> getOptionValues(IOptionKey argName) {
		if (!hasOption(argName)) {
			throw new NoSuchElementException(argName.toString());
		}
		return getOptValue(argName).args;
	}
	
	/**
	 * Builds a OptValueArg instance that's based on the given optEntry.
	 * This instance will have either populated selectors, or selector and repo.
	 * @param optEntry
	 * @param opts
	 * @return
	 * @throws MalformedArgumentException
	 */
	private OptValueArg constructCommandLineArg(Map.Entry<IOptionKey, OptValue> optEntry, Map<IOptionKey, OptValue> opts) throws MalformedArgumentException {
		List<ICommandLineArgument> cmdLineArgs = new ArrayList<ICommandLineArgument>();
		IOptionKey option = optEntry.getKey();
		OptValue value = optEntry.getValue();
		
		if (value.args == null) {
			return null;
		}
		
		//These pre-calculated values are used to avoid re-computing them multiple times later.
		final int uriStrLength = "@uri:".length(); //$NON-NLS-1$
		final int atStrLength = "@".length(); //$NON-NLS-1$

		for (String item: value.args) {
			boolean foundSelector = false;
			if (option.hasRepoSupport()) {
				// Items starting with "@" (which covers "@uri:") are rejected, so every @ found
				// below has a preceding character for the backslash check.
				if (item.startsWith("@uri:") || item.startsWith("@")) { //$NON-NLS-1$ //$NON-NLS-2$
					throw new MalformedArgumentException(item);
				}
				String repo = null;
				String selector = null;
				int idxUriStr = 0;
				int idxAtStr = 0;
				
				do {
					/*
					 *  Look for next instances of @uri:, and @ in the item.
					 *  Start from right side of last instance. (If no instance found, then idx is -1).
					 *  Ensure that '\' char is not in front of @uri: or @.
					 */
					idxUriStr = item.indexOf("@uri:", idxUriStr); //$NON-NLS-1$
					idxAtStr = item.indexOf("@", idxAtStr); //$NON-NLS-1$
					// Equal indexes mean this @ begins "@uri:". For example, "ws1@uri:repoA" gives
					// selector "ws1" and repo "repoA".
					if (idxUriStr != -1 && idxUriStr == idxAtStr) {
						//Look for @uri: until we don't find it, or except when it's \@uri:
						if (item.charAt(idxUriStr-1) != '\\') {
							selector = item.substring(0, idxUriStr);
							// A marker at the very end, as in "ws1@uri:", leaves repo null and the
							// item is rejected.
							repo = (idxUriStr + uriStrLength) >= item.length() ? null : item.substring(idxUriStr + uriStrLength);
							validateSelectorRepoValues(selector, repo, item);
							cmdLineArgs.add(createCommandLineArgument(option, item, selector, repo, opts));
							foundSelector = true;
							break;
						}
					} else if (idxAtStr != -1 ) {
						//Same deal as above, but with @.
						if (item.charAt(idxAtStr-1) != '\\') {
							selector = item.substring(0, idxAtStr);
							repo = (idxAtStr + atStrLength) >= item.length() ? null : item.substring(idxAtStr + atStrLength);
							validateSelectorRepoValues(selector, repo, item);
							cmdLineArgs.add(createCommandLineArgument(option, item, selector, repo, opts));
							foundSelector = true;
							break;
						}
					}

					//Change the indexes so that we don't look too far left again
					if (idxAtStr != -1){
						idxAtStr += 1;
						idxUriStr = idxAtStr;
					}
				} while (idxAtStr != -1);
			}

			// Reached when there is no unescaped @ or the key lacks repository support: the whole
			// item becomes the selector.
			if (!foundSelector) {
				cmdLineArgs.add(createCommandLineArgument(option, item, item, null, opts));
			}
		}	
		
		return new OptValueArg(cmdLineArgs);
	}
	
	/**
	 * Checks and throws an exception if repo or selector vals are null.
	 * @param selector
	 * @param repo
	 * @param str
	 * @throws MalformedArgumentException
	 */
	private void validateSelectorRepoValues(String selector, String repo, String str) throws MalformedArgumentException {
		if (selector == null || repo == null) {
			throw new MalformedArgumentException(str);
		}
	}
	
	
	/**
	 * Returns a string with escaped chars in original selector excluded.
	 * @param selector
	 * @return
	 */
	private String stripEscapedChars(String selector) {
		// Removes a backslash only when it sits directly before @, so "a\@b" becomes "a@b". Null
		// or empty input gives "".
		StringBuffer selectorBuf = new StringBuffer();
		if (selector == null || selector.equals("")) { //$NON-NLS-1$
			selector = ""; //$NON-NLS-1$
		} else {
			selectorBuf.append(selector.charAt(0));
		} 
		
		int i = 1;
		int j = 1;
		while (i < selector.length()){
			if (selector.charAt(i) == '@' && selector.charAt(i-1) == '\\') {
				// j mirrors the buffer length, so this drops the backslash just appended.
				j--;
				selectorBuf.deleteCharAt(j);
			}
			selectorBuf.append(selector.charAt(i));
			i++;
			j++;
		}
		return selectorBuf.toString();
	}


	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<ICommandLineArgument> getArgsWithAbsentRepo() {
		return argsWithAbsentRepo;
	}


	public Set<String> getRepos() {
		return repos;
	}
	
}
