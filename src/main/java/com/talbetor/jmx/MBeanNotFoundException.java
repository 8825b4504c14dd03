/*
 * Statement exceptions reporting that no MBean was found for a name, optionally naming the
 * MBeanServer that was searched.
 */
package com.talbetor.jmx;

import com.melrotia.polydsl.grammar.StatementException;

public class MBeanNotFoundException extends StatementException {
    private static final long serialVersionUID = 9202525602922860995L;

    public MBeanNotFoundException(String name) {
        super(String.format("MBean not found [%s].", name));
    }

    public MBeanNotFoundException(String name, String serverDesc) {
        super(String.format("MBean not found [%s] using MBeanServer %s.", name, serverDesc));
    }
}
