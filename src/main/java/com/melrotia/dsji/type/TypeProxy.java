/*
 * Per-type behaviour for the scripting language. Each proxy names the Java class it stands for and
 * carries an optional serializer, setters for array elements and fields, and a flag saying whether
 * scripts may construct it. The constructor, method and field hooks throw "Not allowed" by
 * default, so a subtype supports only the operations it overrides. Values arrive wrapped in
 * ExprValue: getValue and getArraySize read them and treat a non-array as one element.
 * setArrayValue type-checks an assignment into one element and keeps the variable's reference
 * listeners in step with the stored values.
 */
package com.melrotia.dsji.type;

import com.google.common.primitives.Primitives;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

public abstract class TypeProxy {

    private static final Logger      logger = Logger.getLogger(TypeProxy.class);
    private final        Serializer  serializer;
    private final        ArraySetter arraySetter;
    private final        FieldSetter fieldSetter;
    private final        boolean     constructorAvailable;

    public TypeProxy(final Serializer serializer,
                     final boolean constructorAvailable) {
        // The default setters use plain reflection (Array.set and Field.set); subtypes pass their
        // own through the protected constructor.
        this(serializer, getObjectArraySetter(), getObjectFieldSetter(), constructorAvailable);
    }

    protected TypeProxy(final Serializer serializer,
                        final ArraySetter arraySetter,
                        final FieldSetter fieldSetter,
                        final boolean constructorAvailable) {
        this.serializer = serializer;
        this.arraySetter = arraySetter;
        this.fieldSetter = fieldSetter;
        this.constructorAvailable = constructorAvailable;
    }

    public ArraySetter getArraySetter() { return this.arraySetter; }

    public FieldSetter getFieldSetter() { return this.fieldSetter; }

    public Serializer getSerializer() {
        return this.serializer;
    }

    /**
     * This abbreviation is the key TypeManager files the proxy under, and also the text used by
     * toString and error messages.
     */
    public String getClassAbbreviation() {
        return this.getProxyClass().getSimpleName();
    }

    public Object invokeConstructor(final DsjiEvaluationContext evalContext,
                                    final Parameters actualParams)
            throws StatementException {
        // Default for types that scripts cannot construct; a subtype that allows construction
        // overrides it.
        throw new StatementException("Not allowed for %s.", this.getClassAbbreviation());
    }

    public Object invokeMethod(final DsjiEvaluationContext evalContext,
                               final Variables variables,
                               final ExprContext exprContext,
                               final GenericExpr expr,
                               final String methodName,
                               final Parameters paramValues)
            throws StatementException {
        throw new StatementException("Not allowed for %s.", this.getClassAbbreviation());
    }

    public ExprValue setFieldValue(final DsjiEvaluationContext evalContext,
                                   final Variables variables,
                                   final GenericExpr lhsExpr,
                                   final ExprContext lhsExprContext,
                                   final String fieldName,
                                   final GenericExpr rhs,
                                   final ExprContext rhsExprContext)
            throws StatementException {
        throw new StatementException("Not allowed for %s.", this.getClassAbbreviation());
    }

    public Object getFieldValue(final DsjiEvaluationContext evalContext,
                                final Variables variables,
                                final ExprContext exprContext,
                                final GenericExpr expr,
                                final String attribName)
            throws StatementException {
        throw new StatementException("Not allowed for %s", this.getClassAbbreviation());
    }

    public abstract String toString(ExprValue exprValue) throws StatementException;

    public abstract String describe(final String name, final ExprValue exprValue) throws StatementException;

    public abstract Class<?> getProxyClass();

    public boolean isConstructorAvailable() {
        return this.constructorAvailable;
    }

    /**
     * A non-array accepts only a null index and returns its raw object. An array returns the whole
     * array for a null index, or one element for an index in 0..length-1; for example, index 3 on
     * a length-3 array throws.
     */
    public Object getValue(final ExprValue exprValue,
                           final Integer index)
            throws StatementException {
        if (!exprValue.isArray()) {
            if (index != null)
                throw new StatementException("Cannot reference non-array by index.");
            return exprValue.getRawObject();
        }

        final Object valArray = exprValue.getRawObject();

        if (index == null)
            return valArray;

        if (index < 0 || index >= Array.getLength(valArray))
            throw new StatementException("Invalid index: %d", index);

        return Array.get(valArray, index);
    }


    public int getArraySize(final ExprValue var) {
        if (!var.isArray())
            return 1;

        final Object vals = var.getRawObject();
        return Array.getLength(vals);
    }

