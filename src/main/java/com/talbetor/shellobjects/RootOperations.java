/*
 * Gives a superuser shell its server-wide operations: broadcasting messages, shutting the server
 * down, and creating and deleting user groups, users and XMPP accounts. Each operation looks up
 * the admin objects through the ServerBridgeConnection singleton instead of holding them, so every
 * call works on the current registry. After a change succeeds, the instance methods write a log
 * entry through the owning User. The static newGroup and newUser variants only print to the
 * PrintString they are given, so callers without a User can reuse the same checks. Errors meant
 * for the shell user are raised as StatementException.
 */
package com.talbetor.shellobjects;

import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.admin.RootOperationsMBean;
import com.talbetor.shell.XmppShell;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiConfig;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.xmpp.XmppAgent;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.util.LogLevel;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

public class RootOperations {
    private static final Logger logger = Logger.getLogger(RootOperations.class);

    /**
     * Built once for each instance during field initialization, with this object handed to the
     * MBean.
     */
    private final RootOperationsMBean rootOperationsMBean = new RootOperationsMBean(this);

    /**
     * The account on whose behalf operations run; its log receives the entries written after each
     * successful change.
     */
    private final User user;

    @Hidden
    public RootOperations(final User user) {
        this.user = user;
    }

    public RootOperationsMBean getRootOperationsMBean() {
        return this.rootOperationsMBean;
    }

    @Hidden
    public User getUser() {
        return this.user;
    }

    @Hidden
    public DsjiSessionContext getUserContext() {
        return this.getUser().getSessionContext();
    }

    /**
     * Warns every user group's server MXBean, then broadcasts through wall, then blocks the
     * calling thread for secs seconds before stopping the server, so all warnings go out before
     * the wait begins. With secs 30 the text is "TalbeTor server is going down in 30 seconds." and
     * the stop follows about thirty seconds later; with 0 the stop comes right after the
     * broadcast.
     */
    public void shutdown(int secs) {
        final String msg = String.format("TalbeTor server is going down in %d seconds.", secs);
        final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        for (UserGroup userGroup : userGroupAdmin.getUserGroups()) {
            userGroup.getTalbeTorServerMXBean().notifyOfShutdown(secs, msg);
        }

        // Reuses wall so the same text reaches XMPP shell users and the beacon subscribers of each
        // user's group.
        this.wall(msg);
        Utils.secondsOfSleep(secs);
        TalbeTorServer.getSingleton().stop();
    }

    /**
     * Sends msg first to everyone the XMPP shell reaches, then user by user to the beacon
     * subscribers of that user's group session context.
     */
    public void wall(String msg) {
        XmppShell.getSingleton().wall(msg);

        final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        for (User user : userAdmin.getUsers()) {
            final GroupSessionContext groupSessionContext = user.getSessionContext().getGroupSessionContext();
            BeaconAdmin beaconAdmin = groupSessionContext.getBeaconAdmin();
            beaconAdmin.wallSubscribers(msg);
        }
    }

