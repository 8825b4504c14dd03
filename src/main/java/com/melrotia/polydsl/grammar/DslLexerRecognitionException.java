/*
 * Unchecked carrier for an ANTLR RecognitionException raised on the lexer side. DslGrammar's parse
 * methods catch it and unwrap the inner exception, so lexer and parser errors are reported the
 * same way.
 */
package com.melrotia.polydsl.grammar;

import org.antlr.runtime.RecognitionException;

public class DslLexerRecognitionException
        extends RuntimeException {
    private static final long serialVersionUID = 1628111451046319384L;
    /**
     * The unwrapped original; its line and position drive the ParserException description.
     */
    private final RecognitionException recognitionException;

    public DslLexerRecognitionException(final RecognitionException recognitionException,
                                        final String message) {
        super(message);
        this.recognitionException = recognitionException;
    }

    public RecognitionException getRecognitionException() {
        return this.recognitionException;
    }
}
