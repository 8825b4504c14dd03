/*
 * A named, persisted action that runs a lambda on a fixed interval, backed by its own
 * java.util.Timer thread. Construction validates the inputs and then calls init, which fires the
 * constructor-complete event; the listener added in the constructor reacts by saving the row,
 * registering the timer with its group and admin maps, and scheduling a task when the interval is
 * positive. The timerTask field is the single source of truth for whether a repeating task is
 * scheduled. scheduleTask, stop and newTimerTask share that field. Updates to the interval or
 * action reschedule it. Deletion stops the task, cancels the thread and reverses each registration
 * step.
 */
package com.talbetor.shellobjects;

import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.timers.TimerAdminMBean;
import com.talbetor.mbeans.timers.TimerMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.talbetor.util.HasNameForGroup;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import java.sql.Timestamp;
import java.util.TimerTask;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A timer lambda.
 */
@Entity
@Table (name = "timers")
@IncludeInDocs
public class Timer extends LambdaAction<Timer> implements FolderSource, HasNameForGroup, ReportOutput {

    private static final Logger logger           = Logger.getLogger(Timer.class);

    private static final long   serialVersionUID = 9117882858099113954L;

    // Attribute name shared by the update arguments, the update notifications and the
    // attribute-change events, so all three refer to the same column.
    private static final String INTERVAL_SECS    = "intervalsecs";

    private final transient TimerMBean timerMXBean = new TimerMBean(this);

    // Created in init with the timer's name and cancelled only on delete; after
    // java.util.Timer.cancel the instance accepts no further schedules.
    private transient java.util.Timer timer        = null;
    // Non-null exactly while a repeating task is scheduled; fire() tasks are never stored here, so
    // they do not affect isScheduled.
    private transient TimerTask       timerTask    = null;

    // Stays -1 until the sequence assigns an id when the row is inserted.
    @Id
    @SequenceGenerator (name = "timers_seq", sequenceName = "timers_timer_id_seq")
    @GeneratedValue (generator = "timers_seq", strategy = GenerationType.SEQUENCE)
    private long                timer_id      = -1L;
    private Timestamp           created       = new Timestamp(System.currentTimeMillis());
    private long                usergroup_ref = -1L;
    // A value of -1 or any non-positive value means no repeating task is scheduled, because the
    // listener schedules only when it is above zero.
    private int                 intervalsecs  = -1;

