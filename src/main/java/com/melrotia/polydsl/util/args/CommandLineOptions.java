/*
 * Parses a program's argument array against a registered set of options, then runs the registered
 * validation callbacks and initialisation callbacks in that order. Options are registered first,
 * with aliases that must not clash. processArgs then consumes arguments from the front of a
 * working list, and each matched option takes the following arguments as its values. Any
 * CommandLineArgumentException stops processing, is logged and printed, and can optionally trigger
 * the usage option's callback and a process exit.
 */
package com.melrotia.polydsl.util.args;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class CommandLineOptions {
    private final static Logger      logger  = Logger.getLogger(CommandLineOptions.class);
    /**
     * Wraps System.out without auto-flush, so each print in processArgs is followed by an explicit
     * flush.
     */
    private final static PrintWriter console = new PrintWriter(System.out);

    private final List<CommandLineOption>           allowedOptions      = Lists.newArrayList();
    private final List<CommandLineOption.Action>    validateActionList  = Lists.newArrayList();
    private final List<CommandLineOption.Action>    initActionList      = Lists.newArrayList();
    private final Class<?>                          shellClass;
    private final String[]                          commandLineArgs;

    /**
     * Alias of the option whose callback prints usage, "--usage" unless set otherwise; it only
     * takes effect if an option with that alias is registered.
     */
    private       String                            usage               = null;

    public CommandLineOptions(final Class<?> shellClass,
                              final String[] argv) {
        this(shellClass, "--usage", argv);
    }

    public CommandLineOptions(final Class<?> shellClass,
                              final String usage,
                              final String[] argv) {
        this.shellClass = shellClass;
        this.usage = usage;
        this.commandLineArgs = argv;
    }

    private List<CommandLineOption> getAllowedOptions() {
        return this.allowedOptions;
    }

    public String[] getCommandLineArgs() {
        return this.commandLineArgs;
    }

    public String getUsage() {
        return this.usage;
    }

    public void setUsage(final String usage) {
        this.usage = usage;
    }

    public Class<?> getCommandClass() {
        return this.shellClass;
    }

    public void addValidateAction(final CommandLineOption.Action... actions) {
        this.validateActionList.addAll(Arrays.asList(actions));
    }

    public void addInitAction(final CommandLineOption.Action... actions) {
        this.initActionList.addAll(Arrays.asList(actions));
    }

    public CommandLineOption getUsageOption() {
        return this.getOption(this.getUsage());
    }

    protected CommandLineOption getOption(final String optionName) {
        for (final CommandLineOption opt : this.getAllowedOptions()) {
            if (opt.matches(optionName)) {
                return opt;
            }
        }
        return null;
    }

    protected boolean hasOption(final String optionName) {
        for (final CommandLineOption opt : this.getAllowedOptions()) {
            if (opt.matches(optionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any argument starts with "-". A null array or an array of bare words gives false.
     */
    public boolean areOptionsPresent() {
        if (this.getCommandLineArgs() != null) {
            for (final String arg : this.getCommandLineArgs()) {
                if (arg.startsWith("-")) {
                    return true;
                }
            }
        }
        return false;
    }

    public CommandLineOptions processArgs(final boolean usageOnError,
                                          final boolean exitOnError) {

        // When no argument starts with "-", nothing is parsed, and the required checks, validation
        // and initialisation callbacks are not run either.
        if (!this.areOptionsPresent()) {
            return this;
        }

        try {
            // A mutable copy of the arguments, because parsing removes elements from the front as
            // they are consumed.
            final List<String> argList = (this.getCommandLineArgs() != null)
                                         ? Lists.newArrayList(Arrays.asList(this.getCommandLineArgs()))
                                         : Lists.newArrayList();

            // Process passed args
            while (argList.size() > 0) {
                final String val = argList.remove(0);
                this.processNextArg(val, argList);
            }

            // Verify required options
            for (final CommandLineOption opt : this.getAllowedOptions()) {
                // Required options are only checked once every argument has been consumed, so the
                // order of options on the command line does not matter.
                if (!opt.isFoundOption() && opt.isRequired()) {
                    throw new CommandLineArgumentException("The %s option is required.", opt.getDesc());
                }
            }

            // Run custom validations
            for (final CommandLineOption.Action action : this.validateActionList) {
                // Validation callbacks run before any initialisation callback; the first one that
                // throws stops the rest and skips initialisation.
                this.execute(action, null);
            }

            // Run initialization actions
            for (final CommandLineOption.Action action : this.initActionList) {
                this.execute(action, null);
            }
        }
        catch (final CommandLineArgumentException e) {
            logger.error(e.getMessage());
            console.println(e.getMessage());
            // Needed because the console writer does not flush on its own.
            console.flush();
            if (usageOnError) {
                try {
                    // The usage callback is invoked with no values. A failure inside it is only
                    // logged, so the original error is the one shown to the user.
                    if (!Strings.isNullOrEmpty(this.getUsage()))
                        if (this.hasOption(this.getUsage())) {
                            this.getUsageOption().getAction().invoke();
                        }
                }
                catch (final CommandLineArgumentException e1) {
                    logger.error(e1.getMessage());
                }
            }
            if (exitOnError) {
                // Without exitOnError the method still returns this, but parsing, validation or
                // initialisation may have stopped partway through.
                System.exit(1);
            }
        }

        return this;
    }

    public CommandLineOptions addCommandLineOption(final CommandLineOption... options) {
        this.addCommandLineOption(Lists.newArrayList(options));
        return this;
    }

    public CommandLineOptions addCommandLineOption(final List<CommandLineOption> options) {
        // Each alias is checked against the options registered so far, ignoring case, so "-P"
        // clashes with an existing "-p". Options ahead of a clash in the same call stay
        // registered.
        for (final CommandLineOption option : options) {
            for (final String opt : option.getOptions()) {
                if (this.hasOption(opt)) {
                    throw new RuntimeException(String.format("Command line option %s used multiple times", opt));
                }
            }
            this.getAllowedOptions().add(option);
        }
        return this;
    }

    private void execute(final CommandLineOption.Action action,
                         final String arg)
            throws CommandLineArgumentException {
        if (action != null) {
            action.invoke(arg);
        }
    }

    private void processNextArg(final String arg,
                                final List<String> args)
            throws CommandLineArgumentException {
        // Example: with "--prop" taking one value, ["--prop", "a.properties", "-x"] gives
        // "a.properties" to "--prop", and then "-x" matches nothing and raises "Unknown option:
        // -x".
        for (final CommandLineOption opt : this.getAllowedOptions()) {
            if (opt.matches(arg)) {
                // A repeated non-singleton option runs its callback again for each occurrence, so
                // callbacks must accumulate values if several are allowed.
                if (opt.isFoundOption() && opt.isSingleton()) {
                    throw new CommandLineArgumentException("Multiple values for %s option not allowed",
                            opt.getDesc());
                }
                opt.setFoundOption(true);

                // Consumes this option's values from the shared list, so the next loop pass in
                // processArgs sees the argument after them.
                final String[] argvals = this.getOptionArgs(opt.getArgCount(), args, opt.getDesc());

                opt.getAction().invoke(argvals);
                return;
            }
        }

        // A leftover argument without a dash is a value that no option consumed, such as one extra
        // word after an option's values.
        throw new CommandLineArgumentException(((arg.startsWith("-"))
                                                ? "Unknown option: "
                                                : "Invalid argument: ") + arg);
    }

    private String[] getOptionArgs(final int argCount,
                                   final List<String> argList,
                                   final String desc)
            throws CommandLineArgumentException {
        // Zero-value options get null rather than an empty array.
        if (argCount == 0) {
            return null;
        }

        final List<String> retval = Lists.newArrayList();
        for (int i = 0; i < argCount; i++) {
            // Example: with argCount 2 and remaining ["1", "-v"], "1" is taken, then "-v" is
            // removed and rejected, giving "Missing --range value, expecting 2 values." So a value
            // can never start with a dash, which rules out negative numbers.
            if (argList.size() == 0) {
                throw new CommandLineArgumentException("Missing %s value, expecting %d values.", desc, argCount);
            }
            final String arg = argList.remove(0);
            if (arg.startsWith("-")) {
                throw new CommandLineArgumentException("Missing %s value, expecting %d values.", desc, argCount);
            }
            retval.add(arg);
        }

        return retval.toArray(new String[retval.size()]);
    }
}
