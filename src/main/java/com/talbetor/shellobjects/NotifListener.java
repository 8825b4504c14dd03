/*
 * Persists a named JMX notification listener for one user group and attaches it to MBeans. Its
 * action and filter are script lambdas; only their text is stored, and the parsed lambdas are
 * rebuilt when a saved row is reloaded. Both constructors register a lifecycle listener, and init
 * fires it: it inserts the row on first creation and adds the object to its group, name map and id
 * map. On delete it reverses those steps and removes the row. Each watched MBean is a child
 * MBeanListener, matched by object name plus server id.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.jmx.LambdaNotificationFilter;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanListener;
import com.talbetor.mbeans.notifications.NotifListenerAdminMBean;
import com.talbetor.mbeans.notifications.NotifListenerMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.talbetor.util.HasNameForGroup;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.talbetor.util.UpdateAction;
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
import com.melrotia.util.UpdateListener;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Creates a javax.management.NotificationListener instance. An action lambda closure
 * controlling what happens specified with {@link LambdaExpr} is passed to the listener.
 */
@Entity
@Table(name = "notificationlisteners")
@IncludeInDocs
public class NotifListener
        extends LambdaAction<NotifListener>
        implements FolderSource, HasNameForGroup, ReportOutput {

    private static final long serialVersionUID = -7096572696056538691L;

    /**
     * Attribute name used both for the filter update and for its attribute-change event, so
     * listeners see the filter text under one key.
     */
    private static final String FILTER_LAMBDA_TEXT = "filterlambdatext";

    /**
     * Holds at most one callback for this object's changes; fireNotificationUpdate reads it on
     * each change, and callers install one through getUpdateListener().
     */
    private final transient AtomicReference<UpdateListener<NotifListener>> updateListener = new AtomicReference<>();

    private final transient NotifListenerMBean notifListenerMXBean = new NotifListenerMBean(this);

    /**
     * Set by addMBeanListener from the JMX connection's result, so after several MBeans are added
     * it holds the one returned by the latest call.
     */
    private transient NotificationListener notificationListener = null;
    /**
     * Parsed filter lambda; not persisted, so on reload init and parseFilterLambda rebuild it from
     * filterlambdatext.
     */
    private transient LambdaExpr filterLambdaExpr = null;
    /**
     * Filter handed to JMX, built around this object in both constructors and never stored in the
     * table.
     */
    @Transient
    private final NotificationFilter lambdaFilter;

    /**
     * Stays -1 until the database sequence assigns an id on insert; getObjectId returns it for the
     * admin's object-id map.
     */
    @Id
    @SequenceGenerator(name = "notificationlisteners_seq",
                       sequenceName = "notificationlisteners_listener_id_seq")
    @GeneratedValue(generator = "notificationlisteners_seq",
                    strategy = GenerationType.SEQUENCE)
    private long listener_id = -1;

    /**
     * Id of the owning user group; the unique-name check is scoped by it, so the constructor sets
     * it before that check.
     */
    private long usergroup_ref = -1;
    /**
     * Persisted filter source text; null or empty means no filter, as toString reports.
     */
    private String filterlambdatext = null;

    @Hidden
    public NotifListener() {
        // No-arg path used when rows are loaded from the database; group, lambdas and MBean
        // registration come later from init(group, false).
        super(null);

        addListener(new ShellObjectListener<NotifListener>() {
            @Override
            public void onConstructorComplete(boolean constructorCall,
                                              DsjiSessionContext sessionContext,
                                              NotifListener notifListener) throws StatementException {
                // Only a scripted constructor call inserts a row; a reload from the database skips
                // the insert so no duplicate row is written.
                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(),
                                         sessionContext,
                                         notifListener);

                notifListener.getUserGroup().addChild(notifListener);
                notifListener.getAdmin().addToNameMap(notifListener);
                notifListener.getAdmin().addToObjectIdMap(notifListener);
                notifListener.registerMBeans();
            }

            @Override
            public void onDelete(DsjiSessionContext sessionContext,
                                 NotifListener notifListener) throws StatementException {
                // Teardown runs in the reverse order of setup: unlink from the group and maps,
                // delete the row, then unregister the MBeans.
                notifListener.getUserGroup().removeChild(notifListener);
                notifListener.getAdmin().removeFromNameMap(notifListener);
                notifListener.getAdmin().removeFromObjectIdMap(notifListener);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(),
                                     sessionContext,
                                     notifListener);
                notifListener.unregisterMBeans();
            }
        });

        this.lambdaFilter = new LambdaNotificationFilter(this);
    }

    @Hidden
    public NotifListener(DsjiSessionContext userContext,
                         UserGroup userGroup,
                         String name,
                         LambdaExpr notificationLambda,
                         LambdaExpr filterLambda,
                         MBean... mbeans) throws StatementException {
        super(userContext, name, notificationLambda);

        addListener(new ShellObjectListener<NotifListener>() {
            @Override
            public void onConstructorComplete(boolean constructorCall,
                                              DsjiSessionContext sessionContext,
                                              NotifListener notifListener) throws StatementException {
                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(),
                                         sessionContext,
                                         notifListener);

                notifListener.getUserGroup().addChild(notifListener);
                notifListener.getAdmin().addToNameMap(notifListener);
                notifListener.getAdmin().addToObjectIdMap(notifListener);
                notifListener.registerMBeans();
            }

            @Override
            public void onDelete(DsjiSessionContext sessionContext,
                                 NotifListener notifListener) throws StatementException {
                notifListener.getUserGroup().removeChild(notifListener);
                notifListener.getAdmin().removeFromNameMap(notifListener);
                notifListener.getAdmin().removeFromObjectIdMap(notifListener);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(),
                                     sessionContext,
                                     notifListener);
                notifListener.unregisterMBeans();
            }
        });

        // Name characters are validated before any state is set, so a bad name fails before the
        // filter or group is touched.
        TalbeTorConfig.validateNameChars(name);

        this.lambdaFilter = new LambdaNotificationFilter(this);

        // The group reference must be set before checkForUniqueNameForGroup, which checks the name
        // within this group.
        this.usergroup_ref = userGroup.getUserGroupId();
        this.setFilter(filterLambda);

        TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);

        // MBeans are attached only after init has fired the completion event, so the listener is
        // already in its group and maps.
        init(userGroup, true);

        if (mbeans != null)
            addMBeans(mbeans);
    }

    @Hidden
    public void init(final UserGroup userGroup,
                     final boolean constructorCall) throws StatementException {
        // The group context must be set first, because the reload branch below takes its grammar
        // and evaluation context from it.
        this.setGroupSessionContext(userGroup.getGroupSessionContext());

        // When not created by a constructor, rebuild the lambdas from their stored text
        if (!constructorCall) {
            final GroupSessionContext groupContext = this.getGroupSessionContext();
            final DsjiGrammar grammar = groupContext.getDsjiGrammar();

            this.setAction(grammar.evaluateLambda(groupContext.getEvaluationContext(),
                                                  this.getActionLambdaText()));

            this.setFilter(grammar.evaluateLambda(groupContext.getEvaluationContext(),
                                                  this.getFilterLambdaText()));

            this.initLambda();
        }

        this.addMBean(this.getSystemMBeanServer(), this.getNotifListenerMXBean());

        // Triggers the lifecycle listener registered in the constructor: it inserts the row if
        // constructorCall, then adds the object to its group and maps and registers the MBeans.
        this.fireConstructorCompleteEvent(constructorCall);
    }

    private NotifListenerMBean getNotifListenerMXBean() {
        return this.notifListenerMXBean;
    }

    @Override
    @Hidden
    public long getUserGroupId() {
        return this.usergroup_ref;
    }

    @Override
    @Hidden
    public NotifListenerAdmin getAdmin() {
        return this.getNotifListenerAdmin();
    }

    @Override
    @Hidden
    public NotifListenerAdminMBean getAdminMXBean() {
        return this.getAdmin().getNotifListenerAdminMXBean();
    }

    @Override
    @Hidden
    public NotifListenerMBean getMXBean() {
        return this.getNotifListenerMXBean();
    }

    @Override
    @Hidden
    public String getLifeCycleName() {
        // Lifecycle name, folder name and name are the same string.
        return this.getFolderName();
    }

    @Override
    @Hidden
    public String getFolderName() {
        return this.getName();
    }

    @Override
    @Hidden
    public String getFolderDesc() {
        return "";
    }

    @Override
    @Hidden
    public MBean getMBean() throws StatementException {
        // Looks up, in the system, the MBean registered under this object's MXBean object name.
        return this.getNotifListenerMBean();
    }

    @Hidden
    public void updateNotificationValues(final NotifListener newVals) throws StatementException {
        // The new text is copied before parsing because parseFilterLambda reads filterlambdatext;
        // the parsed expression then matches the new text.
        this.filterlambdatext = newVals.getFilterLambdaText();

        this.updateLambdaValues(newVals);

        // With no group context the parse is skipped and the previous parsed filter remains.
        this.parseFilterLambda(this.getGroupSessionContext());
    }

    @Override
    @Hidden
    public long getObjectId() {
        return this.listener_id;
    }

    @Hidden
    public void setNotificationListener(final NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    @Hidden
    public NotificationListener getNotificationListener() {
        return this.notificationListener;
    }

    @Hidden
    public NotificationFilter getLambdaFilter() {
        return this.lambdaFilter;
    }

    @Hidden
    public void addMBeanListener(final JmxConnection jmxConnection,
                                 final MBeanListener mbeanListener) throws StatementException {
        final MBean mbean = mbeanListener.getListenerMBean();
        final ObjectName objectName = mbean.getObjectName();
        try {
            // Throws StatementException if the target MBean no longer exists; any other I/O
            // failure is wrapped.
            this.notificationListener = jmxConnection.addMBeanNotification(objectName,
                                                                           this,
                                                                           mbeanListener,
                                                                           mbean);
        }
        catch (InstanceNotFoundException e) {
            throw new StatementException("MBean %s not found.", objectName);
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    @Hidden
    public void addMBeanListener(final MBeanListener mbeanListener) throws StatementException {
        // Uses the connection that belongs to the watched MBean, so the listener attaches on that
        // MBean's server.
        this.addMBeanListener(mbeanListener.getListenerMBean().getJmxConnection(),
                              mbeanListener);
    }

    @Hidden
    public void removeMBeanListener(final MBeanListener mbeanListener) throws StatementException {
        final MBean mbean = mbeanListener.getListenerMBean();
        final ObjectName objectName = mbean.getObjectName();
        final JmxConnection jmxConnection = mbean.getJmxConnection();

        try {
            // Same removal call as clearMBeanListener, but each JMX failure is reported as a
            // StatementException naming the MBean.
            jmxConnection.removeMBeanListener(objectName,
                                              null,
                                              mbean,
                                              this,
                                              mbeanListener);
        }
        catch (InstanceNotFoundException e) {
            throw new StatementException("MBean %s not found.", objectName);
        }
        catch (ListenerNotFoundException e) {
            throw new StatementException("Listener for MBean %s not found.", objectName);
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    @Hidden
    public void clearMBeanListener(final MBeanListener mbeanListener) throws StatementException {
        final MBean mbean = mbeanListener.getListenerMBean();
        final ObjectName objectName = mbean.getObjectName();
        final JmxConnection jmxConnection = mbean.getJmxConnection();

        try {
            // Every Throwable is swallowed here, so a cleanup pass can go on even when the MBean
            // or listener is already gone.
            jmxConnection.removeMBeanListener(objectName,
                                              null,
                                              mbean,
                                              this,
                                              mbeanListener);
        }
        catch (Throwable e) {
            // Ignore error when clearing
        }
    }

    @Hidden
    public AtomicReference<UpdateListener<NotifListener>> getUpdateListener() {
        return this.updateListener;
    }

    @Hidden
    public boolean isNotificationActive(final javax.management.Notification notification) {
        // A paused listener drops every notification whatever the filter says; otherwise a missing
        // filter lets all notifications through.
        return !this.isPaused() &&
               ((this.getLambdaFilter() == null) ||
                (this.getLambdaFilter().isNotificationEnabled(notification)));
    }

    @Override
    @Hidden
    public void fireNotificationUpdate(final String attribName) {
        // Changes made before the object is ready for updates reach no callback.
        if (!this.isReadyForUpdate())
            return;

        if (this.getUpdateListener().get() != null) {
            this.getUpdateListener()
                .get()
                .onUpdateEvent(this);
        }
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return val.toString();
    }

    @Hidden
    public void parseFilterLambda(final DsjiSessionContext sessionContext) throws StatementException {
        // A null context leaves filterLambdaExpr unchanged.
        if (sessionContext != null) {
            final DsjiGrammar grammar = sessionContext.getDsjiGrammar();
            this.filterLambdaExpr = grammar.evaluateLambda(sessionContext.getEvaluationContext(),
                                                           this.getFilterLambdaText());
        }
    }

    public MBean getNotifListenerMBean() throws StatementException {
        return this.getSystem().getMBean(this.getNotifListenerMXBean().getMBeanObjectName());
    }

    private String getFilterLambdaText() {
        return this.filterlambdatext;
    }

    public LambdaExpr getFilter() {
        return this.filterLambdaExpr;
    }

    private MBeanListener getMBeanListener(final MBean mbean) {
        // Linear scan over the child listeners; a match needs both the same object name and the
        // same server id, so one object name on two servers gives two distinct listeners.
        final List<MBeanListener> mbeanListeners = this.getChildren(MBeanListener.class);
        for (final MBeanListener mbeanListener : mbeanListeners) {
            if (mbeanListener.getListenerMBean().getObjectName().equals(mbean.getObjectName()) &&
                mbeanListener.getServerRef() == mbean.getServerId()) {
                return mbeanListener;
            }
        }

        return null;
    }

    public void addMBeans(final MBean... mbeans) throws StatementException {
        // The array must not be null, but null entries inside it are skipped.
        Utils.checkNotNull(mbeans, "MBeans");
        for (final MBean mbean : mbeans) {
            if (mbean != null)
                this.addMBean(mbean);
        }
    }

    public void addMBean(final MBean mbean) throws StatementException {
        Utils.checkNotNull(mbean, "MBean");
        // A negative server object id marks a dynamic MBean server, which is rejected here.
        if (mbean.getMBeanServer().getObjectId() < 0)
            throw new StatementException("Cannot add MBean Listener to dynamic MBeanServer %s.",
                                         Utils.quote(mbean.getMBeanServer().getName()));

        // Adding the same MBean twice fails rather than creating a second listener.
        if (this.getMBeanListener(mbean) != null)
            throw new StatementException("Listener for MBean %s already present.",
                                         Utils.quote(mbean.getCanonicalName()));

        final MBeanListener mbeanListener = new MBeanListener(this, mbean);
        this.addMBeanListener(mbeanListener);
    }

    public void removeAllMBeans() {
        final List<MBeanListener> mbeanListeners = this.getChildren(MBeanListener.class);
        for (final MBeanListener mbeanListener : mbeanListeners) {
            // Each child is removed through its own delete event rather than by a direct JMX call
            // here.
            mbeanListener.fireDeleteEvent();
        }
    }

    public void removeMBean(final MBean mbean) throws StatementException {
        Utils.checkNotNull(mbean, "MBean");
        final MBeanListener mbeanListener = this.getMBeanListener(mbean);

        // Fails when no child listener matches both the object name and the server id of the
        // MBean.
        if (mbeanListener == null)
            throw new StatementException("Listener for MBean %s not found.",
                                         Utils.quote(mbean.getCanonicalName()));

        mbeanListener.fireDeleteEvent();
    }

    public MBean[] getMBeans() {
        // Builds the array in the order getChildren returns the listeners, one entry per attached
        // MBean; with none attached it is empty.
        final List<MBean> mbeanList = Lists.newArrayList();
        final List<MBeanListener> mbeanListeners = this.getChildren(MBeanListener.class);
        for (final MBeanListener mbeanListener : mbeanListeners) {
            mbeanList.add(mbeanListener.getListenerMBean());
        }

        return mbeanList.toArray(new MBean[mbeanList.size()]);
    }

    public int getMBeanCount() {
        return this
                .getChildren(MBeanListener.class)
                .size();
    }

    public void setAction(final LambdaExpr lambda) throws StatementException {
        this.setLambda(lambda);
    }

    public void setFilter(final LambdaExpr filterLambda) throws StatementException {
        // The filter is stored as text indented from column 0; a null filter stores null text,
        // which means no filter.
        final String newText = (filterLambda != null) ? filterLambda.toIndentedString(0) : null;
        // Previous text is captured before the update so the change event can report the old and
        // the new value.
        final String orig = filterlambdatext;

        this.update(FILTER_LAMBDA_TEXT,
                    newText,
                    new UpdateAction() {
                        @Override
                        public void update() {
                            // Expression and text are set together so the parsed filter and the
                            // persisted text agree.
                            NotifListener.this.filterLambdaExpr = filterLambda;
                            NotifListener.this.filterlambdatext = newText;
                            NotifListener.this.fireNotificationUpdate(FILTER_LAMBDA_TEXT);
                        }

                        @Override
                        public void notification() {
                            // The change is announced on both the admin MXBean and this listener's
                            // MXBean.
                            NotifListener.this.fireAttributeChange(NotifListener.class,
                                                                   FILTER_LAMBDA_TEXT,
                                                                   orig,
                                                                   newText,
                                                                   NotifListener.this.getAdminMXBean(),
                                                                   NotifListener.this.getMXBean());
                        }
                    });
    }

    @Override
    public String toString() {
        // Example: an unpaused listener named n with no filter text gives "NotifListener n with
        // action … with no filter is running", with the name and texts quoted by Utils.quote.
        return String.format("%s %s with action %s %s is %s",
                             this.getClass().getSimpleName(),
                             Utils.quote(this.getName()),
                             Utils.quote(this.getActionLambdaText()),
                             !Strings.isNullOrEmpty(this.getFilterLambdaText())
                             ? "with filter " + Utils.quote(this.getFilterLambdaText())
                             : "with no filter",
                             this.isPaused() ? "paused" : "running");
    }
}
