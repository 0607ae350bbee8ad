package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;

/**
 * Results of alias lookup are applied lazily and only once, on the first call of a repository or
 * alias getter.
 */
public class CommandLineArgument implements ICommandLineArgument {
    private static final Log log = LogFactory.getLog(CommandLineArgument.class.getName());
    
    String item;
    String repo;
    boolean repoExplicit;
    IUuidAliasRegistry.IUuidAlias uuidAlias;
    boolean isAliasValidated;
    /**
     * The option the value was given for and the value as typed. CommandLine sets both after
     * construction; they stay null for an argument built from parts alone.
     */
    IOptionKey key;
    String value;
    /**
     * The repository as given with the value; unlike repo, alias lookup never replaces it.
     */
    String valueSuffix;
    
	public CommandLineArgument(String item, String repo, boolean isExplicit) {
		assert item != null;
		this.item = item;
		this.repo = repo;
		this.repoExplicit = isExplicit;
		this.uuidAlias = null;
		this.isAliasValidated = false;
		this.valueSuffix = isExplicit ? repo : null;
	}

	/**
	 * Builds an argument from a value already split at its delimiter. A non-empty suffix is an
	 * explicit repository.
	 * @param key the option the value was given for
	 * @param value the value as typed
	 * @param valuePrefix the item selector
	 * @param valueSuffix the repository, or null
	 */
	public CommandLineArgument(IOptionKey key, String value, String valuePrefix, String valueSuffix) {
		this(valuePrefix, valueSuffix, valueSuffix != null && valueSuffix.length() != 0);
		this.key = key;
		this.value = value;
		this.valueSuffix = valueSuffix;
	}
	
	@Override
	public String getItemSelector() {
		return item;
	}
	
	@Override
	public String getRepositorySelector() {
		validateAlias();
		return repo;
	}
	
	@Override
	public boolean isRepoExplicit() {
		validateAlias();
		return this.repoExplicit;
	}
	
	/**
	 * Reads fields without alias lookup, so the output depends on whether a getter ran first.
	 */
	@Override
	public String getStringValue() {
		if(repoExplicit){
			return new String(item + "@" + repo); //$NON-NLS-1$
		}
		return item;
	}
	
	@Override
	public IAlias getAlias(){
		validateAlias();
		return uuidAlias;
	}
	
	@Override
	public IOptionKey getKey() {
		return key;
	}

	/**
	 * Without a recorded value, the item and the given repository are joined with "@".
	 */
	@Override
	public String getValue() {
		if (value != null) {
			return value;
		}
		return (valueSuffix == null) ? item : item + "@" + valueSuffix; //$NON-NLS-1$
	}

	@Override
	public String getValuePrefix() {
		return item;
	}

	@Override
	public String getValueSuffix() {
		return valueSuffix;
	}
	
	 /**
     * Sets repo location, if item is registered to alias.
     * An info message is logged when an explicitly given repo is ignored.
     */
    private void validateAlias(){
        if(!isAliasValidated){
            uuidAlias = RepoUtil.lookupUuidAndAlias(item, repo);
            // An alias bound to a repository overrides any given repository and marks it explicit.
            if(uuidAlias != null && uuidAlias.getRepositoryId() != null) {
                if(repoExplicit){
                    log.info("Ignoring repo information for alias " + item); //$NON-NLS-1$
                }
                repo = uuidAlias.getRepositoryUrl();
                repoExplicit = true;
            }
            isAliasValidated = true;
        }
    }
    
    /**
     * If this runs before alias lookup, a later lookup may still replace the repository.
     */
    public void setRepositorySelector(String repo){
        this.repo = repo;
        this.repoExplicit = true;
        // Arguments made from this one later carry the repository as if it had been given
        this.valueSuffix = repo;
    }
}
