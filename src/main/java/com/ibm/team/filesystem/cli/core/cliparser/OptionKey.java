package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * equals and hashCode are not overridden, so maps keyed by OptionKey match by identity, not by
 * name.
 */
public class OptionKey implements IOptionKey {
    
	/**
	 * The only delimiter the parser splits values on; a key that has it has repository support.
	 */
	public static final String DELIMITER = "@"; //$NON-NLS-1$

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
	 * A delimiter of "@" gives repository support, null gives none.
	 * @param name
	 * @param delimiter "@" or null
	 */
	public OptionKey(String name, String delimiter) {
		this(name, DELIMITER.equals(delimiter));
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
	 * Follows the repository support flag, so a later setRepoSupport changes it too.
	 */
	@Override
	public String getDelimiter() {
		return supportsRepo ? DELIMITER : null;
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
