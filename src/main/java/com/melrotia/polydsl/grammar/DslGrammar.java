/*
 * Base for shell grammars that turn input text into DslStatement objects through an ANTLR parser
 * made by the subclass, and then run them. parseStatement and parseStatements build a parser with
 * newParser, call its entry rule, run validateStatement on each result and turn ANTLR recognition
 * errors into ParserException with a line description. evaluateSingleLine and evaluateMultiLine
 * store the input in the session's SessionIO, parse it, evaluate it against the evaluation
 * context, and report failures on the session output. Single-line evaluation can also record
 * entries in the user's history.
 */
package com.melrotia.polydsl.grammar;

import com.google.common.base.Strings;
import com.melrotia.polydsl.shell.DslEvaluationContext;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.polydsl.stmt.HistoryStatement;
import com.melrotia.util.Utils;

import java.lang.reflect.Method;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.apache.log4j.Logger;

public abstract class DslGrammar {
    private static final Logger logger = Logger.getLogger(DslGrammar.class);
    public static final String[] SHELL_COMMANDS = new String[] { "shell" };
    /**
     * Forms with and without a trailing semicolon, so both "quit" and "quit;" match.
     */
    public static final String[] EXIT_COMMANDS = new String[] { "exit", "exit;", "quit", "quit;" };
    private final String name;

