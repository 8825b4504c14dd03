/*
 * Statement exception saying the given object is not connected, stamped with the current time; obj
 * must be non-null because its toString is called.
 */
package com.talbetor.jmx;

import com.melrotia.polydsl.grammar.StatementException;

import java.util.Date;

public class MBeanServerNotConnectedException extends StatementException {
    private static final long serialVersionUID = 8622997534964694342L;

    public MBeanServerNotConnectedException(Object obj) {
        super(String.format("%s is not connected. [%s]", obj.toString(), new Date(System.currentTimeMillis()).toString()));
    }
}
