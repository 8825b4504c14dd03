/*
 * Character literal node that keeps both the first character of the source text and the full text.
 * A malformed literal can therefore be built without error and is rejected only during type
 * validation.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

public class CharacterLiteral
        extends GenericLiteral<Character> {

    /**
     * The raw text is kept because validation needs its length, which the single stored char
     * cannot show.
     */
    private final String originalValue;

    public CharacterLiteral(final String value) {
        // Null or empty text falls back to a space, so construction never fails. For "ab", only
        // 'a' is stored.
        super(((value == null) || (value.length() <= 0)) ? ' ' : value.charAt(0));
        this.originalValue = value;
    }

    @Override
    public Class<?> validateTypes(final DsjiEvaluationContext evalContext,
                                  final Variables variables,
                                  final ExprContext exprContext) throws StatementException {
        // Exactly one character is accepted. Empty text and text such as "ab" both throw
        // StatementException before the superclass resolves the type.
        if ((this.originalValue == null) || (this.originalValue.length() == 0)) {
            throw new StatementException("Invalid character: ''");
        }
        else if (this.originalValue.length() > 1) {
            throw new StatementException("Invalid character: %s", Utils.squote(this.originalValue));
        }

        return super.validateTypes(evalContext, variables, exprContext);
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return Character.class;
    }

    @Override
    public String toString() {
        return "'" + this.getLiteralValue() + "'";
    }
}
