/*
 * Holds a command-line option definition that is also an option key: the name goes to the
 * OptionKey superclass, and getId reports either a supplied key or, when the sentinel
 * USE_SELF_AS_ID is passed, the definition itself. The name-only constructor takes that self-id
 * path with repo support off.
 */
package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.internal.Messages;

public class AbstractOptionDefinition extends OptionKey implements IOptionDefinition {

    /**
     * Sentinel id meaning that the definition itself is used as its id.
     */
    @SuppressWarnings("hiding")
    protected static final IOptionKey USE_SELF_AS_ID = new IOptionKey() {
        
        @Override
        public boolean hasRepoSupport() {
            return false;
        }
        @Override
        public void setRepoSupport(boolean supportsRepo) {
        }
        @Override
        public String getDelimiter() {
            return null;
        }
    };

    private final IOptionKey id;
    
    public AbstractOptionDefinition(IOptionKey id, String name) {
        super(name);
        // These checks run only after the superclass constructor has already been given the name.
        if (id == null) {
            throw new IllegalArgumentException(Messages.AbstractOptionDefinition_0);
        }
        if (name == null) {
            throw new IllegalArgumentException(Messages.AbstractOptionDefinition_1);
        }
        // The sentinel is matched by identity, so only this exact instance makes the definition
        // its own id; any other key is kept as given.
        this.id = (id == AbstractOptionDefinition.USE_SELF_AS_ID) ? (IOptionKey)this : id;
    }
    
    public AbstractOptionDefinition(IOptionKey id, String name, boolean supportsRepo) {
        super(name, supportsRepo);
        if (id == null) {
            throw new IllegalArgumentException(Messages.AbstractOptionDefinition_0);
        }
        if (name == null) {
            throw new IllegalArgumentException(Messages.AbstractOptionDefinition_1);
        }
        this.id = (id == AbstractOptionDefinition.USE_SELF_AS_ID) ? (IOptionKey)this : id;
    }
    
    public AbstractOptionDefinition(String name) {
        this(USE_SELF_AS_ID, name, false);
    }

    /**
     * Being final, no subclass can change the id fixed at construction.
     */
    @Override
    final public IOptionKey getId() {
    
        return id;
    }
    
    @Override
    public String toString() {
    
        return getName();
    }

    /**
     * By default, do nothing.  Subclasses are free to override if they want a different behavior.
     */
    @Override
    public void matchArgument(IParseController parseController) {
        // Do nothing.
    }
}
