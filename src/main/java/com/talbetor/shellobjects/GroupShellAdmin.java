package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.dsji.shellobjects.DsjiShellObject;

/**
 * The Class GroupShellAdmin.
 * 
 * @param <T>
 *            the generic type
 */
@IncludeInDocs
public class GroupShellAdmin<T extends DsjiShellObject>
        extends DsjiShellAdmin<T>
{

    /** The group session context. */
    private final GroupSessionContext groupSessionContext;

    /**
     * Instantiates a new group shell admin.
     * 
     * @param groupSessionContext
     *            the group session context
     */
    @Hidden
    public GroupShellAdmin(final GroupSessionContext groupSessionContext) {
        // The context is fixed at construction; every group lookup below goes through it.
        this.groupSessionContext = groupSessionContext;
    }

    /**
     * Gets the group session context.
     * 
     * @return the group session context
     */
    @Hidden
    public GroupSessionContext getGroupSessionContext() {
        return this.groupSessionContext;
    }

    /**
     * Gets the user group.
     * 
     * @return the user group
     */
    @Hidden
    public UserGroup getUserGroup() {
        return getGroupSessionContext().getUserGroup();
    }

    /**
     * Gets the user group id.
     * 
     * @return the user group id
     */
    @Hidden
    public long getUserGroupId() {
        // Goes through the user group, whereas GroupShellObject asks the context directly for the
        // id.
        return getUserGroup().getUserGroupId();
    }

    /**
     * Gets the system mbean server.
     * 
     * @return the system mbean server
     */
    @Hidden
    protected javax.management.MBeanServer getSystemMBeanServer() {
        // Reads the system server from the user group, unlike getSystem, which goes through the
        // MBeanServer admin.
        return getUserGroup().getSystemMBeanServer();
    }

    /* (non-Javadoc)
     * @see com.talbetor.jmx.GroupSessionContext#getMBeanServerAdmin()
     */
    protected MBeanServerAdmin getMBeanServerAdmin() {
        return getGroupSessionContext().getMBeanServerAdmin();
    }

    /**
     * Gets the system MBeanServer of the MBeanServer admin.
     */
    protected MBeanServer getSystem() {
        return getMBeanServerAdmin().getSystem();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows only the simple class name, with no group details.
        return getClass().getSimpleName();
    }
}
