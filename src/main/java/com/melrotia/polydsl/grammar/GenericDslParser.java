/*
 * Base for the generated ANTLR parsers that DslGrammar drives. It declares the three entry rules
 * DslGrammar calls: a statement list, one statement, and one statement followed by the end marker.
 * It also defines how recognition errors are handled.
 */
package com.melrotia.polydsl.grammar;

import java.util.List;

import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.TokenStream;

public abstract class GenericDslParser
        extends Parser {

    /**
     * Public compile-time constant false.
     */
    public static final boolean attemptRecovery = false;

    public GenericDslParser(final TokenStream input, final RecognizerSharedState state) {
        super(input, state);
    }

    public abstract List<DslStatement> statementList()
            throws RecognitionException;

    public abstract DslStatement statement()
            throws RecognitionException;

    public abstract DslStatement statementEOF()
            throws RecognitionException;

    protected void handleRecognitionException(final RecognitionException re)
            throws RecognitionException {
        // Rethrows instead of recovering, so a syntax error ends the rule and propagates as
        // RecognitionException.
        throw re;
    }
}
