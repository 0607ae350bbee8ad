package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * A named option definition with a short and/or long form
 */
public class NamedOptionDefinition extends AbstractOptionDefinition implements INamedOptionDefinition {
    
    private final String shortOpt;
	private final String longOpt;
	private final int argCount;
	/**
	 * Set by every constructor; only the range constructor makes it differ from argCount.
	 */
	private int minArgCount;

	
	/**
	 * Here longOpt doubles as the name. Argument order differs from the constructor that takes an
	 * explicit name, so swapping overloads shifts fields.
	 */
	public NamedOptionDefinition(final IOptionKey id, final String shortOpt, final String longOpt, final int argCount) {
		this(id, longOpt, shortOpt, longOpt, argCount, false);
	}
	public NamedOptionDefinition(final IOptionKey id, final String shortOpt, final String longOpt, final int argCount, boolean supportsRepo) {
        this(id, longOpt, shortOpt, longOpt, argCount, supportsRepo);
    }
    
	public NamedOptionDefinition(final IOptionKey id, final String name, final String shortOpt, final String longOpt, final int argCount) {
	    this(id, name, shortOpt, longOpt, argCount, false);
	}
	
	public NamedOptionDefinition(final IOptionKey id, final String name, final String shortOpt, final String longOpt, final int argCount, boolean supportsRepo) {
		super(id, name, supportsRepo);
		// Check the opt lengths here
		if (shortOpt != null && shortOpt.length() != 1) {
			throw new IllegalArgumentException(Messages.NamedOptionDefinition_0);
		}
		// A long form is stored without dashes and given "--" only when rendered.
		if (longOpt != null && longOpt.startsWith("--")) { //$NON-NLS-1$
			throw new IllegalArgumentException(Messages.NamedOptionDefinition_1);
		}
		this.shortOpt = shortOpt;
		this.longOpt = longOpt;
		this.argCount = argCount;
		this.minArgCount = (argCount == Options.ARG_INFINITE) ? 0 : argCount;
	}

	public NamedOptionDefinition(final String shortOpt, final String longOpt, final int argCount) {
		this(USE_SELF_AS_ID, shortOpt, longOpt, argCount, false);
	}
	
	public NamedOptionDefinition(final String shortOpt, final String longOpt, final int argCount, boolean supportsRepo) {
        this(USE_SELF_AS_ID, shortOpt, longOpt, argCount, supportsRepo);
    }

	/**
	 * A delimiter of "@" gives repository support, as the boolean form does with true; null gives
	 * none.
	 */
	public NamedOptionDefinition(final String shortOpt, final String longOpt, final int argCount, final String delimiter) {
		this(USE_SELF_AS_ID, shortOpt, longOpt, argCount, DELIMITER.equals(delimiter));
	}

	/**
	 * Takes between minArgCount and maxArgCount arguments; a maxArgCount of -1 means no upper
	 * bound. For example, 1 and -1 accept one or more values. getArgCount reports the maximum.
	 */
	public NamedOptionDefinition(final String shortOpt, final String longOpt, final int minArgCount, final int maxArgCount, final String delimiter) {
		this(USE_SELF_AS_ID, shortOpt, longOpt, maxArgCount, DELIMITER.equals(delimiter));
		if (minArgCount < 0 || (maxArgCount != Options.ARG_INFINITE && minArgCount > maxArgCount)) {
			throw new IllegalArgumentException(NLS.bind(Messages.PositionalOptionDefinition_0, new Object[]{minArgCount, maxArgCount}));
		}
		this.minArgCount = minArgCount;
	}

	@Override
	public String getShortOpt() {
		return shortOpt;
	}
	
	@Override
	public String getLongOpt() {
		return longOpt;
	}
	
	@Override
	public int getArgCount() {
		return argCount;
	}

	@Override
	public int getMinArgCount() {
		return minArgCount;
	}
	
	/**
	 * For example, short "v" and long "verbose" render as "-v/--verbose". If only one form exists,
	 * it is shown without a slash.
	 */
	@Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        if (shortOpt != null) {
        	buf.append("-"); //$NON-NLS-1$
            buf.append(this.shortOpt);
        }
        if (this.longOpt != null) {
        	if (buf.length() > 0) {
        		buf.append("/"); //$NON-NLS-1$
        	}
            buf.append("--"); //$NON-NLS-1$
            buf.append(this.longOpt);
        }
        return buf.toString();
    }

}