    /**
     * Assigns rhs to element index of the array held by variable varName. It checks that lhs is an
     * array and checks the types of the evaluated right side. It rejects null for primitive
     * elements, nested arrays and out-of-range indexes, then writes the element and updates the
     * listeners.
     */
    public ExprValue setArrayValue(final DsjiEvaluationContext evalContext,
                                   final Variables variables,
                                   final String varName,
                                   final ExprValue lhs,
                                   final Integer index,
                                   final GenericExpr rhs,
                                   final ExprContext rhsExprContext)
            throws StatementException {
        if (!lhs.isArray())
            throw new StatementException("Cannot use array index [%d] on a non-array value", index);

        final TypeProxy lhsTypeProxy = lhs.getTypeProxy();
        final Class<?> lhsArrayClass = lhs.getRawClass();

        final TypeProxy rhsTypeProxy = rhs.getTypeProxy(evalContext, variables, rhsExprContext);

        final ExprValue rhsWrapper = rhs.getExprValue(evalContext, variables, rhsExprContext);
        final Object val = rhsWrapper.getRawObject();

        final Class<?> lhsClass = lhsArrayClass.getComponentType();

        // A null right side skips the type check and is rejected later only when the element type
        // is primitive.
        if (val != null) {

            final Class<?> rhsClass = val.getClass();

            if (lhsClass.isPrimitive()) {
                // Primitive elements need a boxed value whose unwrapped type is exactly the
                // element type, because primitive classes are assignable only from themselves. For
                // example, an Integer into int[] passes, while an Integer into long[] fails.
                if (!Primitives.isWrapperType(rhsClass) ||
                        !lhsClass.isAssignableFrom(Primitives.unwrap(rhsClass))) {
                    throw new StatementException("Type mismatch: cannot assign a " + rhsTypeProxy + ((rhsWrapper
                            .isArray()) ? " array" : "") + " to a " + lhsTypeProxy);
                }
            } else if (!lhsClass.isAssignableFrom(rhsClass) || lhsTypeProxy != rhsTypeProxy) {
                throw new StatementException("Type mismatch: cannot assign a " + rhsTypeProxy + ((rhsWrapper
                        .isArray()) ? " array" : "") + " to a " + lhsTypeProxy);
            }
        }

        final Object newValue = rhs.getValue(evalContext, variables, rhsExprContext);

        if (lhsClass.isPrimitive() && newValue == null)
            throw new StatementException("Cannot assign null to an array element with primitive type %s.", lhsClass.getSimpleName());

        final Object arrayElems = lhs.getObjectValue();

        final int length = Array.getLength(arrayElems);

        if (index < 0 || index >= length)
            throw new StatementException("Invalid index: %d", index);

        // The old element's listener is removed before the write and the new value's listener is
        // added after it. Each element therefore keeps listeners only for what it currently holds.
        final Reference reference = evalContext.getSessionContext().getVariables().getReference(varName);

        final Object oldValue = Array.get(arrayElems, index);
        reference.removeReferenceListener(oldValue, varName, index);

        // Nested arrays are refused: an element may not itself be an array.
        if (newValue != null && newValue.getClass().isArray())
            throw new StatementException("Cannot assign arrays to array elements");

        Array.set(arrayElems, index, newValue);

        reference.setUpdated(true);
        reference.addReferenceListener(newValue, index);

        // Returns the right-side wrapper, so the assignment expression yields the assigned value.
        return rhsWrapper;
    }

    private static ArraySetter getObjectArraySetter() {
        return new ArraySetter() {
            public void setArrayValue(Object array, int index, Object value) {
                Array.set(array, index, value);
            }
        };
    }

    private static FieldSetter getObjectFieldSetter() {
        return new FieldSetter() {
            @Override
            public void setFieldValue(Field field, Object lhs, Object rhs)
                    throws IllegalAccessException {
                field.set(lhs, rhs);
            }
        };
    }

    public String toString() {
        return this.getClassAbbreviation();
    }

    /**
     * Strategy for writing one array element; the default is Array.set.
     */
    public interface ArraySetter {
        void setArrayValue(Object array, int index, Object value);
    }

    /**
     * Strategy for writing a field on an object; the default is Field.set, which throws
     * IllegalAccessException when the field is not accessible.
     */
    public interface FieldSetter {
        void setFieldValue(Field field, Object lhs, Object rhs) throws IllegalAccessException;
    }
}
