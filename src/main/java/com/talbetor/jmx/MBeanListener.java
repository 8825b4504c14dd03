/*
 * Persists, in table mbeanlisteners, the link between one notification listener and one MBean, and
 * registers that link with the listener, the MBean's server and the admin's object-id map. The
 * two-argument constructor copies the MBean's canonical object name, the listener id and the
 * server id into the stored fields, then calls init. init sets the transient references and fires
 * the constructor-complete event, which the ShellObjectListener added in each constructor handles
 * by inserting the row when constructorCall is true and adding the object as a child. The
 * no-argument constructor leaves the references null, so init must run before that handler needs
 * them. On delete the handler unregisters everything, then deletes the row.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.common.NotificationContext;
import com.talbetor.mbeans.notifications.NotifListenerAdminMBean;
import com.talbetor.mbeans.notifications.NotifListenerMBean;
import com.talbetor.shellobjects.GroupShellObject;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "mbeanlisteners")
public class MBeanListener extends GroupShellObject<MBeanListener> {
    private static final long serialVersionUID = 7941196278028446346L;

    /**
     * Runtime references set by init. Because they are transient they are neither serialized nor
     * persisted, and they stay null on an instance until init runs.
     */
    private transient NotifListener notifListener = null;
    private transient MBean listenerMBean = null;

    /**
     * Set only through the setters below and never by init, so both may be null on a fully
     * initialised instance.
     */
    private transient NotificationContext notificationContext = null;
    private transient NotificationListener notificationListener = null;

    /**
     * Parsed form of the MBean's name, taken from the MBean in init; the persisted string form is
     * objectNameStr.
     */
    private transient ObjectName objectName = null;

    /**
     * Primary key drawn from the mbeanlisteners sequence; -1 marks an instance for which no value
     * has been assigned yet.
     */
    @Id
    @SequenceGenerator(name = "mbeanlisteners_seq", sequenceName = "mbeanlisteners_mbeanlistener_id_seq")
    @GeneratedValue(generator = "mbeanlisteners_seq", strategy = GenerationType.SEQUENCE)
    private long mbeanlistener_id = -1;

    /**
     * Canonical name of the MBean's ObjectName, stored so that the MBean can be named even when
     * listenerMBean is null (see toString).
     */
    @Column(name = "objectname")
    private String objectNameStr = null;

    /**
     * Object ids of the owning listener and of the MBean's server, copied in the two-argument
     * constructor; both stay -1 otherwise.
     */
    private long listener_ref = -1;
    private long server_ref = -1;

    /**
     * Passes a null session context to the superclass and registers the same lifecycle hooks as
     * the two-argument constructor, so an instance built this way behaves the same once init is
     * called.
     */
    public MBeanListener() {
        super(null);
        addListener(new ShellObjectListener<MBeanListener>() {
            @Override
            public void onConstructorComplete(boolean constructorCall, DsjiSessionContext sessionContext, MBeanListener mbeanListener) throws StatementException {
                // constructorCall separates a newly built link, which needs its row inserted, from
                // an init call with false, which only re-registers the object in memory.
                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, mbeanListener);

                // These three registrations dereference notifListener and listenerMBean, so init
                // must have assigned them before the event is fired.
                mbeanListener.getNotifListener().addChild(mbeanListener);
                mbeanListener.getListenerMBean().getMBeanServer().addChild(mbeanListener);
                mbeanListener.getAdmin().addToObjectIdMap(mbeanListener);
            }

            @Override
            public void onDelete(DsjiSessionContext sessionContext, MBeanListener mbeanListener) throws StatementException {
                // The listener drops this link first, then the child registrations and the id-map
                // entry are undone, and the row is deleted last.
                mbeanListener.getNotifListener().removeMBeanListener(mbeanListener);

                mbeanListener.getNotifListener().removeChild(mbeanListener);
                mbeanListener.getListenerMBean().getMBeanServer().removeChild(mbeanListener);
                mbeanListener.getAdmin().removeFromObjectIdMap(mbeanListener);

                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, mbeanListener);
            }
        });
    }

    public MBeanListener(NotifListener notifListener, MBean mbean) throws StatementException {
        super(notifListener.getSessionContext());
        addListener(new ShellObjectListener<MBeanListener>() {
            @Override
            public void onConstructorComplete(boolean constructorCall, DsjiSessionContext sessionContext, MBeanListener mbeanListener) throws StatementException {
                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, mbeanListener);

                mbeanListener.getNotifListener().addChild(mbeanListener);
                mbeanListener.getListenerMBean().getMBeanServer().addChild(mbeanListener);
                mbeanListener.getAdmin().addToObjectIdMap(mbeanListener);
            }

            @Override
            public void onDelete(DsjiSessionContext sessionContext, MBeanListener mbeanListener) throws StatementException {
                mbeanListener.getNotifListener().removeMBeanListener(mbeanListener);

                mbeanListener.getNotifListener().removeChild(mbeanListener);
                mbeanListener.getListenerMBean().getMBeanServer().removeChild(mbeanListener);
                mbeanListener.getAdmin().removeFromObjectIdMap(mbeanListener);

                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, mbeanListener);
            }
        });
        // The stored fields are filled before init because init fires the event whose handler
        // inserts the row, and that insert should already carry these values.
        objectNameStr = mbean.getObjectName()
                             .getCanonicalName();
        listener_ref = notifListener.getObjectId();
        server_ref = mbean.getMBeanServer()
                          .getObjectId();
        init(notifListener, mbean, true);
    }

    public void init(NotifListener notifListener, MBean mbean, boolean constructorCall) throws StatementException {
        // The group session context is inherited from the owning listener rather than passed in.
        setGroupSessionContext(notifListener.getGroupSessionContext());
        this.notifListener = notifListener;
        this.listenerMBean = mbean;
        // Reads through getListenerMBean, so it depends on the assignment on the line above.
        objectName = getListenerMBean().getObjectName();
        fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    public String getName() {
        // Combines the stored name and server id, so an MBean "d:type=T" on server 7 gives
        // "d:type=T|7". It works before init, because it uses only persisted fields.
        return String.format("%s|%d", getObjectNameStr(), getServerRef());
    }

    @Override
    public long getObjectId() {
        return mbeanlistener_id;
    }

    public long getListenerRef() {
        return listener_ref;
    }

    public long getServerRef() {
        return server_ref;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    public String getObjectNameStr() {
        return objectNameStr;
    }

    public NotifListener getNotifListener() {
        return notifListener;
    }

    public MBean getListenerMBean() {
        return listenerMBean;
    }

    public NotificationContext getNotificationContext() {
        return notificationContext;
    }

    public void setNotificationContext(NotificationContext notificationContext) {
        this.notificationContext = notificationContext;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    @Override
    public NotifListenerAdmin getAdmin() {
        // The admin is whatever the inherited getNotifListenerAdmin returns; the registration and
        // removal hooks use it for the object-id map.
        return getNotifListenerAdmin();
    }

    @Override
    public NotifListenerAdminMBean getAdminMXBean() {
        return getAdmin().getNotifListenerAdminMXBean();
    }

    @Override
    public NotifListenerMBean getMXBean() {
        // A link has no MX bean of its own and reports its owning listener's bean.
        return getNotifListener().getMXBean();
    }

    @Override
    public String toString() {
        // Without an attached MBean, for example before init, only the stored canonical name can
        // be shown.
        if (getListenerMBean() != null)
            return String.format("%s %s %s [%s]",
                                 getObjectName().toString(),
                                 getListenerMBean().getClassName(),
                                 getListenerMBean().getMBeanServer()
                                                   .getName(),
                                 getListenerMBean().getMBeanServer()
                                                   .getUrl());
        else
            return getObjectNameStr();
    }
}
