/*
 * Shell exception for input that cannot be parsed. It carries a readable hint and, when known, the
 * ANTLR error, whose position lets getErrorMessage draw a caret line under the message.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.polydsl.shell.ShellException;

import org.antlr.runtime.RecognitionException;

public class ParserException
        extends ShellException {
    private static final long serialVersionUID = 7072147433086066444L;
    private final RecognitionException recognitionException;
    private final String hint;

    public static String getExceptionDesc(final RecognitionException e,
                                          final String input) {
        final String[] lines = input.split("\n");
        if ((e.line - 1) >= lines.length) {
            return String.format("Parser error at line %d, char pos %d", e.line, e.charPositionInLine);
        } else {
            return String.format("Parser error at line %d, char pos %d: \"%s\"",
                                 e.line,
                                 e.charPositionInLine,
                                 lines[e.line - 1]);
        }
    }

    public ParserException(final RecognitionException recognitionException,
                           final String hint) {
        super(hint);
        this.hint = hint;
        this.recognitionException = recognitionException;
    }

    /**
     * No recognition error is kept, so getErrorMessage prints no caret line.
     */
    public ParserException(final String hint) {
        super(hint);
        this.hint = hint;
        this.recognitionException = null;
    }

    public RecognitionException getRecognitionException() {
        return this.recognitionException;
    }

    public String getErrorMessage() {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append("Error parsing: \n").append(this.getMessage()).append("\n");
        if (this.getRecognitionException() != null) {
            // One dash per column before the error, so position 3 gives "---^".
            for (int i = 0; i < this.getRecognitionException().charPositionInLine; i++) {
                sbuf.append("-");
            }
            sbuf.append("^");
        }
        return sbuf.toString();
    }

    public String getHint() {
        return this.hint;
    }
}
