/*
 * Base class for tests of a DSL grammar: a subclass passes the grammar and three rule names to the
 * constructor, and tests then parse input either as a whole statement or through a named rule.
 * parseStatement checks the parsed statement's class before casting it, and checkSyntax asserts
 * whether parsing raised a ParserException. The static assertions delegate to JUnit.
 */
package com.melrotia.polydsl.util;

import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.shell.ShellException;

import org.junit.Assert;

public abstract class DslTestSupport {

    private final DslGrammar    grammar;
    private final String        singleStatementEOFRule;
    private final String        singleStatementRule;
    private final String        exprRule;

    protected DslTestSupport(final DslGrammar grammar, final String singleStatementEOFRule, final String singleStatementRule,
            final String exprRule) {
        this.grammar = grammar;
        this.singleStatementEOFRule = singleStatementEOFRule;
        this.singleStatementRule = singleStatementRule;
        this.exprRule = exprRule;
    }

    private DslGrammar getGrammar() {
        return this.grammar;
    }

    public String getSingleStatementEOFRule() {
        return this.singleStatementEOFRule;
    }

    public String getSingleStatementRule() {
        return this.singleStatementRule;
    }

    public String getExprRule() {
        return this.exprRule;
    }

    public <T> T parseStatement(final String input, final Class<?> clazz) throws ShellException {
        final DslStatement stmt = getGrammar().parseStatement(input, true);
        // Uses exact class equality, so a statement whose class is a subclass of clazz fails the
        // assertion; the cast below is unchecked, and T comes from the caller's assignment.
        assertTrue(stmt.getClass().equals(clazz));
        return (T) stmt;
    }

    public <T> T parseString(final String grammarRule, final String input, final boolean appendEOF) {
        // The rule is chosen by name at run time, and appendEOF is passed straight through to the
        // grammar.
        return getGrammar().invokeRule(grammarRule, input, appendEOF);
    }

    public static void assertTrue(final boolean val) {
        Assert.assertTrue(val);
    }

    public static void assertFalse(final boolean val) {
        Assert.assertFalse(val);
    }

    /**
     * Only ParserException counts as a syntax error; any other unchecked exception escapes and
     * fails the test on its own.
     */
    public void checkSyntax(final String str, final boolean error) {

        boolean hadParseException = false;

        try {
            getGrammar().parseStatement(str, true);
        } catch (ParserException e) {
            hadParseException = true;
        }

        assertTrue(hadParseException == error);
    }

    public void assertSyntaxError(final String s) {
        checkSyntax(s, true);
    }

    public void assertCleanSyntax(final String s) {
        checkSyntax(s, false);
    }

    public String fixQuotes(final String str) {
        // replaceAll takes a regex, but a lone quote has no special meaning, so every single quote
        // becomes a double quote: 'a' becomes "a".
        return str.replaceAll("'", "\"");
    }
}
