/*
 * Wraps a TypeProxy as a type value visible in the shell. The second constructor resolves a simple
 * class name through the session's type manager and may raise UnsupportedTypeException.
 * getClassName reports the proxy's class abbreviation, while toString reports the simple name of
 * the proxied class.
 */
package com.melrotia.dsji.shellobjects;

import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

@IncludeInDocs
public class Type {
    private final TypeProxy typeProxy;

    @Hidden
    public Type(final TypeProxy typeProxy) {this.typeProxy = typeProxy;}

    @Hidden
    public Type(final DsjiSessionContext sessionContext, final String className)
            throws UnsupportedTypeException {
        this(sessionContext.getTypeManager().getTypeProxyForSimpleClassName(className));
    }

    @Hidden
    public TypeProxy getTypeProxy() {
        return this.typeProxy;
    }

    public String getClassName() {return this.getTypeProxy().getClassAbbreviation();}

    @Override
    public String toString() {
        return this.getTypeProxy().getProxyClass().getSimpleName();
    }

}
