/*
 * Admin MBean for named session configurations that forwards create, query, delete and count calls
 * to a GenericConfigAdmin, which it also hands up as the shell admin. Create and delete return a
 * confirmation message built from the quoted name, and turn any failure into an
 * OperationsException.
 */
package com.talbetor.mbeans.connectors;

import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.GenericConfigAdmin;
import com.melrotia.util.Utils;

import java.beans.ConstructorProperties;

import javax.management.OperationsException;

public abstract class SessionConfigAdminMBean
    extends AdminMBean {

    private final GenericConfigAdmin configAdmin;

    protected SessionConfigAdminMBean(GenericConfigAdmin configAdmin) {
        super(configAdmin);
        this.configAdmin = configAdmin;
    }

    protected GenericConfigAdmin getConfigAdmin() {
        return this.configAdmin;
    }

    public String newConfig(String name)
        throws OperationsException {
        try {
            getConfigAdmin().newConfig(name);
            return String.format("%s created.", Utils.quote(name));
        }
        catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public boolean hasConfig(String name) {
        return getConfigAdmin().hasConfig(name);
    }

    public String deleteConfig(String name)
        throws OperationsException {
        try {
            getConfigAdmin().deleteConfig(name);
            return String.format("%s deleted.", Utils.quote(name));
        }
        catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public int getConfigCount() {
        return getConfigAdmin().getConfigCollection().size();
    }

    public static class Data {
        private final String description;

        @ConstructorProperties({"Description"})
        public Data(String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }
    }
}
