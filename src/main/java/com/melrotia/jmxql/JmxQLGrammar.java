/*
 * Turns query text into a JMX QueryExp: asQueryExp builds a parser over a token stream from the
 * lexer, parses one expression into a tree of GenericQueryExpr nodes and asks the root for its
 * QueryExp. decodeEscapedChar is a static helper that turns one escape sequence into the character
 * it stands for.
 */
package com.melrotia.jmxql;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.melrotia.jmxql.grammar.JmxQLLexer;
import com.melrotia.jmxql.grammar.JmxQLParser;

import javax.management.QueryExp;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;

public class JmxQLGrammar {

    private String       input = null;
    /**
     * One lexer serves every parser this instance makes; each getTokens call re-points it at new
     * input, so an instance handles one parse at a time.
     */
    private final Lexer lexer = new JmxQLLexer();

    private Lexer getLexer() { return this.lexer; }

    public String getInput() { return this.input; }

    private void setInput(final String input) {
        this.input = input;
    }

    public JmxQLParser newParser(final String input, final boolean appendEOF) {
        return new JmxQLParser(getTokens(input, appendEOF));
    }

    private CommonTokenStream getTokens(final String input, final boolean appendEOF) {

        // Null or empty input fails here with IllegalArgumentException, before the lexer is
        // touched.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(input), "Input cannot be null or empty.");
        // When appendEOF is set the marker text $EOF$ is appended, and the stored input includes
        // it.
        setInput(input + (appendEOF ? "$EOF$" : ""));
        getLexer().setCharStream(new ANTLRStringStream(getInput()));
        return new CommonTokenStream(getLexer());
    }

    public static String decodeEscapedChar(final String str) {
        String msg = "";

        try {
            if (!str.startsWith("\\")) {
                return str;
            }
            else if (str.equals("\\b")) {
                return "\b";
            }
            else if (str.equals("\\t")) {
                return "\t";
            }
            else if (str.equals("\\n")) {
                return "\n";
            }
            else if (str.equals("\\f")) {
                return "\f";
            }
            else if (str.equals("\\r")) {
                return "\r";
            }
            else if (str.equals("\\")) {
                return "\"";
            }
            else if (str.equals("\\'")) {
                return "'";
            }
            else if (str.equals("\\\"")) {
                return "\"";
            }
            else if (str.equals("\\\\")) {
                return "\\";
            }
            else if ((str.length() > 2) && str.startsWith("\\u")) {
                final String nums = str.substring(2);
                final int val = Integer.parseInt(nums, 16);

                final char[] ub = Character.toChars(val);
                return new String(ub);
            }
            else if (str.length() > 1) {
                final String nums = str.substring(1);
                final Character val = (char) Integer.parseInt(nums, 8);
                return val.toString();
            }
        }
        catch (Throwable e) {
            msg = " - " + e.getClass().getSimpleName() + ": " + e.getMessage();
        }

        throw new JmxQLLexerRecognitionException(null, "Unable to parse: " + str + msg);
    }

    public QueryExp asQueryExp(final String query) throws JmxQLException {

        // A null query yields a null QueryExp, while an empty one throws IllegalArgumentException
        // from getTokens.
        if (query == null) {
            return null;
        }

        final JmxQLParser parser = newParser(query, true);

        try {
            final GenericQueryExpr expr = parser.jmxQLExpr();
            return expr.getQueryExp();
        }
        catch (RecognitionException e) {
            // Both parse errors and conversion errors are rewrapped so the message gains the
            // cause's class name; runtime errors such as JmxQLLexerRecognitionException pass
            // through.
            throw new JmxQLException(e);
        }
        catch (JmxQLException e) {
            throw new JmxQLException(e);
        }
    }
}
