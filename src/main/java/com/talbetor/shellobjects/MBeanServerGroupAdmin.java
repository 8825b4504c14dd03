/*
 * Keeps one user group's MBeanServerGroups and lets shell commands create, list, look up and
 * delete them. newGroup goes through the MBeanServerGroup constructor, and initFromDbms reloads
 * stored groups. In both cases the group's own constructor listener adds it to this admin's name
 * and object-id maps, and deleteGroup fires the group's delete event, whose listener removes it
 * from them.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.mbeanservergroups.MBeanServerGroupAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

@IncludeInDocs
public class MBeanServerGroupAdmin
    extends GroupShellAdmin<MBeanServerGroup> {
    private static final Logger logger = Logger.getLogger(MBeanServerGroupAdmin.class);
    private final MBeanServerGroupAdminMBean mbeanServerGroupAdminMXBean = new MBeanServerGroupAdminMBean(
        this);

    @Hidden
    public MBeanServerGroupAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public MBeanServerGroupAdminMBean getMBeanServerGroupAdminMXBean() {
        return this.mbeanServerGroupAdminMXBean;
    }

    public MBean getMBeanServerGroupAdminMBean()
        throws StatementException {
        return getSystem().getMBean(getMBeanServerGroupAdminMXBean().getMBeanObjectName());
    }

    /**
     * Name checks are repeated in the group constructor, which also rejects a name already used in
     * the user group.
     */
    public MBeanServerGroup newGroup(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");
        return new MBeanServerGroup(getGroupSessionContext(), name);
    }

    /**
     * Array order follows the name map's values; unlike getServers, nothing here sorts it.
     */
    public MBeanServerGroup[] getMBeanServerGroups() {
        final List<MBeanServerGroup> serverList = Lists
            .newArrayList(getNameMapValues());
        return serverList.toArray(new MBeanServerGroup[serverList.size()]);
    }

    public boolean hasGroup(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");
        return containsName(name);
    }

    public MBeanServerGroup getGroup(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");
        return getFromNameMap(name);
    }

    public void deleteGroup(final String name)
        throws StatementException {
        deleteGroup(getGroup(name));
    }

    /**
     * Unlike deleteServer, there is no read-only check; the group's onDelete listener removes the
     * row and unregisters its MBeans.
     */
    public void deleteGroup(final MBeanServerGroup group) {
        Utils.checkNotNull(group, "MBeanServerGroup");
        group.fireDeleteEvent();
    }

    /**
     * Loads this user group's stored groups from a read-only session. Each group's init call fires
     * the listener with constructorCall false, so no row is inserted again.
     */
    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault()
                .getReadOnlySession();

            final List<MBeanServerGroup> groups = session
                .newObjectQuery(MBeanServerGroup.class, true)
                .
                    execute("select * from mbeanservergroups where usergroup_ref = ?",
                            new WhereArg(getUserGroupId()));

            for (final MBeanServerGroup group : groups) {
                try {
                    // A failed init is logged for that group alone and the loop goes on.
                    group.init(getGroupSessionContext(), false);
                    logger.info(group + " retrieved.");
                }
                catch (StatementException e) {
                    logger.error(getRetrieveError(group, e), e);
                }
            }
        }
        catch (SQLException e) {
            logger.error("Error retrieving MBeanServerGroups - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
    }
}
