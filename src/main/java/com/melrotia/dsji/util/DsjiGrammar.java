/*
 * Parses lambda text with DsjiLexer and DsjiParser and evaluates it. evaluateLambda returns null
 * for blank input, parses through the lambdaExpr rule and validates the tree, then evaluates it
 * once against the session's variables in a new expression context. Lexer and parser recognition
 * failures become a ParserException carrying a description built from the input, which
 * evaluateLambda then wraps in StatementException.
 */
package com.melrotia.dsji.util;

import com.google.common.base.Strings;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiLexer;
import com.melrotia.dsji.grammar.DsjiParser;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.jmxql.JmxQLLexerRecognitionException;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import org.antlr.runtime.RecognitionException;

/**
 * Grammar registered under the name "TalbeTor" and reachable through either of the COMMANDS words.
 */
public class DsjiGrammar
        extends DslGrammar {

    public static final String NAME = "TalbeTor";
    public static final String[] COMMANDS = {"talbetor", "jt"};
    public static final String RESPONSE = "TalbeTor";

    public DsjiGrammar() {
        super(NAME);
    }

    @Override
    protected DsjiParser newParser(final String input, final boolean appendEOF) {
        // A new lexer is built for every parser, so parsers share no lexer state; appendEOF is
        // passed straight through to getTokens.
        return new DsjiParser(getTokens(new DsjiLexer(), input, appendEOF));
    }

    public LambdaExpr evaluateLambda(final DsjiEvaluationContext evalContext, String lambda)
            throws StatementException {
        try {
            // Null or empty input returns null without parsing or evaluating anything.
            if (Strings.isNullOrEmpty(lambda))
                return null;

            final Variables variables = evalContext.getSessionContext().getVariables();
            LambdaExpr lambdaExpr = parse(lambda);
            // A new context is created on each call, and the returned expression has already been
            // evaluated once in it.
            final ExprContext lambdaExprContext = lambdaExpr.newExprContext("evalLambda()", null);
            lambdaExpr.evaluate(evalContext, variables, lambdaExprContext);
            return lambdaExpr;
        }
        catch (ParserException e) {
            throw new StatementException(e);
        }
    }

    private LambdaExpr parse(String lambda)
            throws ParserException {
        Utils.checkNotNullOrEmpty(lambda, "Lambda input");
        DsjiParser parser = newParser(lambda, false);
        try {
            LambdaExpr lambdaExpr = parser.lambdaExpr();
            // Validation runs right after parsing, so a tree that parses but fails validation
            // never reaches the evaluate call in evaluateLambda.
            lambdaExpr.validateExpr();
            return lambdaExpr;
        }
        catch (DslLexerRecognitionException e) {
            // Lexer failures arrive wrapped; the inner RecognitionException is unwrapped so the
            // description points into the lambda text the same way as for parser errors.
            String desc = ParserException.getExceptionDesc(e.getRecognitionException(), lambda);
            throw new ParserException(e.getRecognitionException(), desc);
        }
        catch (JmxQLLexerRecognitionException e) {
            String desc = ParserException.getExceptionDesc(e.getRecognitionException(), lambda);
            throw new ParserException(e.getRecognitionException(), desc);
        }
        catch (RecognitionException e) {
            String desc = ParserException.getExceptionDesc(e, lambda);
            throw new ParserException(e, desc);
        }
    }

}
