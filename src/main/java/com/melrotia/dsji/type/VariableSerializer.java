/*
 * Converts a variable to presence markers and back: serialize evaluates the reference's expression
 * and keeps, for the single value or each array element, only whether it was null, while
 * deserialize rebuilds values by asking the subclass for a fresh one through getValue. Only the
 * null pattern and the array length survive the round trip.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

import java.lang.reflect.Array;

import org.apache.log4j.Logger;

public abstract class VariableSerializer<T>
        extends Serializer<T> {

    private static final Logger logger = Logger.getLogger(VariableSerializer.class);

    protected VariableSerializer(Class<T> serializerClass) {
        super(serializerClass);
    }

    public final Object serialize(DsjiEvaluationContext evalContext, Variables variables, Reference reference)
            throws StatementException {

        GenericExpr refExpr = reference.getExpr();
        ExprContext refExprContext = reference.getExprContext();
        Object obj = refExpr.getValue(evalContext, variables, refExprContext);
        // Only presence is recorded: 0 for a value, -1 for null
        if (reference.isAnArray()) {
            // The cast is unchecked, so a value that is not an object array fails here with
            // ClassCastException.
            T[] vars = (T[]) obj;
            if (vars == null)
                return null;
            Integer[] elems = new Integer[vars.length];
            for (int i = 0; i < elems.length; i++)
                elems[i] = vars[i] != null ? 0 : -1;
            return elems;
        }
        else {
            return (obj != null) ? 0 : -1;
        }
    }

    public final Object deserialize(DsjiEvaluationContext evalContext, SerializedVariable value) {

        if (value.isAnArray()) {
            Integer[] elems = (Integer[]) value.getValueAsObject();
            if (elems == null)
                return null;
            int length = elems.length;
            String serializerName = value.getSerializerName();
            TypeManager typeManager = evalContext.getTypeManager();
            TypeProxy typeProxy;
            try {
                // The rebuilt array's component type comes from the serializer registered under
                // the stored name, not from T; an unknown name is logged and yields null.
                typeProxy = typeManager.getTypeProxyForSerializerName(serializerName);
            }
            catch (UnsupportedTypeException e) {
                logger.warn(e);
                return null;
            }
            Serializer serializer = typeProxy.getSerializer();
            Class<?> clazz = serializer.getSerializerClass();
            T[] vals = (T[]) Array.newInstance(clazz, length);
            for (int i = 0; i < length; i++)
                vals[i] = (elems[i] != -1) ? getValue(evalContext.getSessionContext()) : null;
            return vals;
        }
        else {
            int val = (Integer) value.getValueAsObject();
            // Here only exactly 0 yields a value; -1 or any other number yields null.
            return val == 0 ? getValue(evalContext.getSessionContext()) : null;
        }
    }

    protected abstract T getValue(DsjiSessionContext sessionContext);
}
