package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * This positional option will halt the parsing of command arguments after encountering it.
 * That is, no more options are parsed after this one.
 * 
 */
public class HaltingPositionalOptionDefinition extends PositionalOptionDefinition {

    public HaltingPositionalOptionDefinition(IOptionKey id, final String name, final int minCount,
            final int maxCount) {
        super(id, name, minCount, maxCount);

    }

    
    public HaltingPositionalOptionDefinition(final String name, final int minCount,
            final int maxCount) {
        super(USE_SELF_AS_ID, name, minCount, maxCount);
    }


    /**
     * Consumes first and halts afterwards, so this argument is still recorded before parsing
     * stops.
     */
    @Override
    public void matchArgument(IParseController controller) {
        // Consume the argument
        super.matchArgument(controller);
        // Halt the parsing
        controller.haltAfterOption();
    }

}
