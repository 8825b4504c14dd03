/*
 * Helpers for the DSL's lexer and statement checks. decodeEscapedChar turns one escape token into
 * the text it stands for. The two check methods turn Guava precondition failures into
 * StatementException, keeping a message built from the given description.
 */
package com.melrotia.polydsl.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.StatementException;

public class DslUtils {

    public static String decodeEscapedChar(final String str) {
        String msg = "";
        try {
            if (!str.startsWith("\\"))
                return str;

            if (str.equals("\\."))
                return "\\.";

            if (str.equals("\\b"))
                return "\b";

            if (str.equals("\\t"))
                return "\t";

            if (str.equals("\\n"))
                return "\n";

            if (str.equals("\\f"))
                return "\f";

            if (str.equals("\\r"))
                return "\r";

            if (str.equals("\\"))
                return "\"";

            if (str.equals("\\'"))
                return "'";

            if (str.equals("\\\""))
                return "\"";

            if (str.equals("\\\\"))
                return "\\";

            // Hex unicode escape, e.g. \u0041
            if (str.length() > 2 && str.startsWith("\\u")) {
                final String nums = str.substring(2);
                final int val = Integer.parseInt(nums, 16);
                final char[] ub = Character.toChars(val);
                return new String(ub);
            }

            // Octal escape, e.g. \101
            if (str.length() > 1) {
                final String nums = str.substring(1);
                // "\101" parses as octal 101, which is 65, so the result is "A". The cast to char
                // keeps only the low 16 bits of larger values.
                final Character val = (char) Integer.parseInt(nums, 8);
                return val.toString();
            }

        } catch (Throwable e) {
            // Adds the exception's simple name and message to the error, so for example "\9"
            // reports a NumberFormatException.
            msg = " - " + e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        // Reached only after a parse step throws, because every backslash string of length two or
        // more returns from one of the branches above.
        throw new DslLexerRecognitionException(null, "Unable to parse: " + str + msg);
    }

    public static void checkNotNullWithException(final Object obj, final String desc) throws StatementException {
        try {
            // Guava throws NullPointerException with the message "<desc> cannot be null.", which
            // is rethrown as StatementException with the same text.
            Preconditions.checkNotNull(obj, desc + " cannot be null.");
        } catch (Throwable e) {
            throw new StatementException(e.getMessage());
        }
    }

    public static void checkNotNullOrEmptyWithException(final String str, final String desc) throws StatementException {
        try {
            // Fails for null or "". Whitespace-only text passes.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(str), desc + " cannot be null or empty.");
        } catch (Throwable e) {
            throw new StatementException(e.getMessage());
        }
    }
}