    protected DslGrammar(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Subclasses build their lexer and parser for the input, normally through getTokens.
     */
    protected abstract GenericDslParser newParser(final String input, final boolean appendEOF);

    public static String getSwitchedMsg(final String name) {
        return String.format("Switched to %s", name);
    }

    public String getCurrentShellMsg() {
        return String.format("Current shell %s", this.getName());
    }

    protected CommonTokenStream getTokens(final Lexer lexer, final String input, final boolean appendEOF) {

        Utils.checkNotNullOrEmpty(input, "Grammar");
        // When appendEOF is set, the literal text $EOF$ is appended as an end marker for the
        // parser to consume.
        lexer.setCharStream(new ANTLRStringStream(input + (appendEOF ? "$EOF$" : "")));
        return new CommonTokenStream(lexer);
    }

    public DslStatement parseStatement(final String input, final boolean appendEOF)
            throws ParserException {

        if (Strings.isNullOrEmpty(input)) {
            throw new ParserException("Empty grammar input");
        }

        // Input starting with "!" skips the parser and goes, as typed, to a history statement.
        if (input.startsWith("!")) {
            return new HistoryStatement(input);
        }

        // Semicolons are removed and spaces trimmed first, so " history ; " also matches.
        if (input.replace(";", "").trim().equalsIgnoreCase("HISTORY")) {
            return new HistoryStatement("HISTORY");
        }

        try {
            // Terminate a trailing // comment with a newline
            String str = input;
            // The check is on any "//" in the text, so one inside a quoted string also triggers
            // the newline.
            if (str.contains("//")) {
                str += "\n";
            }

            final GenericDslParser parser = this.newParser(str, appendEOF);

            // statementEOF is used only when the end marker was appended, so parser rule and input
            // always match.
            final DslStatement stmt = appendEOF ? parser.statementEOF() : parser.statement();

            // Statement validation
            stmt.validateStatement();

            return stmt;
        } catch (DslLexerRecognitionException e) {
            final String desc = ParserException.getExceptionDesc(e.getRecognitionException(), input);
            throw new ParserException(e.getRecognitionException(), desc);
        } catch (RecognitionException e) {
            final String desc = ParserException.getExceptionDesc(e, input);
            throw new ParserException(e, desc);
        }
    }

    /**
     * Always appends the end marker. Unlike parseStatement, there is no empty-input check and no
     * history shortcut.
     */
    public List<DslStatement> parseStatements(final String input)
            throws ParserException {

        try {
            final GenericDslParser parser = this.newParser(input, true);
            final List<DslStatement> stmtList = parser.statementList();

            // Statement validation
            for (final DslStatement stmt : stmtList) {
                // Every statement is validated before any is returned, so one invalid statement
                // rejects the whole list.
                stmt.validateStatement();
            }

            return stmtList;
        } catch (DslLexerRecognitionException e) {
            final String desc = ParserException.getExceptionDesc(e.getRecognitionException(), input);
            throw new ParserException(e.getRecognitionException(), desc);
        } catch (RecognitionException e) {
            final String desc = ParserException.getExceptionDesc(e, input);
            throw new ParserException(e, desc);
        }
    }

    /**
     * Calls a public no-argument parser method named by production through reflection. A missing
     * method, or any exception it throws, becomes InvalidGrammarRuleException with the rule name
     * as message. The result is cast without a check.
     */
    public <T> T invokeRule(final String production, final String input, final boolean appendEOF) {
        try {
            final GenericDslParser parser = this.newParser(input, appendEOF);
            final Method method = parser.getClass().getMethod(production);
            final Object retval = method.invoke(parser);
            return (T) retval;
        } catch (Exception e) {
            throw new InvalidGrammarRuleException(production, e);
        }
    }

    /**
     * Trims the text and adds a final semicolon unless it is empty, a "!" history command or
     * already terminated, so " show x " becomes "show x;". Null is returned as null.
     */
    private String appendSemiIfNeeded(final String str) {
        String input = str;

        if (input != null) {
            input = str.trim();
            if (!Strings.isNullOrEmpty(input)
                    && !input.startsWith("!")
                    && !input.endsWith(";")) {
                input += ";";
            }
        }
        return input;
    }

    public void evaluateSingleLine(final DslEvaluationContext evalContext,
                                   final String input,
                                   final boolean useHistory,
                                   final boolean appendSemi,
                                   final boolean appendEOF) {

        // Exit for blank lines
        if (input == null || input.trim().length() == 0) {
            // Blank input returns before SessionIO is touched, so the previous input and exception
            // remain.
            return;
        }

        final DslSessionContext sessionContext = evalContext.getSessionContext();
        final SessionIO sessionIO = evalContext.getSessionIO();

        // The possibly amended text is stored first, and all later steps read it back from
        // sessionIO.
        sessionIO.setInput(appendSemi ? this.appendSemiIfNeeded(input) : input);

        final DslStatement stmt;

        try {
            stmt = this.parseStatement(sessionIO.getInput(), appendEOF);
        } catch (ParserException e) {
            if (useHistory && (sessionContext.getUserHistory() != null)) {
                // A line that fails to parse is still saved to history, with the input used as
                // both entry and output.
                sessionContext.getUserHistory().saveToHistory(sessionIO.getInput(), sessionIO.getInput());
            }
            sessionIO.setExceptionThrown(e);
            sessionIO.getOutput().printf("%s: Syntax error. %s\n", sessionIO.getInput(), Utils.braced(e.getHint()));
            return;
        }

        try {
            // stmt is always assigned here because a parse failure returns above.
            stmt.evaluate(evalContext);
        } catch (ShellException e) {
            sessionIO.setExceptionThrown(e);
            sessionIO.getOutput().println(e.getMessage());
            // ShellException is an expected user-level failure, logged at info; any other
            // Throwable is logged as an error with a stack trace.
            logger.info(e);
        } catch (Throwable e) {
            sessionIO.setExceptionThrown(e);
            sessionIO.getOutput().println(e.getMessage());
            logger.error(e);
            e.printStackTrace();
        } finally {
            // Runs even when evaluation fails, but only saves when the statement allows it, using
            // the statement's own history text.
            if (useHistory && (sessionContext.getUserHistory() != null) && stmt.saveToHistory()) {
                sessionContext.getUserHistory()
                              .saveToHistory(sessionIO.getInput(), stmt.getHistoryOutput(sessionIO.getInput()));
            }
        }
    }

    /**
     * Runs a block of statements without history and without adding semicolons.
     */
    public void evaluateMultiLine(final DslEvaluationContext evalContext, final String input) {

        final SessionIO sessionIO = evalContext.getSessionIO();
        sessionIO.setInput(input);

        final List<DslStatement> stmtList;
        try {
            stmtList = this.parseStatements(sessionIO.getInput());
        } catch (ParserException e) {
            sessionIO.setExceptionThrown(e);
            sessionIO.getOutput().printf("%s: Syntax error. %s\n", sessionIO.getInput(), Utils.braced(e.getHint()));
            return;
        }

        try {
            // The loop sits inside the try, so the first failing statement stops the rest of the
            // block.
            for (final DslStatement stmt : stmtList) {
                stmt.evaluate(evalContext);
            }
        } catch (Throwable e) {
            sessionIO.setExceptionThrown(e);
            sessionIO.getOutput().println(e.getMessage());
            if (e instanceof ShellException) {
                logger.info(e);
            } else {
                logger.error(e);
                e.printStackTrace();
            }
        }
    }
}
