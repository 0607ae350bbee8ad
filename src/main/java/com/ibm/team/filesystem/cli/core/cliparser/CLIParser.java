package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ArgumentOverflowException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ArgumentUnderflowException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedCommandLineException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedOptException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.UnknownOptionException;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.common.internal.util.StringMatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The CLIParser is responsible for parsing a command line argument to Options.
 * You may subclass this to change the syntax that Options recognizes.
 * <p>
 * The ParseController lets option definitions halt parsing after the current option.
 */
public class CLIParser {

    /**
     * The prefix that is used to notify that an argument is an long opt.
     */
    protected static final String PREFIX_LONGOPT = "--"; //$NON-NLS-1$

    /**
     * The prefix that is used to notify that an argument is an short opt.
     */
    private static final String PREFIX_SHORTOPT = "-"; //$NON-NLS-1$

    public void halt() {
    
        // Do nothing.  Subclasses are free to override to get different behaviors.
    }

    /**
     * Construct a CLIParser with the specified values.
     *
     * @param  opts
     * @param  commandLine
     */
    public CLIParser(final Options opts, final String[] commandLine) {

        this.options = opts;
        this.commandLine = commandLine;
    }

    /**
     * Construct a CLIParser with the specified values.
     *
     * @param  opts
     * @param  args
     */
    public CLIParser(final Options opts, final List<String> args) {

        this.options = opts;
        // The list is copied into an array, so later changes to args do not affect parsing.
        this.commandLine = args.toArray(new String[]{});
    }

    /**
     * Takes an array of command line arguments and expands any file wild card
     * arguments.  Returns a list of normalized args.
     *
     * @param args - array of args to expand
     * @return a List<String> of the expanded args
     * @see {@link StringMatcher#StringMatcher(String,boolean,boolean) StringMatcher}
     */
    public static List<String> expandWildCardArgs(String[] args, String[] ignoreStrs, IExecutionContext context) throws IOException {
    
        ArrayList<String> finalArgList = new ArrayList<String>();
    
        ArrayList<String> expandedArgList = new ArrayList<String>();
    
        ArrayList <StringMatcher> ignoreList = new ArrayList<StringMatcher>();
        // A null ignore array means nothing is filtered.
        if(ignoreStrs != null) {
            for(String ignoreStr : ignoreStrs) {
                ignoreList.add(new StringMatcher(ignoreStr, false, false));
            }
        }
    
        final String wd = context.getCurrentWorkingDirectory();
        IPath workingDir = new Path(wd);
        File dir = workingDir.toFile ();
    
        // With no existing working directory, nothing is expanded and the arguments come back in
        // their original order.
        if( ! dir.exists()) {
            // nothing changes...
            finalArgList.addAll ( 0 , Arrays.asList (args) );
            return finalArgList;
        }
    
        Map<String, String> env = context.environment();
    
        for(String arg : args) {
            IPath pathStr = new Path(arg);
            // A device without a leading root, such as "C:foo\*.txt", is relative to that drive's
            // own current directory. A device id longer than two characters is passed through
            // untouched.
            if(pathStr.getDevice() != null && !pathStr.isAbsolute()) {
                String deviceId = pathStr.getDevice();
                if (deviceId.length() > 2) {
                    //ignore invalid argument
                    finalArgList.add(arg);
                    continue;
                }
                // Drive-relative path: resolve against the drive's current directory from the environment
                String key = "="+deviceId; //$NON-NLS-1$
                String curDirOfDrive = env.get(key);
                // Drops the two-character device prefix and rebuilds the argument under the
                // drive's current directory, e.g. "C:foo\*.txt" becomes that directory plus
                // "foo\*.txt".
                pathStr = new Path(curDirOfDrive + File.separator + arg.substring(2, arg.length()));
                arg = pathStr.toOSString();
            }
    
            // Only arguments holding '*' or '?' are expanded. All others keep their place and
            // their spelling, apart from any drive-relative rewrite above.
            if(arg.contains("*") || arg.contains("?")) {
                int idx = 0;
                IPath currDir = workingDir;
                String[] paths = pathStr.segments();
                if(pathStr.isAbsolute()) {
                    IPath cwd = null;
    
                    if(pathStr.getDevice() != null) {
                        cwd = new Path(pathStr.getDevice() + File.separator);
                    } else {
                        cwd = new Path(File.separator);
                    }
                    for(String segment:paths) {
                        if(segment.contains("*") || segment.contains("?")) {
                            break;
                        }
                        cwd = cwd.append(segment);
                        idx++;
                    }
                    currDir = cwd;
                }
                boolean hasTrailingSeparator = pathStr.hasTrailingSeparator();
    
                // Seeds the candidate list with the start directory; each expandPath call replaces
                // it with the matches for one segment.
                expandedArgList.add(currDir.toString());
                for(int i = idx; i < pathStr.segmentCount(); i++) {
                    String pathSgmt = pathStr.segment(i);
                    // expandPath reports no match when every candidate was excluded by an ignore
                    // pattern, so a fully ignored pattern also falls back to the argument as
                    // typed.
                    if(!expandPath(currDir, pathSgmt, expandedArgList, finalArgList, ignoreList,
                            i == idx, i == paths.length - 1, hasTrailingSeparator)) {
                        //if we find a path pattern in the middle that doesn't expand we
                        //need to throw it away and return the original
                        expandedArgList.clear();
                        finalArgList.add(arg);
                        break;
                    }
                }
            } else {
                finalArgList.add(arg);
            }
        }
    
        return finalArgList;
    }

