/*
 * Gathers the MBeans of one user group and its server admins behind fourteen public getters and
 * presents them as a browsable folder. Every getter starts from the GroupSessionContext given to
 * the constructor. Three getters ask the UserGroup for its MBeans; the rest walk ServerAdmins to
 * one admin and ask it for its MBean. Nothing is cached, so each call sees the context's current
 * objects. asObjectFolder builds an ObjectFolder with one FolderChild per getter; when a child's
 * function runs, it calls that getter and wraps the result in an MBeanFolder carrying a
 * GroupMBeans.<name>() statement. Report output and toString give a fixed label.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.folders.MBeanFolder;
import com.talbetor.mbeanshell.tree.folders.ObjectFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.polydsl.grammar.StatementException;

/**
 * Instances act as a shell-visible object: ReportOutput supplies their printed form and
 * asObjectFolder their browsable form, both built from the getters below.
 */
@IncludeInDocs
public class GroupMBeans implements ReportOutput {

    /** The group session context. */
    private final GroupSessionContext groupContext;

    /**
     * Instantiates the group MBean getters.
     * @param groupContext the group session context
     */
    @Hidden
    public GroupMBeans(final GroupSessionContext groupContext) {
        // Every lookup below starts from this context, so the getters reflect the context's user
        // group and admins at call time rather than values fixed at construction.
        this.groupContext = groupContext;
    }

    private GroupSessionContext getGroupContext() {
        return this.groupContext;
    }

    /**
     * Gets the user group.
     * 
     * @return the user group
     */
    private UserGroup getUserGroup() {
        // Shared by the three user-group getters below.
        return getGroupContext().getUserGroup();
    }

    /**
     * Gets the system mbean server.
     * 
     * @return the system mbean server
     */
    private MBeanServer getSystemMBeanServer() {
        // Returns the MBeanServer type of this package, reached through ServerAdmins and its MBean
        // server admin, not javax.management.MBeanServer.
        return getGroupContext().getServerAdmins().getMBeanServerAdmin().getSystem();
    }

    /**
     * Gets the server admins.
     * 
     * @return the server admins
     */
    private ServerAdmins getServerAdmins() {
        // Entry point for all admin-owned MBeans; the user-group MBeans come through getUserGroup
        // instead.
        return getGroupContext().getServerAdmins();
    }

    // //////////////////////////////////////////////////////////////////////////
    // Objects start here
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Gets the jmx talk server mbean.
     * 
     * @return the jmx talk server mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getTalbeTorServerMBean() throws StatementException {
        // One of three getters served by the UserGroup itself; a StatementException raised there
        // propagates to the caller.
        return getUserGroup().getTalbeTorServerMBean();
    }

