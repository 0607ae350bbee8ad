/*
 * Describes a positional argument by its name and the number of values it takes, from minCount up
 * to maxCount. Options.ARG_INFINITE as maximum means no upper limit. Every shorter constructor
 * delegates to the five-argument one, which checks the range once. Options reads getMaxCount to
 * refuse any positional option added after an unbounded one, so only the last positional option
 * can be unbounded.
 */
package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

public class PositionalOptionDefinition extends AbstractOptionDefinition implements IPositionalOptionDefinition {

	private final int minCount;
	private final int maxCount;

	public PositionalOptionDefinition(IOptionKey id, String name, int minCount, int maxCount) {
		this(id, name, minCount, maxCount, false);
	}

	public PositionalOptionDefinition(IOptionKey id, String name, int minCount, int maxCount, boolean supportsRepo) {
		super(id, name, supportsRepo);
		// A minimum above the maximum is rejected unless the maximum is ARG_INFINITE: min 2, max 1
		// throws, while min 1, max -1 is accepted and means one or more values.
		if (minCount > maxCount) {
			if (maxCount != Options.ARG_INFINITE) {
				throw new IllegalArgumentException(NLS.bind(Messages.PositionalOptionDefinition_0,new Object[]{minCount, maxCount}));
			}
		}
		this.minCount = minCount;
		this.maxCount = maxCount;
	}

	public PositionalOptionDefinition(String name, int minCount, int maxCount) {
		this(USE_SELF_AS_ID, name, minCount, maxCount, false);
	}
	
	public PositionalOptionDefinition(String name, int minCount, int maxCount, boolean supportsRepo) {
		this(USE_SELF_AS_ID, name, minCount, maxCount, supportsRepo);
	}

	/**
	 * A delimiter of "@" gives repository support, as the boolean form does with true; null gives
	 * none.
	 */
	public PositionalOptionDefinition(String name, int minCount, int maxCount, String delimiter) {
		this(USE_SELF_AS_ID, name, minCount, maxCount, DELIMITER.equals(delimiter));
	}


	@Override
	public int getMaxCount() {
		return maxCount;
	}

	@Override
	public int getMinCount() {
		return minCount;
	}

	/**
	 * Returns only the name, so messages that bind a definition, such as
	 * ConflictingOptionException's, show the name as it appears in help.
	 */
	@Override
	public String toString() {
		return super.getName();
	}
}
