package com.ibm.team.filesystem.cli.core.cliparser;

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
    
	public CommandLineArgument(String item, String repo, boolean isExplicit) {
		assert item != null;
		this.item = item;
		this.repo = repo;
		this.repoExplicit = isExplicit;
		this.uuidAlias = null;
		this.isAliasValidated = false;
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
	public IUuidAliasRegistry.IUuidAlias getAlias(){
		validateAlias();
		return uuidAlias;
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
    }
}
