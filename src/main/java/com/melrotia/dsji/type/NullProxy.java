/*
 * Provides the single TypeProxy for null values, registered against the NullValue class. Its
 * serializer yields null in both directions, its text form is the word null, and describe names
 * the value when a name is given.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Strings;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

public class NullProxy
        extends PojoProxy<NullValue> {
    /**
     * Both directions return null, so a null property stays null across serialization.
     */
    private static final Serializer SERIALIZER =
            new Serializer<NullValue>(NullValue.class) {
                @Override
                public Object serialize(final DsjiEvaluationContext evalContext,
                                        final Variables variables,
                                        final Reference reference) {
                    return null;
                }

                @Override
                public Object deserialize(final DsjiEvaluationContext evalContext,
                                          final SerializedVariable value) {
                    return null;
                }
            };

    public static final TypeProxy NULL_PROXY = new NullProxy();

    /**
     * Private so that NULL_PROXY is the only instance.
     */
    private NullProxy() {
        super(SERIALIZER, NullValue.class, false);
    }

    @Override
    public Class<NullValue> getProxyClass() {
        return NullValue.class;
    }

    @Override
    public String toString(final ExprValue exprValue)
            throws StatementException {
        return "null";
    }

    @Override
    public String describe(final String name, final ExprValue exprValue) {
        // For example, name "x" gives "x is a null value", while a null or empty name gives just
        // "null value".
        if (Strings.isNullOrEmpty(name))
            return "null value";
        else
            return String.format("%s is a null value", name);
    }
}
