/*
 * Entry point and shell class for an interactive DSJI prompt. main registers three options: a
 * multiline flag, usage and version. It parses argv, then builds the shell with the chosen
 * multiline mode and runs it. The constructor wires a type manager, a fresh user variable scope
 * and the grammar into a session context, wraps that in an evaluation context, and passes both to
 * the superclass. It then links the evaluation context back into the session context before
 * initialising the out, vars and log variables, an order the variable setup relies on.
 */
package com.melrotia.dsji;

import com.google.common.collect.Lists;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.shellobjects.Output;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslCommandLine;
import com.melrotia.polydsl.shell.PromptSource;
import com.melrotia.polydsl.stmt.HistoryStatement;
import com.melrotia.polydsl.util.args.CommandLineOption;
import com.melrotia.polydsl.util.args.CommandLineOptions;
import com.melrotia.polydsl.util.args.CommandLineOptionsWithProperties;

import java.io.PrintWriter;
import java.util.List;

public class DsjiCommandLine extends DslCommandLine {
    /**
     * Shared writer on System.out used by the usage and version actions; text appears only after
     * flush.
     */
    protected static final PrintWriter console = new PrintWriter(System.out);

    /**
     * Static so the anonymous option action can set it while processArgs runs; it is read once,
     * when the shell is constructed.
     */
    private static boolean isMultiLine = false;

    public static void main(String[] argv) throws StatementException {
        final CommandLineOptions opts = new CommandLineOptionsWithProperties(DsjiCommandLine.class, argv);

        opts.addCommandLineOption(new CommandLineOption(new String[]{"--multiline", "-ml"}, false, 0, true,
                new CommandLineOption.Action() {
                    // Takes no option arguments; it only records that multiline input was
                    // requested.
                    public void invoke(String... args) {
                        isMultiLine = true;
                    }
                }),

                new CommandLineOption("--usage", false, 0, false,
                        new CommandLineOption.Action() {
                            public void invoke(String... args) {
                                // Prints the usage text and exits the process with status 1, so no
                                // shell is started.
                                console.println("Usage: java " + opts.getCommandClass().getName() + " [-options]");
                                console.println("where options include:");
                                console.println("\t--usage                  print this message");
                                console.println("\t-pr,--prop     filename  properties file");
                                console.println("\t-v,--version             print version info and exit");
                                console.println("\t-ml,--multiline          supports mutiline input");
                                console.flush();

                                System.exit(1);
                            }
                        }),

                new CommandLineOption(new String[]{"--version", "-v"}, false, 0, false,
                        new CommandLineOption.Action() {
                            public void invoke(String... args) {
                                // Prints a fixed version string and exits with status 1 before any
                                // shell is built.
                                console.println("Dsji version: 1.0");
                                console.flush();
                                System.exit(1);
                            }
                        }));

        // Parsing must finish before construction, because the multiline choice is passed to the
        // constructor.
        opts.processArgs(true, true);

        final DsjiCommandLine commandLine = new DsjiCommandLine(isMultiLine);
        commandLine.run();
    }

    /**
     * Builds the session context, the evaluation context and a fixed "DSJI" prompt, then registers
     * the DsjiTypes types and the shell objects out, vars and log.
     */
    public DsjiCommandLine(boolean isMultiLine) throws StatementException {
        // The evaluation context must exist before super can run, so it cannot yet be linked into
        // the session context; that link is made after the super call.
        super(new DsjiEvaluationContext(
                new DsjiSessionContext(new TypeManager(),
                        Variables.newUserScope(null),
                        new DsjiGrammar())),
                new PromptSource() {
                    public String getPrompt() {
                        return "DSJI";
                    }
                },
                isMultiLine,
                true);

        final DsjiSessionContext sessionContext = this.getUserContext();
        // Registers the types declared on DsjiTypes before any variables are set up.
        sessionContext.getTypeManager().addTypes(DsjiTypes.class);

        // Set before the variables are initialized, since initialization reads the evaluation
        // context.
        sessionContext.setEvaluationContext((DsjiEvaluationContext) this.getEvaluationContext());

        // Each VariableDescription pairs a name and type with a ValueSource that reads from the
        // evaluation context handed to it; they are installed in the parent of the user scope.
        sessionContext.getParentVariables().init(sessionContext.getEvaluationContext(),
                new VariableDescription("out", Output.class, new ValueSource<Output>() {
                    public Output getValue(final DsjiEvaluationContext evalContext) {
                        return evalContext.getOutput();
                    }
                }),
                new VariableDescription("vars", Variables.class, new ValueSource<Variables>() {
                    public Variables getValue(final DsjiEvaluationContext evalContext) {
                        return evalContext.getSessionContext().getVariables();
                    }
                }),
                new VariableDescription("log", Log.class, new ValueSource<Log>() {
                    public Log getValue(final DsjiEvaluationContext evalContext) {
                        return evalContext.getSessionContext().getLog();
                    }
                }));
    }

    @Override
    protected List<List<String>> getCompletions() {
        final List<List<String>> vals = Lists.newArrayList();
        vals.add(HistoryStatement.getCompletions());
        return vals;
    }

    @Override
    public DsjiSessionContext getUserContext() {
        // Narrows the superclass result; the constructor supplies a DsjiSessionContext.
        return (DsjiSessionContext) super.getUserContext();
    }
}
