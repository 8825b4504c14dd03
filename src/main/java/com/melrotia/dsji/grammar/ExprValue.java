/*
 * Pairs a raw Java object with the type proxy the session's type manager picks for it, plus the
 * expression that produced it and an optional reference. Factory methods route null to one shared
 * null value with a null proxy. String form, array size and element value are answered by the
 * proxy, with null handled before the proxy is asked.
 */
package com.melrotia.dsji.grammar;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.NullProxy;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

public final class ExprValue {

    /**
     * Shared by every null result, so its mutable reference field is common to all of them.
     */
    public static final ExprValue NULL_VALUE = new ExprValue(null, NullProxy.NULL_PROXY, null);

    public static ExprValue create(DsjiEvaluationContext evalContext, GenericExpr expr, Object obj)
            throws UnsupportedTypeException {
        return create(evalContext.getSessionContext(), expr, obj);
    }

    /**
     * The type proxy is looked up for the object through the type manager, which may throw
     * UnsupportedTypeException; null skips that lookup entirely.
     */
    public static ExprValue create(DsjiSessionContext sessionContext, GenericExpr expr, Object obj)
            throws UnsupportedTypeException {
        if (obj == null) {
            return NULL_VALUE;
        }
        else {
            TypeManager typeManager = sessionContext.getTypeManager();
            TypeProxy typeProxy = typeManager.getTypeProxyForObject(obj);
            return new ExprValue(expr, typeProxy, obj);
        }
    }

    public static ExprValue create(DsjiSessionContext sessionContext, Object obj)
            throws UnsupportedTypeException {
        if (obj == null) {
            return NULL_VALUE;
        }
        else {
            TypeManager typeManager = sessionContext.getTypeManager();
            TypeProxy typeProxy = typeManager.getTypeProxyForObject(obj);
            return new ExprValue(null, typeProxy, obj);
        }
    }

    /**
     * The copy keeps expression, proxy and raw object, but its reference starts as null instead of
     * being carried over.
     */
    public static ExprValue copy(ExprValue orig) {
        return new ExprValue(orig.getExpr(), orig.getTypeProxy(), orig.getRawObject());
    }

    private final GenericExpr expr;
    private final TypeProxy   typeProxy;
    private final Object      rawObject;

    /**
     * The only mutable field; it is set after construction and is null until then.
     */
    private Reference reference = null;

    private ExprValue(GenericExpr expr, TypeProxy typeProxy, Object object) {
        this.expr = expr;
        this.typeProxy = typeProxy;
        this.rawObject = object;
    }

    public TypeProxy getTypeProxy() {
        return this.typeProxy;
    }

    public boolean isNull() {
        return this.rawObject == null;
    }

    public Reference getReference() {
        return this.reference;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public boolean isArray() {
        return this.rawObject != null && this.rawObject.getClass().isArray();
    }

    public GenericExpr getExpr() {
        return this.expr;
    }

    public Object getRawObject() {
        return rawObject;
    }

    public String toStringWithException()
            throws StatementException {
        return getTypeProxy().toString(this);
    }

    public int getArraySize() {
        // Null values report size 0 without consulting the proxy; getObjectValue likewise returns
        // null for them.
        return isNull() ? 0 : getTypeProxy().getArraySize(this);
    }

    public Object getObjectValue()
            throws StatementException {
        return getObjectValue(null);
    }

    public Object getObjectValue(Integer index)
            throws StatementException {
        return isNull() ? null : getTypeProxy().getValue(this, index);
    }

    /**
     * Needs a non-null raw object: on NULL_VALUE getClass throws NullPointerException, and
     * toString below inherits that.
     */
    public Class<?> getRawClass() { return getRawObject().getClass(); }

    @Override
    public String toString() {
        return getRawClass().getSimpleName() + " value";
    }

}
