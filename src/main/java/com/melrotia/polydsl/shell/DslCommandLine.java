/*
 * Runs an interactive console on a Guava service thread, reading lines through a jline
 * ConsoleReader with history and tab completion. Each statement goes to the default grammar of the
 * session context, and the SessionIO text is printed afterwards. In single-line mode each line is
 * evaluated on its own; in multi-line mode lines are buffered until one ends with ';'. The prompt
 * is rebuilt from the PromptSource after every evaluation, and subclasses can supply completion
 * words through getCompletions.
 */
package com.melrotia.polydsl.shell;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.util.Utils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jline.ArgumentCompletor;
import jline.ConsoleReader;
import jline.SimpleCompletor;

import org.apache.log4j.Logger;

/**
 * DslCommandLine is an AbstractExecutionThreadService implementation that implements jline's interface for getting
 * input from the system command line, Each input line is evaluated as a dsl statement by a grammar.
 */
public class DslCommandLine
        extends AbstractExecutionThreadService {

    private static final Logger logger = Logger.getLogger(DslCommandLine.class);

    /**
     * Keyed by whether a statement is still open: false holds the main prompt ending in "> ", true
     * holds the bare continuation prompt "> ".
     */
    private final Map<Boolean, String> prompts = Maps.newHashMap();
    private InputStream jlineInput = null;
    private PrintWriter jlineOutput = null;
    private final DslEvaluationContext evaluationContext;
    private final PromptSource promptSource;
    /**
     * Chooses the loop used in run(); appendSemi is passed through to the grammar on each
     * evaluation.
     */
    private final boolean isMultiLine;
    private final boolean appendSemi;

    protected DslCommandLine(final DslEvaluationContext evalContext,
                             final PromptSource promptSource,
                             final boolean isMultiLine,
                             final boolean appendSemi) {
        this.evaluationContext = evalContext;
        this.promptSource = promptSource;
        this.isMultiLine = isMultiLine;
        this.appendSemi = appendSemi;

        setJLineIO(FileDescriptor.in, System.out);
    }

    private Map<Boolean, String> getPrompts() {
        return this.prompts;
    }

    private void setJLineInput(final InputStream input) {
        this.jlineInput = input;
    }

    private InputStream getJLineInput() {
        return this.jlineInput;
    }

    public PrintWriter getJLineOutput() {
        return this.jlineOutput;
    }

    private void setJLineOutput(final PrintWriter jlineOutput) {
        this.jlineOutput = jlineOutput;
    }

    public DslEvaluationContext getEvaluationContext() {
        return this.evaluationContext;
    }

    public DslSessionContext getUserContext() {
        return getEvaluationContext().getSessionContext();
    }

    private PromptSource getPromptSource() {

        return this.promptSource;
    }

    private boolean isAppendSemi() {
        return this.appendSemi;
    }

    /**
     * Output uses the jline.WindowsTerminal.output.encoding property when it is set, or else
     * file.encoding. An unknown encoding name makes the constructor throw IllegalStateException.
     */
    private void setJLineIO(final FileDescriptor in, final PrintStream out) {
        final InputStream is = new FileInputStream(in);
        setJLineInput(is);
        try {
            final String fileEncoding = System.getProperty("file.encoding");
            final String jlineEncoding = System.getProperty("jline.WindowsTerminal.output.encoding", fileEncoding);
            final PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(out, jlineEncoding));
            setJLineOutput(printWriter);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Evaluates against the shared evaluation context and prints its SessionIO text. The success
     * flag it returns is ignored by run().
     */
    protected boolean evaluate(final String input) {
        final DslSessionContext sessionContext = getUserContext();
        final DslGrammar grammar = sessionContext.getDefaultGrammar();
        grammar.evaluateSingleLine(getEvaluationContext(), input, true, isAppendSemi(), true);
        final SessionIO sessionIO = getEvaluationContext().getSessionIO();
        getJLineOutput().println(sessionIO.toString());
        getJLineOutput().flush();
        return sessionIO.hadSuccess();
    }

    /**
     * Each inner list is flattened into one word list for the completor; the default supplies no
     * words.
     */
    protected List<List<String>> getCompletions() {
        return Lists.newArrayList();
    }

    /**
     * Called again after each statement, so a PromptSource whose prompt changes is picked up for
     * the next line.
     */
    private void setPrompts() {
        getPrompts().put(Boolean.FALSE, getPromptSource().getPrompt() + "> ");
        getPrompts().put(Boolean.TRUE, "> ");
    }

    /**
     * The comparison is exact and case-sensitive after trimming, so " exit " matches but "EXIT"
     * matches only if it is listed itself.
     */
    private static boolean isExitCommand(final String input) {
        return Arrays.asList(DslGrammar.EXIT_COMMANDS).contains(input.trim());
    }

    /**
     * Both loops run until the end of input (readLine returns null) or an exit command.
     */
    @Override
    public void run() {
        final List<String> commands = Lists.newArrayList();
        for (final List<String> completions : getCompletions()) {
            commands.addAll(completions);
        }
        final SimpleCompletor completor = new SimpleCompletor(commands.toArray(new String[commands.size()]));
        final List<SimpleCompletor> completors = Lists.newArrayList(completor);
        try {
            // The anonymous subclass turns off the bell, turns on history and installs the
            // argument completor before any line is read.
            final ConsoleReader reader = new ConsoleReader(getJLineInput(), getJLineOutput()) {
                {
                    setBellEnabled(false);
                    setUseHistory(true);
                    addCompletor(new ArgumentCompletor(completors));
                }
            };

            setPrompts();

            if (!this.isMultiLine) {
                reader.setDefaultPrompt(getPrompts().get(false));
                String input = null;
                while (true) {
                    input = reader.readLine();
                    if ((input == null) || isExitCommand(input))
                        break;
                    // A line of only spaces is not empty, so it passes this check and reaches
                    // evaluate as an empty string after trimming.
                    if (Strings.isNullOrEmpty(input))
                        continue;
                    evaluate(input.trim());
                    setPrompts();
                    reader.setDefaultPrompt(getPrompts().get(false));
                }
            } else {
                final StringBuilder stmtBuffer = new StringBuilder();
                boolean continuation = false;
                while (true) {
                    final String input = reader.readLine(getPrompts().get(continuation));
                    // Exit commands are only recognised at the start of a statement; typed while a
                    // statement is open, they are buffered as text.
                    if ((input == null) || (!continuation && isExitCommand(input)))
                        break;
                    // Lines that Utils.isValidString rejects are skipped without changing the
                    // buffer or the prompt. For example, "foo" followed by "bar;" is evaluated as
                    // "foo bar;".
                    if (Utils.isValidString(input)) {
                        if (stmtBuffer.length() > 0)
                            stmtBuffer.append(' ');
                        stmtBuffer.append(input);
                        // In multi-line mode, input is buffered until a line ends with ';'; the
                        // fragments are joined with a single space between them.
                        continuation = !input.trim().endsWith(";");
                        if (!continuation) {
                            evaluate(stmtBuffer.toString().trim());
                            stmtBuffer.setLength(0);
                            setPrompts();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any error is logged and run() returns, which ends the service thread.
            DslCommandLine.logger.error(e.getMessage());
        } catch (Throwable e) {
            DslCommandLine.logger.error(e);
        }
    }

}
