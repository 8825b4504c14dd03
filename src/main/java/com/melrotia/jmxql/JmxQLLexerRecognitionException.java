/*
 * Unchecked error for lexing failures that carries an optional ANTLR RecognitionException; being
 * unchecked, it can leave methods with no throws clause, such as decodeEscapedChar, which passes
 * null for it.
 */
package com.melrotia.jmxql;

import org.antlr.runtime.RecognitionException;

public class JmxQLLexerRecognitionException extends RuntimeException {
    private static final long serialVersionUID = 2622956028255246866L;
    private final RecognitionException recognitionException;

    public JmxQLLexerRecognitionException(final RecognitionException recognitionException, final String s) {
        super(s);
        this.recognitionException = recognitionException;
    }

    public RecognitionException getRecognitionException() { return this.recognitionException; }
}