    /**
     * Creates the group through the static overload, then copies its printed "... created." line
     * into this user's log; when the name is taken, the exception leaves before the log call.
     */
    public UserGroup newGroup(String name, String domain) throws StatementException {
        final PrintString out = new PrintString();
        final UserGroup userGroup = newGroup(out, name, domain);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, out.toString());
        return userGroup;
    }

    /**
     * Checks the name before creating, so a duplicate fails with a StatementException naming the
     * existing group and no second group is made. On success the message goes only to out, and the
     * caller decides where it is recorded.
     */
    public static UserGroup newGroup(final PrintString out, final String name, final String domain) throws StatementException {
        final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        if (userGroupAdmin.containsName(name)) {
            final UserGroup userGroup = userGroupAdmin.getFromNameMap(name);
            throw new StatementException("%s already exists.", userGroup);
        }

        final UserGroup userGroup = userGroupAdmin.newGroup(name, domain);
        out.printf("%s created.", userGroup);
        return userGroup;
    }

    public boolean hasGroup(String name) {
        final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        return userGroupAdmin.containsName(name);
    }

    /**
     * Rejects an unknown name with a StatementException before asking the admin to delete; the
     * quoted name is logged only after the deletion returns.
     */
    public void deleteGroup(String name) throws StatementException {
        final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        if (!userGroupAdmin.containsName(name)) {
            throw new StatementException("%s does not exist.", name);
        }

        userGroupAdmin.deleteUserGroup(name);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, String.format("UserGroup %s deleted.", Utils.quote(name)));
    }

    /**
     * Validates jid, first and last name, registers the account through the admin XMPP connection,
     * then adds it as jid@adminHost with display name "first last" to the roster of an XMPP agent.
     * The jid must be a bare local part: "alice" becomes alice@ followed by the admin host, while
     * "alice@x" is rejected. An XMPPException from either step is rethrown as a StatementException
     * carrying its message.
     */
    public void newXmppAccount(String jid, String first, String last, String password) throws StatementException {
        if (!Utils.isValidString(jid))
            throw new StatementException("Invalid JID value");

        if (jid.contains("@"))
            throw new StatementException("JID cannot contain an \"@\"");

        if (!Utils.isValidString(first))
            throw new StatementException("Invalid first name");

        if (!Utils.isValidString(last))
            throw new StatementException("Invalid last name");

        try {
            final XmppConnection admin = ServerBridgeConnection.getSingleton().getAdminXmppConnection();
            admin
                    .createAccount(jid, first, last, password);

            final List<XmppAgent> agents = XmppShell.getSingleton().getXmppAgents();
            // Takes the first agent in the shell's list; the roster entry is created on that
            // agent's connection, not on the admin connection.
            final XmppConnection talbetor = agents.get(0).getXmppConnection();
            talbetor
                    .createRosterEntry(jid + "@" + DsjiConfig.getAdminXmppHost(), first + " " + last, null)
            ;
        }
        catch (XMPPException e) {
            throw new StatementException("Unable to create XMPP account [%s]", e.getMessage());
        }
    }

    /**
     * Deletes an account by logging in as it: a new connection to the admin XMPP host is opened
     * with the account's own jid and password, then the chained calls connect, delete the account
     * and disconnect.
     */
    public void deleteXmppAccount(String jid, String password) throws StatementException {
        if (!Utils.isValidString(jid))
            throw new StatementException("Invalid JID value");

        if (!Utils.isValidString(password))
            throw new StatementException("Invalid password value");

        if (jid.contains("@"))
            throw new StatementException("JID value cannot contain an \"@\"");

        try {
            final XmppConnection conn =
                    new XmppConnection(DsjiConfig.getAdminXmppHost(), jid, password, "");

            // reject_all makes the roster refuse every subscription request during this short
            // login.
            conn
                    .connect(Roster.SubscriptionMode.reject_all)
                    .deleteAccount()
                    .disconnect();
        }
        catch (XMPPException e) {
            throw new StatementException("Unable to delete XMPP account [%s]", e.getMessage());
        }
    }

    /**
     * Same flow as the instance newGroup: creates through the static overload and then logs the
     * printed line under this user.
     */
    public User newUser(final String userName, final String password, final String groupName,
                        final boolean superUser, final String jid, final String email) throws StatementException {
        final PrintString out = new PrintString();
        final User user = newUser(out, userName, password, groupName, superUser, jid, email);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, out.toString());
        return user;
    }

    /**
     * Same duplicate check as the group variant, keyed on userName; groupName, superUser, jid and
     * email go to UserAdmin without being checked here.
     */
    public static User newUser(final PrintString out, final String userName, final String password, final String groupName,
                               final boolean superUser, final String jid, final String email) throws StatementException {
        final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        if (userAdmin.containsName(userName)) {
            final User user = userAdmin.getFromNameMap(userName);
            throw new StatementException("%s already exists.", user);
        }

        final User user = userAdmin.newUser(userName, password, groupName, superUser, jid, email);
        out.printf("%s created.", user);
        return user;
    }

    public boolean hasUser(String name) {
        final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        return userAdmin.containsName(name);
    }

    /**
     * Fails with a StatementException when no user has that name; otherwise it deletes the user
     * and then logs the quoted name.
     */
    public void deleteUser(String name) throws StatementException {
        final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        if (!userAdmin.containsName(name)) {
            throw new StatementException("User %s does not exist.", name);
        }

        userAdmin.deleteUser(name);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, String.format("User %s deleted.", Utils.quote(name)));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