    /**
     * Advances every candidate directory in expandedArgList by one path segment. Matches of the
     * last segment go straight into finalArgList, skipping duplicates; matches of earlier segments
     * become the next candidate list. Returns true if any candidate produced a match that was not
     * ignored.
     */
    private static boolean expandPath(IPath currDir, String pattern, ArrayList<String> expandedArgList,
                                      ArrayList<String> finalArgList, List <StringMatcher> ignoreStrs,
                                      boolean isFirstSgmt, boolean isLastSgmt, boolean hasTrailingSeparator) throws IOException {
    
        boolean matchFound = false;
        boolean isAPattern = pattern.contains("*") || pattern.contains("?");
        ArrayList<String> newlyExpandedArgList = new ArrayList<String>();
    
    
        for(String pathStr:expandedArgList) {
            final IPath cwd;
            if(isFirstSgmt) {
                cwd = new Path(currDir.toString());
            } else {
                cwd = new Path(pathStr);
            }
    
            if(!isAPattern) {
                IPath filePath = new Path(cwd.toOSString() + File.separator + pattern);
                File file = filePath.toFile();
    
    
                // A literal segment before the last must name an existing directory. The last
                // literal segment is accepted even if no such file exists.
                if((file.exists() && !isLastSgmt && file.isDirectory()) ||
                   isLastSgmt) {
                    //only expand directories if there is no trailing separator
                    if(!isLastSgmt || !hasTrailingSeparator || file.isDirectory()) {
                        if (ignoreStrs.size() > 0) {
                            //if ignoring a match then don't add and skip
                            if (shouldIgnoreFile (ignoreStrs, filePath.toOSString(), file.getName())) {
                                continue;
                            }
                        }
                        String result = filePath.toOSString();
                        matchFound = true;
                        if( isLastSgmt && ! finalArgList.contains (result) ) {
                            finalArgList.add(result);
                        } else {
                            newlyExpandedArgList.add(result);
                        }
                    }
                }
            } else {
                // directory to look into
                File dir = cwd.toFile ();
    
                // get all of the children of that directory
                File [] children = dir.listFiles();
                if (children == null) {
                    // not an existing directory; nothing to match here
                    continue;
                }
                StringMatcher strMatcher = new StringMatcher(pattern, false, false);
    
                // File.listFiles gives no ordering guarantee, so expanded results follow whatever
                // order the file system returns.
                for(File file:children) {
                    String fileName = file.getName();
    
                    IPath filePath = new Path(cwd.toOSString() + File.separator + fileName);
    
                    if(strMatcher.match(fileName)) {
                        //only expand directories if there is no trailing separator
                        if(isLastSgmt || file.isDirectory()) {
                            if(!isLastSgmt || !hasTrailingSeparator || file.isDirectory()) {
                                if (ignoreStrs.size() > 0) {
                                    //if ignoring a match then don't add and skip
                                    if (shouldIgnoreFile (ignoreStrs, filePath.toOSString(), fileName)) {
                                        continue;
                                    }
                                }
                                matchFound = true;
                                String result = filePath.toOSString();
                                if(isLastSgmt) {
                                    if (! finalArgList.contains (result) ) {
                                        finalArgList.add(result);
                                    }
                                } else {
                                    newlyExpandedArgList.add(result);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Replace rather than append, so the next segment only walks this round's matches.
        expandedArgList.clear();
        expandedArgList.addAll(newlyExpandedArgList);
        return matchFound;
    }

    /**
     * Testing of the supplied ignoreStrs String list to determine if
     * it matches the supplied file wild card string or path.
     *
     * @param ignoreStrs - ignore String list
     * @param filePath - absolute path of the file to ignore
     * @param fileName - found file name that matched wild card
     * @return boolean set true if the file is to be ignored, else false
     */
    private static boolean shouldIgnoreFile (final List<StringMatcher> ignoreStrs,
                                             final String filePath, final String fileName)
    {
        // An ignore pattern excludes a file if it matches either the full path or the bare name;
        // the first hit wins.
        for (StringMatcher ignoreStr : ignoreStrs) {
            if (ignoreStr.match (filePath)) {
                return true;
            }
            if (ignoreStr.match (fileName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The Options that will define the command line arguments
     */
    private final Options options;

    /**
     * The command line arguments that are being parsed.
     */
    private final String[] commandLine;

    /**
     * Fills positional definitions in declaration order. The head of defs takes arguments until it
     * reaches its maximum and is then removed, so the next definition starts receiving.
     */
    private class PositionalArgumentAccumulator {
        // This is mostly just a container for state we're passing around during the code that parses positional args.
    
        int totalArgsReceived = 0;
    
        protected LinkedList<IPositionalOptionDefinition> defs;
    
        protected Map<IOptionKey, CommandLine.OptValue> positionalOpts = new HashMap<IOptionKey, CommandLine.OptValue>();
    
        PositionalArgumentAccumulator() {
            this.defs = new LinkedList<IPositionalOptionDefinition>(options.getPositionalOptions());
        }
    
        void addPositionalArg(String newArg, ParseController parseController) throws ArgumentOverflowException {
            // Check for overflow.  Note that a max of -1 means infinite.
    
            if (defs.isEmpty()) {
                throw new ArgumentOverflowException(-1, newArg);
            }
    
            IPositionalOptionDefinition def = defs.getFirst();
            // Called before the argument is stored, so the definition can ask for parsing to halt
            // right after this item.
            def.matchArgument(parseController);
            // Accumulate the arg.
            IOptionKey id = def.getId();
            CommandLine.OptValue values = positionalOpts.get(id);
            if (values == null) {
                List<String> list = new LinkedList<String>();
                values = new CommandLine.OptValue(list);
                positionalOpts.put(id, values);
            }
            values.args.add(newArg);
            totalArgsReceived++;
            // With an unlimited maximum of -1 the size check is always true, but the definition is
            // never removed, so it absorbs every later positional argument.
            if (values.args.size() >= def.getMaxCount()) {
                if (def.getMaxCount() != -1) {
                    // We've reached the max for this opt; take it out of the list so we can move on to the next one.
                    defs.removeFirst();
                }
            }
        }
    
        /**
         * Sums the maxima of the definitions not yet filled, since filled ones have already been
         * removed. Returns -1 when the positional options are unlimited.
         */
        int getExpectedArgCount() {
            if (options.positionalOptionsAreInfinite()) {
                return -1;
            } else {
                int expected = 0;
                for (IPositionalOptionDefinition def : defs) {
                    expected += def.getMaxCount();
                }
                return expected;
            }
        }
    
        /**
         * Only definitions still in defs are checked; those already removed are not looked at
         * again.
         */
        public void ensureSatisfied() throws ArgumentUnderflowException {
            // Make sure we got enough args for all the positional options.  We're done parsing now.
            for (int i = 0; i < defs.size(); i++) {
                // Anything left over isn't a problem, as long as min is 0.
                IPositionalOptionDefinition def = defs.get(i);
                IOptionKey id = def.getId();
                CommandLine.OptValue values = positionalOpts.get(id);
                if (values == null) {
                    if (def.getMinCount() != 0) {
                        // This positional def needed to get values, but nobody was given to it.
                        throw new ArgumentUnderflowException(getExpectedArgCount(), totalArgsReceived, defs);
                    }
    
                } else {
                    if (values.args.size() < def.getMinCount()) {
                        throw new ArgumentUnderflowException(getExpectedArgCount(), totalArgsReceived, defs);
                    }
                }
            }
        }
    
        public Map<IOptionKey, CommandLine.OptValue> getArgs() {
            return this.positionalOpts;
        }
    }

    /**
     * Lets a definition stop the parse loop after the item being processed; that item is still
     * consumed.
     */
    private class ParseController implements IParseController {
    
        boolean haltAfterOption = false;
    
        @Override
        public void haltAfterOption() {
            this.haltAfterOption = true;
        }
    
        public boolean carryOn() {
            return !this.haltAfterOption;
        }
    }

    /**
     * Parse the command line into an ICommandLine instance.
     */
    public ICommandLine parse() throws MalformedCommandLineException {
        // Take the command line and put the args somewhere.  Value can be null for boolean args.
        INamedOptionDefinition currentOpt = null;
        LinkedList<String> currentOptArgs = null;
    
        Map<IOptionKey, CommandLine.OptValue> namedOpts = new HashMap<IOptionKey, CommandLine.OptValue>();
        PositionalArgumentAccumulator positionalArgs = new PositionalArgumentAccumulator();
    
        ParseController parseController = new ParseController();
    
        int i;
        // carryOn is checked before each item, so a halt requested while handling one item stops
        // the loop before the next. i still advances past the item that asked for the halt.
        for (i = 0; (i < commandLine.length) && parseController.carryOn(); i++) {
            String item = commandLine[i];
    
            INamedOptionDefinition opt = null;
            try {
                opt = asOpt(item);
            } catch (UnknownOptionException e) {
                if (this.options.shouldStopOnUnknownValue()) {
                    // i stays on the unknown item, so it and everything after it are handed back
                    // as unconsumed.
                    break;
                }
                throw e;
            }
    
            if (opt == null) {
                // Not an opt, just an arg.  Collect it...
                if (currentOpt == null) {
                    try {
                        positionalArgs.addPositionalArg(item, parseController);
                    } catch (ArgumentOverflowException e) {
                        // Too many args for our defs: stop if configured to, otherwise rethrow.
                        if (this.options.shouldStopOnUnknownValue()) {
                            // The surplus argument and the rest of the line are handed back as
                            // unconsumed.
                            break;
                        }
                        throw e;
                    }
    
                } else {
                    // We're getting args for an opt; that opt may have a variable number of args.
                    if (currentOpt.getArgCount() == -1 || currentOpt.getArgCount() > currentOptArgs.size()) {
                        // Called before the item is stored, so the definition can halt parsing
                        // right after it.
                        currentOpt.matchArgument(parseController);
                        currentOptArgs.add(item);
    
                        // A fixed-count option is stored as soon as it has all its arguments, so
                        // later plain items become positional again.
                        if (currentOpt.getArgCount() == currentOptArgs.size()) {
                            namedOpts.put(currentOpt.getId(), new CommandLine.OptValue(currentOptArgs));
                            currentOpt = null;
                            currentOptArgs = null;
                        }
                    }
                    // Otherwise the arg exceeds what the current opt accepts and is ignored.
                }
            } else {
                // Found something that is most certainly an opt.  Store it.  First:  Did we have an existing opt with not enough args?  Throw exception.
                if (currentOpt == null) {
                    // We're not in the middle of an opt; set this as the current one.
                    if (opt.getArgCount() == 0) {
                        // Boolean opt, no args.  Just add this one and don't set it as current.
                        namedOpts.put(opt.getId(), new CommandLine.OptValue(currentOptArgs));
                    } else {
                        currentOpt = opt;
                        currentOptArgs = new LinkedList<String>();
                    }
    
                } else {
                    // We had a current opt.  Make sure we're not an arg count mismatch and add this one as the current.
                    if (hasEnoughArgs(currentOpt, currentOptArgs)) {
                        // Var arg or range opt;  we're done with it!
                        namedOpts.put(currentOpt.getId(), new CommandLine.OptValue(currentOptArgs));
                        if (opt.getArgCount() == 0) {
                            // Boolean opt, no args.  Add it too, so later plain items are positional again.
                            namedOpts.put(opt.getId(), new CommandLine.OptValue(null));
                            currentOpt = null;
                            currentOptArgs = null;
                        } else {
                            currentOpt = opt;
                            currentOptArgs = new LinkedList<String>();
                        }
    
                    } else {
                        throw new ArgumentUnderflowException(currentOpt.getArgCount(), currentOptArgs.size(), Collections.singletonList(currentOpt));
                    }
                }
            }
        }
        // Either we consumed the entire command line, or we stopped early because of an unexpected token...
        // Get what's left of the command line that we didn't consume because it was unmatched.
        LinkedList<String> unconsumed = new LinkedList<String>();
        // After a break, i points at the item that stopped parsing, so that item starts the
        // unconsumed list. After a halt, it points just past the item that requested it.
        for (int j = i; j < commandLine.length; j++) {
            unconsumed.add(commandLine[j]);
        }
    
        // Command line ended; deal with opt OptDef and OptValue.
        if (currentOpt != null) {
            // At the end of the line an option is stored once it has its minimum count of
            // arguments; a fixed-count option must be complete.
            if (hasEnoughArgs(currentOpt, currentOptArgs)) { // a full count, or at least the minimum of a range or unbounded opt.
                // Put away the opt...
                namedOpts.put(currentOpt.getId(), new CommandLine.OptValue(currentOptArgs));
                currentOpt = null;
                currentOptArgs = null;
    
            } else {
                // Not enough args for the last opt we got!
                throw new ArgumentUnderflowException(currentOpt.getArgCount(), currentOptArgs.size(), Collections.singletonList(currentOpt));
            }
        }
    
        // Positional minimums are checked even when parsing stopped early, so an early stop can
        // still end in an underflow.
        positionalArgs.ensureSatisfied();
    
        // Option groups are checked last, against the complete command line.
        return this.options.validate(new CommandLine(this.options, namedOpts, positionalArgs.getArgs(), unconsumed));
    }

    /**
     * Whether the arguments collected for a named option may end it: its exact count for a fixed
     * option, and at least its minimum for an unbounded option or one with a range. A plain
     * unbounded option has a minimum of 0, so it is always complete.
     */
    private static boolean hasEnoughArgs(INamedOptionDefinition opt, List<String> args) {
        int received = (args == null) ? 0 : args.size();
        if (opt.getArgCount() == -1 || opt.getMinArgCount() < opt.getArgCount()) {
            return received >= opt.getMinArgCount();
        }
        return received == opt.getArgCount();
    }

    /**
     * Return the available option which maps to the
     * specified opt, if any.
     *
     * @param opt The option that is desired.
     * @return the available option.
     * @throws MalformedCommandLineException
     */
    protected INamedOptionDefinition asOpt(final String opt) throws MalformedCommandLineException {
        // A long option needs at least one character after "--", so a bare "--" falls through to
        // the short branch. Names match exactly and case-sensitively, and the first definition
        // with that name wins.
        if (opt.startsWith(PREFIX_LONGOPT) && (opt.length() > PREFIX_LONGOPT.length())) {
            // A double dash means longopt.
            String optName = opt.substring(PREFIX_LONGOPT.length());

            for (INamedOptionDefinition candidate : this.options.getNamedOptions()) {
                if (optName.equals(candidate.getLongOpt())) {
                    return candidate;
                }
            }
            throw new UnknownOptionException(opt);
        } else if (opt.startsWith(PREFIX_SHORTOPT)) {
            // One dash means shortopt.
            if (opt.length() == PREFIX_SHORTOPT.length()) {
                // Bare "-" for stdin.  Currently returns null and is allowed to be consumed into positional args.
                return null;

            } else if (opt.length() != (PREFIX_SHORTOPT.length() + 1)) {
                // Short options are exactly one character after the dash, so "-ab" is rejected
                // rather than split and "-10" is malformed, while "-5" is looked up as an option
                // named "5".
                throw new MalformedOptException(opt, Messages.CLIParser_1);

            } else {
                // All shortopt values that are not "-" must be of this length
                String optName = opt.substring(PREFIX_SHORTOPT.length());
                if (PREFIX_SHORTOPT.equals(optName)) {
                    // Bare "--" for dashdash.  Currently returns null and is allowed to be consumed into positional args.
                    return null;
                }

                for (INamedOptionDefinition candidate : this.options.getNamedOptions()) {
                    String candidateShort = candidate.getShortOpt();
                    if (optName.equals(candidateShort)) {
                        return candidate;
                    }
                }
                throw new UnknownOptionException(opt);
            }
        }

        // No opts matched.  Treat as arg.
        return null;
    }
}
