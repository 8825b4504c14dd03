/*
 * Abstract base for admin MBeans that holds one shell admin object, reports the MBean type "Admin"
 * and derives the MBean name from the concrete class's simple name.
 */
package com.talbetor.mbeans.common;

import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.util.Utils;

public abstract class AdminMBean
    extends GenericMBean {
    private final DsjiShellAdmin shellAdmin;

    protected AdminMBean(DsjiShellAdmin shellAdmin) {
        this.shellAdmin = shellAdmin;
    }

    protected <T extends DsjiShellAdmin> T getShellAdmin() {
        // The cast is unchecked, so a caller that asks for a subtype the stored admin is not will
        // get a ClassCastException where the result is assigned.
        return (T)shellAdmin;
    }

    @Override
    protected String getMBeanType() {
        return "Admin";
    }

    @Override
    public String getMBeanName() {
        return Utils.replaceLast(getClass().getSimpleName(), "MBean", "");
    }
}
