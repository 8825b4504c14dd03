/*
 * Supplies a value on demand from the evaluation context alone, without variables or an expression
 * context.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;

public interface ValueSource<T>
{
    T getValue(DsjiEvaluationContext evalContext)
            throws StatementException;
}
