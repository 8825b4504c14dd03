/*
 * Per-group manager for timers that creates, looks up, deletes and reloads them. Lookups and
 * listing go through the name map inherited from GroupShellAdmin, which each Timer fills and
 * empties through its own listener on creation and deletion. Deletion only fires the timer's
 * delete event; the timer's listener does the cleanup. initFromDbms rebuilds the group's timers
 * from stored rows at startup.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.timers.TimerAdminMBean;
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
public class TimerAdmin extends GroupShellAdmin<Timer> {

    private static final Logger logger = Logger.getLogger(TimerAdmin.class);

    private final TimerAdminMBean timerAdminMXBean = new TimerAdminMBean(this);

    @Hidden
    public TimerAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public TimerAdminMBean getTimerAdminMXBean() {
        return this.timerAdminMXBean;
    }

    public MBean getTimerAdminMBean() throws StatementException {
        return getSystem().getMBean(getTimerAdminMXBean().getMBeanObjectName());
    }

    public Timer newTimer(final String name) throws StatementException {
        // Delegates with deleteExisting false, so an existing name is left in place and the Timer
        // constructor's uniqueness check applies.
        return newTimer(name, false);
    }

    public Timer newTimer(final String name, final boolean paused, final int intervalSecs, final LambdaExpr lambdaExpr) throws StatementException {
        return new Timer(getGroupSessionContext(), getGroupSessionContext().getUserGroup(), name, paused, intervalSecs, lambdaExpr);
    }

    public Timer newTimer(final String name,
                          final boolean deleteExisting) throws StatementException {

        // Deleting first lets the new timer pass the unique-name check in the Timer constructor.
        if (deleteExisting && hasTimer(name)) {
            deleteTimer(name);
        }

        // A placeholder action that returns at once. With no interval given, the timer is created
        // unscheduled.
        final LambdaExpr lambdaExpr = getGroupSessionContext().asLambdaExpr("#{return;}");
        return new Timer(getGroupSessionContext(),
                         getGroupSessionContext().getUserGroup(),
                         name,
                         lambdaExpr);
    }

    public Timer[] getTimers() {
        // Copies the current map values into a new array, so callers iterating it are not affected
        // by later adds or deletes.
        final Collection<Timer> timerList = getNameMapValues();
        return timerList.toArray(new Timer[timerList.size()]);
    }

    public Timer getTimer(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Timer name");
        return getFromNameMap(name);
    }

    public boolean hasTimer(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Timer name");
        return containsName(name);
    }

    public void deleteTimer(final String name) throws StatementException {
        deleteTimer(getTimer(name));
    }

    public void deleteTimer(final Timer timer) {
        Utils.checkNotNull(timer, "Timer");
        // Triggers the timer's onDelete listener, which stops it, removes it from this admin's
        // maps and deletes its row.
        timer.fireDeleteEvent();
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            // Loads only this group's rows through a read-only session, and init is called with
            // constructorCall false so no row is inserted again.
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            final List<Timer> timerList = session.newObjectQuery(Timer.class, true)
                    .execute("select * from timers where usergroup_ref = ?",
                             new WhereArg(getUserGroupId()));
            for (final Timer timer : timerList) {
                // A failure on one timer is logged and the loop goes on, so one bad stored lambda
                // does not block the rest of the group.
                try {
                    timer.init(getUserGroup(), false);
                    logger.info(timer + " retrieved.");
                }
                catch (final StatementException e) {
                    logger.error(getRetrieveError(timer, e), e);
                }
            }
        }
        catch (final SQLException e) {
            logger.error("Error retrieving timers - " + e.getMessage());
        }
        finally {
            // Runs on success and on SQLException, so the session is returned either way.
            Session.close(session);
        }
    }
}
