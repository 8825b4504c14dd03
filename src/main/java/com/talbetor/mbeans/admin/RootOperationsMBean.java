/*
 * Exposes a RootOperations object as a JMX bean, so an operator can shut down, broadcast a
 * message, and create or delete user groups, users and XMPP accounts from a JMX console. Every
 * operation forwards to the wrapped object. The create and delete operations turn a
 * StatementException into an OperationsException with the same message, and on success return a
 * short confirmation text. The checks hasGroup and hasUser pass the answer straight through.
 */
package com.talbetor.mbeans.admin;

import com.talbetor.shellobjects.RootOperations;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import javax.management.OperationsException;

public class RootOperationsMBean
        extends GenericMBean
        implements RootOperationsMXBean {
    /**
     * The wrapped object, set once in the constructor; every method here reads it through
     * getRootOperations.
     */
    private final RootOperations rootOperations;

    public RootOperationsMBean(final RootOperations rootOperations) {
        this.rootOperations = rootOperations;
    }

    private RootOperations getRootOperations() {
        return this.rootOperations;
    }

    @Override
    protected String getMBeanType() {
        return "RootOperations";
    }

    @Override
    public String getMBeanName() {
        // The name joins the runtime class's simple name, a dash and the owning user's name; a
        // user named admin gives "RootOperationsMBean-admin", so beans for different user names
        // get different names.
        return this.getClass().getSimpleName() + "-" + this.getRootOperations().getUser().getName();
    }

    @Override
    public void shutdown(final int secs) {
        // The delay in seconds is passed on unchecked; what zero or a negative value does is left
        // to RootOperations.
        this.getRootOperations().shutdown(secs);
    }

    @Override
    public void wall(final String msg) {
        this.getRootOperations().wall(msg);
    }

    //////////////
    // UserGroup
    //////////////

    @Override
    public boolean hasGroup(final String groupName) {
        return this.getRootOperations().hasGroup(groupName);
    }

    @Override
    public String newGroup(final String name, final String domain)
            throws OperationsException {
        try {
            this.getRootOperations().newGroup(name, domain);
            // The confirmation starts with the simple class name UserGroup, then the name as
            // quoted by Utils.quote, then "created.".
            return String.format("%s %s created.", UserGroup.class.getSimpleName(), Utils.quote(name));
        } catch (StatementException e) {
            // Only the message crosses over and the StatementException is not attached, so a
            // remote JMX client can read the failure without the application's classes.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteGroup(final String groupName)
            throws OperationsException {
        try {
            this.getRootOperations().deleteGroup(groupName);
            return String.format("%s %s deleted.", UserGroup.class.getSimpleName(), Utils.quote(groupName));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    ////////
    // User
    ////////

    @Override
    public boolean hasUser(final String userName) {
        return this.getRootOperations().hasUser(userName);
    }

    @Override
    public String newUser(final String userName,
                          final String password,
                          final String groupName,
                          final String jid,
                          final String email)
            throws OperationsException {
        try {
            // The fourth argument is fixed to false, so callers of this bean cannot set it.
            this.getRootOperations().newUser(userName, password, groupName, false, jid, email);
            return String.format("%s %s created.", User.class.getSimpleName(), Utils.quote(userName));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteUser(final String userName)
            throws OperationsException {
        try {
            this.getRootOperations().deleteUser(userName);
            return String.format("%s %s deleted.", User.class.getSimpleName(), Utils.quote(userName));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    //////////
    // Xmpp
    //////////

    @Override
    public String newXmppAccount(final String jid,
                                 final String firstName,
                                 final String lastName,
                                 final String password)
            throws OperationsException {
        try {
            this.getRootOperations().newXmppAccount(jid, firstName, lastName, password);
            // Here the type name is written out as text, because no account class is referenced
            // for the message.
            return String.format("XmppAccount %s created.", Utils.quote(jid));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteXmppAccount(final String jid,
                                    final String password)
            throws OperationsException {
        try {
            // The password is forwarded along with the jid, and this bean does no checking of
            // either.
            this.getRootOperations().deleteXmppAccount(jid, password);
            return String.format("XmppAccount %s deleted.", Utils.quote(jid));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }
}
