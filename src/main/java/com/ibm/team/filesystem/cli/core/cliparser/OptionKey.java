package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * equals and hashCode are not overridden, so maps keyed by OptionKey match by identity, not by
 * name.
 */
public class OptionKey implements IOptionKey {
    
    final String name;
    private boolean supportsRepo;
	
	/**
	 * @param name
	 */
	public OptionKey(String name) {
		this(name, false);
	}
	

	/**
	 * @param name
	 * @param supportsRepo
	 */
	public OptionKey(String name, boolean supportsRepo) {
		super();
		this.name = name;
		this.supportsRepo = supportsRepo;
	}

	/**
	 * Returns the name of this IOptionKey.
	 * @return
	 */
	public String getName() {
		return name;
	}

	@Override
	public boolean hasRepoSupport() {
		return supportsRepo;
	}

	/**
	 * Mutable. The flag is read when values are parsed, so changing it decides whether "@" splits
	 * values.
	 */
	@Override
	public void setRepoSupport(boolean value) {
		this.supportsRepo = value;
	}
	
	

}
