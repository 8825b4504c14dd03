/*
 * Represents one XMPP JID subscribed to a Beacon, stored in the subscribers table with an optional
 * full name. Both constructors register the same listener. When construction completes with
 * constructorCall true, the listener creates a roster entry on the beacon's XMPP connection and
 * then inserts the row. In every case it also adds the subscriber as a child of the beacon and to
 * the admin's object id map. On delete it checks that the beacon has the JID, validates the
 * connection, unlinks the subscriber, deletes the row and finally removes the roster entry. init
 * has to run first, because it sets the beacon that all of these steps use.
 */
package com.talbetor.shellobjects;

import com.talbetor.mbeans.beacons.BeaconAdminMBean;
import com.talbetor.mbeans.beacons.BeaconMBean;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.util.Utils;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.jivesoftware.smack.XMPPException;

@Entity
@Table(name = "subscribers")
@IncludeInDocs
public class Subscriber
        extends GroupShellObject<Subscriber> {
    private static final long serialVersionUID = -1688351339001590402L;
    private static final String FULL_NAME = "fullName";
    /**
     * Set only by init and not persisted, so every beacon-dependent getter needs init to have run.
     */
    private transient Beacon beacon = null;
    @Id
    @SequenceGenerator(name = "subscribers_seq",
                       sequenceName = "subscribers_subscriber_id_seq")
    @GeneratedValue(generator = "subscribers_seq",
                    strategy = GenerationType.SEQUENCE)
    private long subscriber_id = -1L;
    /**
     * Object id of the owning Beacon, taken from it in the full constructor.
     */
    private long beacon_ref = -1L;
    private String jid = null;
    /**
     * Never null after the full constructor, which stores a null argument as "".
     */
    private String fullName = null;

    @Hidden
    public Subscriber() {
        super(null);

        // @formatter:off
        addListener(new ShellObjectListener<Subscriber>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final Subscriber subscriber)
                    throws StatementException {

                // The roster entry is created before the insert, so an XMPPException aborts with a
                // StatementException and no row is written. The roster name is "User " followed by
                // the lower-cased JID.
                if (constructorCall) {
                    final String subscriberJid = subscriber.getJID();
                    try {
                        subscriber.getBeaconXmppConnection().createRosterEntry(subscriberJid,
                                                                               "User " + subscriber.getName(),
                                                                               null);
                    } catch (XMPPException e) {
                        throw new StatementException(e.getMessage());
                    }

                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, subscriber);
                }

                // Runs for reloads as well as fresh creation, so the beacon's children and the
                // admin's object id map are filled either way.
                subscriber.getBeacon().addChild(subscriber);
                subscriber.getAdmin().addToObjectIdMap(subscriber);
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final Subscriber subscriber)
                    throws StatementException {

                // Deletion fails with a StatementException, before anything changes, when the
                // beacon has no subscriber with this JID.
                if (!getBeacon().hasSubscriber(subscriber.getJID()))
                    throw new StatementException("Subscriber %s not present.",
                                                 subscriber.getJID());

                // The connection is checked before any unlinking or database delete.
                getBeacon().validateConnection();

                subscriber.getBeacon().removeChild(subscriber);
                subscriber.getAdmin().removeFromObjectIdMap(subscriber);

                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, subscriber);

                // The roster entry is removed last. If this call throws, the row and the in-memory
                // links are already gone.
                subscriber.getBeaconXmppConnection().removerRosterEntry(subscriber.getJID());
            }
        });
        // @formatter:on
    }

    @Hidden
    public Subscriber(final Beacon beacon,
                      final String jid,
                      final String fullName)
            throws StatementException {
        // The beacon is dereferenced here for its session context.
        super(beacon.getSessionContext());

        // @formatter:off
        addListener(new ShellObjectListener<Subscriber>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final Subscriber subscriber)
                    throws StatementException {

                if (constructorCall) {
                    final String subscriberJid = subscriber.getJID();
                    try {
                        subscriber.getBeaconXmppConnection().createRosterEntry(subscriberJid,
                                                                               "User " + subscriber.getName(),
                                                                               null);
                    } catch (XMPPException e) {
                        throw new StatementException(e.getMessage());
                    }

                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, subscriber);
                }

                subscriber.getBeacon().addChild(subscriber);
                subscriber.getAdmin().addToObjectIdMap(subscriber);
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final Subscriber subscriber)
                    throws StatementException {

                if (!getBeacon().hasSubscriber(subscriber.getJID()))
                    throw new StatementException("Subscriber %s not present.",
                                                 subscriber.getJID());

                getBeacon().validateConnection();

                subscriber.getBeacon().removeChild(subscriber);
                subscriber.getAdmin().removeFromObjectIdMap(subscriber);

                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, subscriber);

                subscriber.getBeaconXmppConnection().removerRosterEntry(subscriber.getJID());
            }
        });
        // @formatter:on

        Utils.checkNotNull(beacon, "Beacon");
        // The JID must be present; fullName may be null or empty.
        Utils.checkNotNullOrEmpty(jid, "JID");

        this.beacon_ref = beacon.getObjectId();
        this.jid = jid;
        this.fullName = fullName != null ? fullName : "";

        // Fires the creation listener, so the roster entry, the row and the beacon link are all
        // made during construction.
        init(beacon, true);
    }

    @Hidden
    public void init(final Beacon beacon,
                     final boolean constructorCall)
            throws StatementException {

        // The group context comes from the beacon's user group, not from the beacon's session
        // context that the constructor passes to super.
        setGroupSessionContext(beacon.getUserGroup().getGroupSessionContext());

        this.beacon = beacon;
        // beacon is assigned before the event because the listener reads it through getBeacon.
        fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    @Hidden
    public String getName() {
        // The name is the JID lower-cased, so JIDs that differ only in case give the same name.
        return getJID().toLowerCase();
    }

    @Override
    @Hidden
    public long getObjectId() {
        return this.subscriber_id;
    }

    private Beacon getBeacon() {
        return this.beacon;
    }

    public String getJID() {
        return this.jid;
    }


    public String getFullName() {
        return this.fullName;
    }

    private XmppConnection getBeaconXmppConnection() {
        return getBeacon().getXmppConnection();
    }

    @Override
    @Hidden
    public BeaconAdmin getAdmin() {
        return getBeaconAdmin();
    }

    @Override
    @Hidden
    public BeaconAdminMBean getAdminMXBean() {
        return getAdmin().getBeaconAdminMXBean();
    }

    @Override
    @Hidden
    public BeaconMBean getMXBean() {
        return getBeacon().getBeaconMXBean();
    }

    public void setFullName(final String newFullName)
            throws StatementException {

        // An empty name is rejected here, although the constructor accepts a null or empty one and
        // stores "".
        Utils.checkNotNullOrEmpty(newFullName, "Name");

        // Captured before the update so the notification can report the old value.
        final String orig = this.fullName;

        // @formatter:off
        update(FULL_NAME, newFullName, new UpdateAction() {
            @Override
            public void update() {
                Subscriber.this.fullName = newFullName;
            }

            @Override
            public void notification() {
                // Reached only when the object is ready for update, as ShellObject.update decides.
                // The event goes to both the beacon admin MBean and this beacon's MBean.
                fireAttributeChange(Subscriber.class,
                                    FULL_NAME,
                                    orig,
                                    newFullName,
                                    getAdminMXBean(), getMXBean());
            }
        });
        // @formatter:on
    }

    @Override
    public String toString() {
        return "Subscriber with JID " + getJID() + " - " + Utils.quote(getFullName());
    }
}