    /**
     * Gets the user group mbean.
     * 
     * @return the user group mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getUserGroupMBean() throws StatementException {
        // Returned as the MBean type of this package's jmx layer.
        return getUserGroup().getUserGroupMBean();
    }

    /**
     * Gets the user group logging mbean.
     * 
     * @return the user group logging mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getUserGroupLoggingMBean() throws StatementException {
        // Served by the same UserGroup as the two getters above, fetched afresh on each call.
        return getUserGroup().getUserGroupLoggingMBean();
    }

    /**
     * Gets the beacon admin mbean.
     * 
     * @return the beacon admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getBeaconAdminMBean() throws StatementException {
        // From here on, each getter walks ServerAdmins to a specific admin and asks it for its
        // MBean, two lookups per call.
        return getServerAdmins().getBeaconAdmin().getBeaconAdminMBean();
    }

    /**
     * Gets the timer admin mbean.
     * 
     * @return the timer admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getTimerAdminMBean() throws StatementException {
        // Same two-step walk as the beacon getter, ending at the timer admin.
        return getServerAdmins().getTimerAdmin().getTimerAdminMBean();
    }

    /**
     * Gets the notif listener admin mbean.
     * 
     * @return the notif listener admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getNotifListenerAdminMBean() throws StatementException {
        // Walks to the admin returned by getNotifListenerAdmin and returns its MBean.
        return getServerAdmins().getNotifListenerAdmin().getNotifListenerAdminMBean();
    }

    /**
     * Gets the client proxy config instance admin mbean.
     * 
     * @return the client proxy config instance admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getClientProxyConfigInstanceAdminMBean() throws StatementException {
        // The config-instance admins are separate objects from the config admins further down,
        // each with its own MBean.
        return getServerAdmins().getClientProxyConfigInstanceAdmin().getClientProxyConfigInstanceAdminMBean();
    }

    /**
     * Gets the server link config instance admin mbean.
     * 
     * @return the server link config instance admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getServerLinkConfigInstanceAdminMBean() throws StatementException {
        // Server link counterpart of the client proxy config-instance getter above.
        return getServerAdmins().getServerLinkConfigInstanceAdmin().getServerLinkConfigInstanceAdminMBean();
    }

    /**
     * Gets the client proxy config admin mbean.
     * 
     * @return the client proxy config admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getClientProxyConfigAdminMBean() throws StatementException {
        // Config admin, as opposed to the config-instance admin two getters up.
        return getServerAdmins().getClientProxyConfigAdmin().getClientProxyConfigAdminMBean();
    }

    /**
     * Gets the server link config admin mbean.
     * 
     * @return the server link config admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getServerLinkConfigAdminMBean() throws StatementException {
        // MBean of the server link config admin, looked up on every call.
        return getServerAdmins().getServerLinkConfigAdmin().getServerLinkConfigAdminMBean();
    }

    /**
     * Gets the client proxy admin mbean.
     * 
     * @return the client proxy admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getClientProxyAdminMBean() throws StatementException {
        // MBean of the client proxy admin; a StatementException raised on the way propagates.
        return getServerAdmins().getClientProxyAdmin().getClientProxyAdminMBean();
    }

    /**
     * Gets the server link admin mbean.
     * 
     * @return the server link admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getServerLinkAdminMBean() throws StatementException {
        // MBean of the server link admin, fetched through ServerAdmins each time.
        return getServerAdmins().getServerLinkAdmin().getServerLinkAdminMBean();
    }

    /**
     * Gets the mbean server admin mbean.
     * 
     * @return the mbean server admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getMBeanServerAdminMBean() throws StatementException {
        // MBean of the MBean server admin, the same admin that getSystemMBeanServer reaches.
        return getServerAdmins().getMBeanServerAdmin().getMBeanServerAdminMBean();
    }

    /**
     * Gets the mbean server groups admin mbean.
     * 
     * @return the mbean server groups admin mbean
     * @throws StatementException
     *             the statement exception
     */
    public MBean getMBeanServerGroupsAdminMBean() throws StatementException {
        // Reached through the groups admin, a different admin from the MBean server admin used by
        // the getter above.
        return getServerAdmins().getMBeanServerGroupsAdmin().getMBeanServerGroupAdminMBean();
    }

    /**
     * Wraps an already resolved MBean; callers resolve it first, so a StatementException from a
     * getter is thrown before any folder is created.
     */
    private GenericNode getMBeanFolder(final String name,
                                          final GenericFolder parent,
                                          final MBean mbean) {
        final MBeanFolder mbeanFolder = new MBeanFolder(name, parent, mbean);
        // Records the shell expression that produces this MBean, prefixed with the simple class
        // name: a folder named getTimerAdminMBean gets GroupMBeans.getTimerAdminMBean().
        mbeanFolder.setStatement(String.format("%s.%s()", GroupMBeans.class.getSimpleName(), name));
        return mbeanFolder;
    }

