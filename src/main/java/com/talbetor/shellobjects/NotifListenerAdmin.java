/*
 * Manages the notification listeners of one user group. Its newListener overloads all lead to one
 * method that can first delete a listener of the same name, then construct a NotifListener in the
 * group's context. Lookups and deletion go through the name map that NotifListener's lifecycle
 * listener fills. initFromDbms reloads the group's stored rows and initialises each one without
 * inserting it again.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.notifications.NotifListenerAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

@IncludeInDocs
public class NotifListenerAdmin
        extends GroupShellAdmin<NotifListener> {
    private static final Logger logger = Logger.getLogger(NotifListenerAdmin.class);
    /**
     * MXBean created with this admin; NotifListener.getAdminMXBean returns it as the admin-level
     * target of attribute-change events.
     */
    private final NotifListenerAdminMBean notifListenerAdminMXBean = new NotifListenerAdminMBean(this);

    @Hidden
    public NotifListenerAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public NotifListenerAdminMBean getNotifListenerAdminMXBean() {
        return this.notifListenerAdminMXBean;
    }

    public MBean getNotifListenerAdminMBean() throws StatementException {
        return this.getSystem().getMBean(this.getNotifListenerAdminMXBean().getMBeanObjectName());
    }

    public NotifListener newListener(final String name) throws StatementException {
        return this.newListener(name, false);
    }

    public NotifListener newListener(final String name, final boolean deleteExisting) throws StatementException {
        // The default action takes a notification and an MBean and just returns, so a listener
        // created by name alone does nothing until its action is set; it starts with no MBeans.
        final LambdaExpr lambdaExpr = this.getGroupSessionContext()
                                          .asLambdaExpr("#{Notification notification, MBean mbean -> return;}");
        return this.newListener(name, deleteExisting, lambdaExpr, new MBean[0]);
    }

    public NotifListener newListener(final String name,
                                     final LambdaExpr notifLambda,
                                     final MBean... mbeans) throws StatementException {
        return this.newListener(name, false, notifLambda, mbeans);
    }

    public NotifListener newListener(final String name,
                                     final boolean deleteExisting,
                                     final LambdaExpr notifLambda,
                                     final MBean... mbeans) throws StatementException {
        // Passing null as the filter gives a listener with no filter, which lets every
        // notification through unless it is paused.
        return this.newListener(name, deleteExisting, notifLambda, null, mbeans);
    }

    public NotifListener newListener(final String name,
                                     final LambdaExpr notifLambda,
                                     final LambdaExpr filterLambda,
                                     final MBean... mbeans) throws StatementException {
        return this.newListener(name, false, notifLambda, filterLambda, mbeans);
    }

    public NotifListener newListener(final String name,
                                     final boolean deleteExisting,
                                     final LambdaExpr notifLambda,
                                     final LambdaExpr filterLambda,
                                     final MBean... mbeans) throws StatementException {

        // With deleteExisting false an existing name is not removed, so the constructor's
        // group-scoped name check runs against the existing listener.
        if (deleteExisting && this.hasListener(name))
            this.deleteListener(name);

        final UserGroup userGroup = this.getGroupSessionContext().getUserGroup();
        return new NotifListener(this.getGroupSessionContext(), userGroup, name, notifLambda, filterLambda, mbeans);
    }

    public NotifListener[] getListeners() {
        // Copies the current name-map values into a new array; later changes to the map do not
        // change it.
        final Collection<NotifListener> listenerList = this.getNameMapValues();
        return listenerList.toArray(new NotifListener[listenerList.size()]);
    }

    public NotifListener getListener(final String name) throws StatementException {
        // Null or empty names are rejected before the map lookup.
        Utils.checkNotNullOrEmpty(name, "Notification Listener name");
        return this.getFromNameMap(name);
    }

    public boolean hasListener(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Notification Listener name");
        return this.containsName(name);
    }

    public void deleteListener(final String name) throws StatementException {
        // The looked-up listener goes to the overload below, whose null check rejects a null
        // result.
        this.deleteListener(this.getListener(name));
    }

    public void deleteListener(final NotifListener listener) {
        Utils.checkNotNull(listener, "NotificationListener");
        // Removal from the group, maps, database and MBean server happens in the delete handler
        // registered by NotifListener's constructor.
        listener.fireDeleteEvent();
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getReadOnlySession();

            // Loads only the rows whose usergroup_ref matches this admin's group.
            final List<NotifListener> notifListeners =
                    session.newObjectQuery(NotifListener.class, true)
                           .execute("select * from notificationlisteners where usergroup_ref = ? ",
                                    new WhereArg(this.getUserGroupId()));

            for (final NotifListener notifListener : notifListeners) {
                try {
                    // constructorCall false rebuilds the action and filter from stored text and
                    // skips the database insert.
                    notifListener.init(this.getUserGroup(), false);
                    logger.info(notifListener + " retrieved.");
                }
                catch (StatementException e) {
                    // A listener whose lambdas fail to rebuild is logged and skipped; the
                    // remaining rows still load.
                    logger.error(this.getRetrieveError(notifListener, e), e);
                }
            }
        }
        catch (SQLException e) {
            // A query failure stops loading entirely; the finally block still closes the session.
            logger.error("Error retrieving notification listener - " + e.getMessage());
            return;
        }
        finally {
            Session.close(session);
        }
    }
}
