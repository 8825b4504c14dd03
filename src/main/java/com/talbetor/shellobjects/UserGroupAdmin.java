/*
 * Keeps the registry of user groups on top of DsjiShellAdmin's name map. It creates groups, looks
 * them up by name or id, deletes them by firing each group's delete event, and at startup loads
 * every stored row and initialises it as an existing group.
 */
package com.talbetor.shellobjects;

import com.talbetor.mbeans.admin.UserGroupAdminMBean;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class UserGroupAdmin extends DsjiShellAdmin<UserGroup> {

    private static final Logger logger = Logger.getLogger(UserGroupAdmin.class);

    private final UserGroupAdminMBean userGroupAdminMXBean = new UserGroupAdminMBean(this);

    @Hidden
    public UserGroupAdmin() {
    }

    @Hidden
    public UserGroup newGroup(final String name, final String domain) throws StatementException {
        return new UserGroup(name, domain);
    }

    @Hidden
    public UserGroupAdminMBean getUserGroupAdminMXBean() {
        return this.userGroupAdminMXBean;
    }

    @Hidden
    public UserGroup[] getUserGroups() {
        // Copies the name map's values into a new array, so later adds or removes do not change
        // it.
        final Collection<UserGroup> userGroupList = this.getNameMapValues();
        return userGroupList.toArray(new UserGroup[userGroupList.size()]);
    }

    private Collection<UserGroup> getGroups() {
        return this.getNameMapValues();
    }

    @Hidden
    public Integer getGroupCount() {
        return this.getNameMapSize();
    }

    @Hidden
    public UserGroup getUserGroup(final String name) throws StatementException {
        return this.getFromNameMap(name);
    }

    @Hidden
    public UserGroup getGroupById(final long groupId) throws StatementException {
        for (final UserGroup userGroup : this.getGroups()) {
            if (userGroup.getUserGroupId() == groupId)
                return userGroup;
        }
        throw new StatementException("UserGroup ID %d not found.", groupId);
    }

    @Hidden
    public void deleteUserGroup(final String name) throws StatementException {
        this.deleteUserGroup(this.getFromNameMap(name));
    }

    @Hidden
    public void deleteUserGroup(final UserGroup userGroup) {
        Utils.checkNotNull(userGroup, "Group");
        userGroup.fireDeleteEvent();
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            // Loads through a read-only session and calls init(false) on each row, so groups are
            // registered and initialised without a second insert; one group's failure is logged
            // and the rest still load.
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            final List<UserGroup> userGroupList =
                    session.newObjectQuery(UserGroup.class, true).execute("select * from usergroups");
            for (final UserGroup userGroup : userGroupList) {
                try {
                    userGroup.init(false);
                    logger.info(userGroup + " retrieved.");
                }
                catch (StatementException e) {
                    logger.error(getRetrieveError(userGroup, e), e);
                }
            }
        }
        catch (SQLException e) {
            // A query failure logs only its message; the finally block closes the session in
            // either case.
            logger.error("Error retrieving Group data - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
    }
}