    /**
     * Builds a folder with one child per group MBean getter.
     */
    @Hidden
    public ObjectFolder asObjectFolder(final String name,
                                       final GenericFolder parent,
                                       final VariableInfo info) {
        // Fourteen children, one per public MBean getter, listed in the same order as the getters.
        // Each label spells the getter its function calls, so if newChild receives that label as
        // its folder name, the statement set in getMBeanFolder names an existing method of this
        // class.
        return new ObjectFolder(name,
                                parent,
                                info,
                                new FolderChild("getTalbeTorServerMBean",
                                                new NewChildFunction() {
                                                    // These anonymous function classes capture this
                                                    // GroupMBeans instance, so the getter runs against
                                                    // its context; none of them uses the serverResource
                                                    // argument.
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Resolves the MBean only when the function is
                                                        // invoked, then wraps it under the given folder name
                                                        // and parent.
                                                        return getMBeanFolder(folderName, parent, getTalbeTorServerMBean());
                                                    }
                                                }),

                                new FolderChild("getUserGroupMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Same pattern: the folder gets the user group
                                                        // MBean, and any lookup failure escapes newChild as
                                                        // a StatementException.
                                                        return getMBeanFolder(folderName, parent, getUserGroupMBean());
                                                    }
                                                }),

                                new FolderChild("getUserGroupLoggingMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // The logging MBean comes from the same UserGroup
                                                        // object as the two children above.
                                                        return getMBeanFolder(folderName, parent, getUserGroupLoggingMBean());
                                                    }
                                                }),

                                new FolderChild("getBeaconAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // From this child on, the MBean is fetched through
                                                        // ServerAdmins rather than through UserGroup.
                                                        return getMBeanFolder(folderName, parent, getBeaconAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getTimerAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Timer admin MBean, resolved on each invocation.
                                                        return getMBeanFolder(folderName, parent, getTimerAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getNotifListenerAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Label and called getter match, so the statement
                                                        // text stays callable.
                                                        return getMBeanFolder(folderName, parent, getNotifListenerAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getClientProxyConfigInstanceAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Instance-admin child; its getter and its label
                                                        // both carry the ConfigInstance wording, unlike the
                                                        // config admin child further down.
                                                        return getMBeanFolder(folderName, parent, getClientProxyConfigInstanceAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getServerLinkConfigInstanceAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Server link config-instance child, mirroring the
                                                        // client proxy one above.
                                                        return getMBeanFolder(folderName, parent, getServerLinkConfigInstanceAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getClientProxyConfigAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Config admin child, backed by a different admin
                                                        // object than the config-instance child.
                                                        return getMBeanFolder(folderName, parent, getClientProxyConfigAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getServerLinkConfigAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Server link config admin child.
                                                        return getMBeanFolder(folderName, parent, getServerLinkConfigAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getClientProxyAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Client proxy admin MBean; one ServerAdmins lookup
                                                        // and one admin call per invocation.
                                                        return getMBeanFolder(folderName, parent, getClientProxyAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getServerLinkAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Server link admin child, which fetches its MBean
                                                        // only when invoked.
                                                        return getMBeanFolder(folderName, parent, getServerLinkAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getMBeanServerAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // MBean server admin child; its statement is
                                                        // GroupMBeans.getMBeanServerAdminMBean() if the
                                                        // folder name is the label.
                                                        return getMBeanFolder(folderName, parent, getMBeanServerAdminMBean());
                                                    }
                                                }),

                                new FolderChild("getMBeanServerGroupsAdminMBean",
                                                new NewChildFunction() {
                                                    @Override
                                                    public GenericNode newChild(final ServerResource serverResource, final String folderName, final GenericFolder parent) throws StatementException {
                                                        // Last child; a child added after it needs a
                                                        // matching public getter for its statement text to
                                                        // be callable.
                                                        return getMBeanFolder(folderName, parent, getMBeanServerGroupsAdminMBean());
                                                    }
                                                })
        );
    }

    /**
     * The argument is ignored; the same fixed label comes back for any value, null included, which
     * toString relies on.
     */
    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        return "Group MBean getters";
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Passing null is fine here because getReportOutput never reads its argument.
        return getReportOutput(null);
    }
}