    @Hidden
    public Timer() {
        super(null);

        addListener(new ShellObjectListener<Timer>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext sessionContext, final Timer timer)
                throws StatementException {
                if (constructorCall) {
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, timer);
                }
                timer.getUserGroup().addChild(timer);
                timer.getAdmin().addToNameMap(timer);
                timer.getAdmin().addToObjectIdMap(timer);

                if (constructorCall) {
                    timer.fireNotification(Notifications.Timer, 0, timer, getAdminMXBean(), getMXBean());
                }

                /* Start a timer if an interval is set */
                if (timer.getIntervalSecs() > 0) {
                    timer.scheduleTask();
                }

                timer.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final Timer timer) throws StatementException {
                if (timer.isScheduled()) {
                    timer.stop();
                }
                timer.cancel();
                timer.fireNotification(Notifications.Timer, 1, timer, getAdminMXBean(), getMXBean());
                timer.getUserGroup().removeChild(timer);
                timer.getAdmin().removeFromNameMap(timer);
                timer.getAdmin().removeFromObjectIdMap(timer);

                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, timer);
                timer.unregisterMBeans();
            }
        });
    }

    @Hidden
    public Timer(final DsjiSessionContext userContext,
                 final UserGroup userGroup,
                 final String name,
                 final LambdaExpr lambda) throws StatementException {
        // Creates a running timer with interval -1, so nothing is scheduled until a positive
        // interval is set.
        this(userContext, userGroup, name, false, -1, lambda);
    }

    @Hidden
    public Timer(final DsjiSessionContext userContext,
                 final UserGroup userGroup,
                 final String name,
                 final boolean paused,
                 final int intervalSecs,
                 final LambdaExpr lambda) throws StatementException {
        super(userContext, name, paused, lambda);

        // The listener runs when init fires the constructor-complete event. On a fresh
        // construction it inserts the row and sends notification 0. In every case it links the
        // timer into the group and admin maps, schedules when the interval is positive, and
        // registers the MBeans.
        addListener(new ShellObjectListener<Timer>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext sessionContext, final Timer timer)
                throws StatementException {
                if (constructorCall) {
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, timer);
                }
                timer.getUserGroup().addChild(timer);
                timer.getAdmin().addToNameMap(timer);
                timer.getAdmin().addToObjectIdMap(timer);

                if (constructorCall) {
                    timer.fireNotification(Notifications.Timer, 0, timer, getAdminMXBean(), getMXBean());
                }

                /* Start a timer if an interval is set */
                if (timer.getIntervalSecs() > 0) {
                    timer.scheduleTask();
                }

                timer.registerMBeans();
            }

            // Undoes construction in reverse: the task is stopped, the thread is cancelled,
            // notification 1 is sent, the map entries are removed, the row is deleted and the
            // MBeans are unregistered.
            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final Timer timer) throws StatementException {
                if (timer.isScheduled()) {
                    timer.stop();
                }
                timer.cancel();
                timer.fireNotification(Notifications.Timer, 1, timer, getAdminMXBean(), getMXBean());
                timer.getUserGroup().removeChild(timer);
                timer.getAdmin().removeFromNameMap(timer);
                timer.getAdmin().removeFromObjectIdMap(timer);

                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, timer);
                timer.unregisterMBeans();
            }
        });

        Utils.checkNotNullOrEmpty(name, "Timer name");
        // The group id and interval are set before the uniqueness check and before init, because
        // the check relies on the group and the listener fired from init reads the interval.
        usergroup_ref = userGroup.getUserGroupId();
        intervalsecs = intervalSecs;

        TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);

        init(userGroup, true);
    }

    @Hidden
    public void init(final UserGroup userGroup, final boolean constructorCall) throws StatementException {
        // The Timer must exist before the constructor-complete event, because the listener may
        // call scheduleTask on it.
        timer = new java.util.Timer(getName());
        setGroupSessionContext(userGroup.getGroupSessionContext());

        /* When loaded from the DBMS, rebuild the action from its stored text */
        if (!constructorCall) {
            final DsjiGrammar grammar = getGroupSessionContext().getDsjiGrammar();
            final LambdaExpr lambdaExpr = grammar.evaluateLambda(getGroupSessionContext().getEvaluationContext(), getActionLambdaText());
            setAction(lambdaExpr);
            initLambda();
        }

        addMBean(getSystemMBeanServer(), getTimerMXBean());

        // Triggers the listener added in the constructor, which finishes registration and
        // scheduling.
        fireConstructorCompleteEvent(constructorCall);
    }

    public long getTimerId() {
        return getObjectId();
    }

    @Override
    @Hidden
    public long getObjectId() {
        return timer_id;
    }

    private TimerTask getTimerTask() {
        return timerTask;
    }

    public int getIntervalSecs() {
        return intervalsecs;
    }

    @Hidden
    public Timestamp getCreated() {
        return created;
    }

    @JsonProperty
    public String getCreatedDate() {
        return TalbeTorConfig.LambdaDateFormatter.format(getCreated());
    }

    @JsonProperty
    @Hidden
    public String getIntervalSecsAsText() {
        // Converts the int to text, for example 30 becomes "30".
        return "" + getIntervalSecs();
    }

    private java.util.Timer getTimer() {
        return this.timer;
    }

    @Override
    @Hidden
    public long getUserGroupId() {
        return usergroup_ref;
    }

    private TimerMBean getTimerMXBean() {
        return this.timerMXBean;
    }

    @Override
    @Hidden
    public String getLifeCycleName() {
        return getFolderName();
    }

    @Override
    @Hidden
    public String getFolderName() {
        return getName();
    }

    @Override
    @Hidden
    public String getFolderDesc() {
        return "";
    }

    @Override
    @Hidden
    public MBean getMBean() throws StatementException {
        return getTimerMBean();
    }

    public MBean getTimerMBean() throws StatementException {
        return getSystem().getMBean(getTimerMXBean().getMBeanObjectName());
    }

    @Override
    @Hidden
    public TimerAdmin getAdmin() {
        return getTimerAdmin();
    }

    @Override
    @Hidden
    public TimerAdminMBean getAdminMXBean() {
        return getAdmin().getTimerAdminMXBean();
    }

    @Override
    @Hidden
    public TimerMBean getMXBean() {
        return getTimerMXBean();
    }

    @Hidden
    public void cancel() {
        // purge drops cancelled tasks from the queue. After this call the timer cannot schedule
        // again, so the call belongs to deletion.
        getTimer().cancel();
        getTimer().purge();
    }

    public boolean isScheduled() {
        return getTimerTask() != null;
    }

    @Hidden
    public String asJson() {
        return JsonSupport.asJson(this);
    }

    public void updateTimer(final boolean newPaused, final int newIntervalSecs, final LambdaExpr newLambdaExpr)
        throws StatementException {
        /* Check for valid inputs */
        if (newIntervalSecs <= 0) {
            throw new StatementException("Interval must be a positive number of seconds.");
        }

        Utils.checkNotNull(newLambdaExpr, "Lambda");

        // The original values are captured before update runs, so notification() can report both
        // the old and the new value of each attribute.
        final boolean origPaused = paused;
        final int origIntervalSecs = intervalsecs;
        final String newText = newLambdaExpr.toIndentedString(0);
        final String origLambdaText = lambdatext;

        update(new UpdateAction() {
            @Override
            public void update() {
                Timer.this.paused = newPaused;
                Timer.this.intervalsecs = newIntervalSecs;
                Timer.this.lambdaExpr = newLambdaExpr;
                Timer.this.lambdatext = newText;
                fireNotificationUpdate("paused");
                fireNotificationUpdate(INTERVAL_SECS);
                fireNotificationUpdate("lambdatext");
                // Called unconditionally, so a successful update always starts or restarts the
                // repeating task with the new interval, even for a timer that was not scheduled
                // before.
                scheduleTask();
            }

            @Override
            public void notification() {
                fireAttributeChange(Timer.class, "paused", origPaused, newPaused, getAdminMXBean(), getMXBean());
                fireAttributeChange(Timer.class, INTERVAL_SECS, origIntervalSecs, newIntervalSecs, getAdminMXBean(), getMXBean());
                fireAttributeChange(Timer.class, "lambdatext", origLambdaText, newText, getAdminMXBean(), getMXBean());
            }
        },
               new UpdateArg("paused", newPaused),
               new UpdateArg(INTERVAL_SECS, newIntervalSecs),
               new UpdateArg("lambdatext", newText));
    }

    public void setAction(final LambdaExpr lambda) throws StatementException {
        setLambda(lambda);

        /* Reschedule when the timer is already running */
        if (isScheduled()) {
            // A new action only takes effect on a running schedule by replacing the task. An
            // unscheduled timer stays unscheduled.
            scheduleTask();
        }
    }

    public void setIntervalSecs(final int newIntervalSecs) throws StatementException {
        /* Check for valid input */
        if (newIntervalSecs <= 0) {
            throw new StatementException("Interval must be a positive number of seconds.");
        }

        final int orig = intervalsecs;

        update(INTERVAL_SECS, newIntervalSecs, new UpdateAction() {
            @Override
            public void update() {
                Timer.this.intervalsecs = newIntervalSecs;
                fireNotificationUpdate(INTERVAL_SECS);
                // Restarts the task so the new period applies at once. For example, 30 becomes a
                // 30000 ms period with the first run after 1 ms.
                scheduleTask();
            }

            @Override
            public void notification() {
                fireAttributeChange(Timer.class, INTERVAL_SECS, orig, newIntervalSecs, getAdminMXBean(), getMXBean());
            }
        });
    }

    private void scheduleTask() {
        // Cancelling the old task first keeps at most one repeating task from this method on the
        // thread. The new one starts after 1 ms and then repeats every intervalsecs × 1000 ms with
        // fixed delay.
        if (isScheduled()) {
            stop();
        }
        this.timerTask = newTimerTask(false);
        getTimer().schedule(getTimerTask(), 1, getIntervalSecs() * 1000);
    }

    private void stop() {
        if (isScheduled()) {
            // TimerTask.cancel stops future runs. A run already in progress still completes.
            getTimerTask().cancel();
            this.timerTask = null;
        }
    }

    private TimerTask newTimerTask(final boolean ignorePause) {
        return new TimerTask() {
            @Override
            public void run() {
                // The pause flag is read at each run, so pausing skips executions without
                // cancelling the task. ignorePause lets fire() run a paused timer.
                if (ignorePause || !isPaused()) {
                    getLambdaExpr().executeLambda(getOutput());
                }
            }
        };
    }

    public void fire() throws StatementException {
        if (getLambdaExpr() == null) {
            throw new StatementException("No action specified.");
        }

        /* Run the action once after a short delay, even if paused */
        getTimer().schedule(newTimerTask(true), 100);
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        // Reports a value through its toString. A null val makes this throw NullPointerException.
        return val.toString();
    }

    @Override
    public String toString() {
        // Shows the name, action text, interval and paused state, and is used in the load log
        // messages.
        return "Timer " + Utils.quote(getName()) + " with action: " + getActionLambdaText() +
               " with interval: " + getIntervalSecs() + " secs is " +
               (isPaused() ? "paused" : "running");
    }
}
