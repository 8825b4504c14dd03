/*
 * Persists a user group's XMPP beacon as a row in the "beacons" table and keeps that row, a
 * matching XMPP account and a live XMPP connection in step. The public constructor validates the
 * name and password, checks that the name is unique within the group, then calls init. init
 * registers the MBean and fires the constructor-complete event, and the registered listener does
 * the real work: it creates the account and inserts the row on first construction, connects,
 * publishes presence, and links the beacon into its group and admin maps. The delete listener
 * undoes these steps. Status, mode and password setters require a connection and go through update
 * with an UpdateAction whose update step changes fields and resends presence and whose
 * notification step fires attribute changes.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Iterables;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.beacons.BeaconAdminMBean;
import com.talbetor.mbeans.beacons.BeaconMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.talbetor.util.HasNameForGroup;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiConfig;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.polydsl.xmpp.XmppResponse;
import com.melrotia.polydsl.xmpp.XmppUtils;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Persisted entity that also acts as a folder source, a group-named object and a report output.
 */
@Entity
@Table(name = "beacons")
@IncludeInDocs
public class Beacon
    extends GroupShellObject<Beacon>
    implements FolderSource, HasNameForGroup, ReportOutput {
  private static final    long               serialVersionUID = 5093749843816073717L;
  private static final    Logger             logger           = Logger.getLogger(Beacon.class);
  /**
   * Attribute keys used both as UpdateArg column names and as attribute names in change
   * notifications.
   */
  private static final    String             STATUS           = "status";
  private static final    String             MODE             = "mode";
  private static final    String             PASSWORD         = "password";
  /**
   * Bound to this instance at construction and added to the system MBean server in init.
   */
  private final transient BeaconMBean        beaconMXBean     = new BeaconMBean(this);
  /**
   * Transient, so it is never persisted; it stays null until connect and is reset to null by
   * disconnect.
   */
  private transient       XmppConnection     xmppConnection   = null;
  @Id
  @SequenceGenerator(name = "beacons_seq", sequenceName = "beacons_beacon_id_seq")
  @GeneratedValue(generator = "beacons_seq",
                  strategy = GenerationType.SEQUENCE)
  private                 long               beacon_id        = -1;
  private                 Timestamp          created          = new Timestamp(System.currentTimeMillis());
  /**
   * Set from the owning group in the public constructor; it stays -1 on the no-argument path until
   * filled in by other means.
   */
  private                 long               usergroup_ref    = -1;
  private                 String             name             = "";
  private                 String             password         = "";
  private                 String             status           = "";
  /**
   * Holds a Mode constant's name as text; every reader parses it back with Mode.getMode.
   */
  private                 String             mode             = "available";

  @Hidden
  public Beacon() {
    // No session context is passed up; init later takes the context from the user group.
    super(null);
    // The listener is added before any init call, because init fires the constructor-complete
    // event that this listener handles.
    addListener(new ShellObjectListener<Beacon>() {
      @Override
      public void onConstructorComplete(boolean constructorCall, DsjiSessionContext sessionContext, Beacon beacon)
          throws StatementException {
        // Only a fresh construction creates the XMPP account and inserts the row. A call with
        // constructorCall false reuses an existing account and row, and skips the creation
        // notification.
        if (constructorCall) {
          try {
            final XmppConnection conn = ServerBridgeConnection.getSingleton().getAdminXmppConnection();
            conn.createAccount(beacon.getJid(), "Beacon", beacon.getJid(), beacon.getPassword());
          }
          catch (XMPPException e) {
            // Account creation fails before the insert, so a failed account leaves no database row
            // behind.
            throw new StatementException("Unable to create XMPP account [%s]", e.getMessage());
          }

          DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, beacon);
        }

        // connect throws if the beacon is already connected, so this event must fire only once per
        // instance.
        beacon.connect();

        // Reapplies the stored status and mode after connecting. Both setters call
        // validateConnection, so they must run after connect, and each one sends a presence
        // packet.
        if (beacon.getStatus() != null)
          beacon.setStatus(beacon.getStatus());
        beacon.setMode(Mode.getMode(beacon.mode));
        beacon.getUserGroup().addChild(beacon);
        beacon.getAdmin().addToNameMap(beacon);
        beacon.getAdmin().addToObjectIdMap(beacon);

        // Code 0 marks creation here; the delete path uses 1.
        if (constructorCall)
          beacon.fireNotification(Notifications.Beacon, 0, beacon, getAdminMXBean(), getMXBean());

        beacon.registerMBeans();
      }

      @Override
      public void onDelete(DsjiSessionContext sessionContext, Beacon beacon) throws StatementException {
        // The account is deleted through the beacon's own connection, so an offline beacon is
        // connected first.
        try {
          if (!beacon.isConnected())
            beacon.connect();
          final XmppConnection conn = beacon.getXmppConnection();
          conn.deleteAccount().disconnect();
        }
        catch (XMPPException e) {
          throw new StatementException("Unable to delete Beacon %s [%s]", beacon, e.getMessage());
        }

        // The notification fires after the XMPP account is gone but before the beacon leaves its
        // group, the admin maps and the database.
        beacon.fireNotification(Notifications.Beacon, 1, beacon, getAdminMXBean(), getMXBean());

        beacon.getUserGroup().removeChild(beacon);
        beacon.getAdmin().removeFromNameMap(beacon);
        beacon.getAdmin().removeFromObjectIdMap(beacon);
        DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, beacon);
        // MBeans are unregistered last, after the row has been deleted.
        beacon.unregisterMBeans();
      }
    });
  }

  /**
   * Builds and persists a new beacon in one step; the constructor returns only after the account
   * exists and the beacon is connected.
   */
  @Hidden
  public Beacon(final DsjiSessionContext userContext, final UserGroup userGroup, final String name,
                final String password) throws StatementException {
    super(userContext);
    // Same lifecycle listener as in the no-argument constructor, registered before init fires its
    // event.
    addListener(new ShellObjectListener<Beacon>() {
      @Override
      public void onConstructorComplete(boolean constructorCall, DsjiSessionContext sessionContext, Beacon beacon)
          throws StatementException {
        if (constructorCall) {
          try {
            final XmppConnection conn = ServerBridgeConnection.getSingleton().getAdminXmppConnection();
            conn.createAccount(beacon.getJid(), "Beacon", beacon.getJid(), beacon.getPassword());
          }
          catch (XMPPException e) {
            throw new StatementException("Unable to create XMPP account [%s]", e.getMessage());
          }

          DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, beacon);
        }

        beacon.connect();

        if (beacon.getStatus() != null)
          beacon.setStatus(beacon.getStatus());
        beacon.setMode(Mode.getMode(beacon.mode));
        beacon.getUserGroup().addChild(beacon);
        beacon.getAdmin().addToNameMap(beacon);
        beacon.getAdmin().addToObjectIdMap(beacon);

        if (constructorCall)
          beacon.fireNotification(Notifications.Beacon, 0, beacon, getAdminMXBean(), getMXBean());

        beacon.registerMBeans();
      }

      @Override
      public void onDelete(DsjiSessionContext sessionContext, Beacon beacon) throws StatementException {
        try {
          if (!beacon.isConnected())
            beacon.connect();
          final XmppConnection conn = beacon.getXmppConnection();
          conn.deleteAccount().disconnect();
        }
        catch (XMPPException e) {
          throw new StatementException("Unable to delete Beacon %s [%s]", beacon, e.getMessage());
        }

        beacon.fireNotification(Notifications.Beacon, 1, beacon, getAdminMXBean(), getMXBean());

        beacon.getUserGroup().removeChild(beacon);
        beacon.getAdmin().removeFromNameMap(beacon);
        beacon.getAdmin().removeFromObjectIdMap(beacon);
        DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, beacon);
        beacon.unregisterMBeans();
      }
    });
    // Name and password are checked before the group id is read, and the group id is set before
    // the uniqueness check, which needs it.
    Utils.checkNotNullOrEmpty(name, "Beacon name");
    Utils.checkNotNullOrEmpty(password, "Beacon password");
    this.usergroup_ref = userGroup.getUserGroupId();
    this.name = name;
    this.password = password;

    // Runs before init, so a duplicate name is rejected before any XMPP account or row is created.
    TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);

    init(userGroup, true);
  }

  @Hidden
  public void init(final UserGroup userGroup, boolean constructorCall) throws StatementException {
    setGroupSessionContext(userGroup.getGroupSessionContext());
    addMBean(getSystemMBeanServer(), getBeaconMXBean());
    fireConstructorCompleteEvent(constructorCall);
  }

  @Override
  @Hidden
  public long getObjectId() {
    return beacon_id;
  }

  @Hidden
  public long getBeaconId() {
    return getObjectId();
  }

  @Override
  @Hidden
  public long getUserGroupId() {
    return usergroup_ref;
  }

  public String getJid() {
    // Combines the group domain and the beacon name, for example domain "ops" and name "alarm"
    // give "ops.alarm". The result is used as both the account name and the login.
    return getUserGroup().getDomainName() + "." + getName();
  }

  @Override
  @JsonProperty
  public String getName() {
    return name;
  }

  @Hidden
  public Timestamp getCreated() {
    return created;
  }

  @JsonProperty
  public String getCreatedDate() {
    // Formats the creation timestamp for the JSON output.
    return TalbeTorConfig.LambdaDateFormatter.format(getCreated());
  }

  @Hidden
  public String getPassword() {
    return password;
  }

  @Hidden
  public XmppConnection getXmppConnection() {
    return xmppConnection;
  }

  @Hidden
  public BeaconMBean getBeaconMXBean() {
    return beaconMXBean;
  }

  @Override
  @Hidden
  public String getLifeCycleName() {
    // Lifecycle name, folder name and beacon name are all the same value.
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
    return getBeaconMBean();
  }

  public MBean getBeaconMBean() throws StatementException {
    // Looks up the registered MBean by the object name held in this beacon's MXBean.
    return getSystem().getMBean(getBeaconMXBean().getMBeanObjectName());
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
    return getBeaconMXBean();
  }

  @Hidden
  public void validateConnection() throws StatementException {
    // Guard used by every state-changing method that talks to the server.
    if (!isConnected())
      throw new StatementException(this + " not connected.");
  }

  public boolean isConnected() {
    // False both before the first connect and after disconnect, because the field is null then.
    return (getXmppConnection() != null && getXmppConnection().isConnected());
  }

  public int getSubscriberCount() {
    // Counts the Subscriber children of this group object.
    return getChildren(Subscriber.class).size();
  }

  public Subscriber[] getSubscribers() {
    final List<Subscriber> subscribers = getChildren(Subscriber.class);
    return Iterables.toArray(subscribers, Subscriber.class);
  }

  public Subscriber getSubscriber(final String jid) {
    Utils.checkNotNullOrEmpty(jid, "JID");
    // Children are looked up by lower-cased JID, so "Bob@host" and "bob@host" find the same
    // subscriber.
    return (Subscriber)getChild(Subscriber.class, jid.toLowerCase());
  }

  public boolean hasSubscriber(final String jid) {
    Utils.checkNotNullOrEmpty(jid, "JID");
    return hasChild(Subscriber.class, jid.toLowerCase());
  }

  @Hidden
  public String asJson() {
    return JsonSupport.asJson(this);
  }

  /**
   * Rejects a duplicate JID before checking the connection, so a duplicate is reported even when
   * the beacon is offline.
   */
  public Subscriber addSubscriber(final String jid, String fullname)
      throws StatementException {
    Utils.checkNotNullOrEmpty(jid, "JID");

    if (hasSubscriber(jid))
      throw new StatementException("Subscriber %s already present.", jid);

    validateConnection();

    return new Subscriber(this, jid, fullname);
  }

  public void deleteSubscribers() throws StatementException {
    // Each subscriber goes through deleteSubscriber, which fires its delete event.
    final List<Subscriber> subscribers = getChildren(Subscriber.class);

    for (final Subscriber subscriber : subscribers)
      deleteSubscriber(subscriber);
  }

  public void setSubscriberName(final String jid, final String name)
      throws StatementException {
    Utils.checkNotNullOrEmpty(jid, "JID");
    Utils.checkNotNullOrEmpty(name, "Name");
    final Subscriber subscriber = getSubscriber(jid);
    // Raises an error for an unknown JID instead of ignoring it.
    if (subscriber == null)
      throw new StatementException("Subscriber %s not present.", jid);
    setSubscriberName(subscriber, name);
  }

  public void setSubscriberName(final Subscriber subscriber, final String name)
      throws StatementException {
    Utils.checkNotNull(subscriber, "Subscriber");
    Utils.checkNotNullOrEmpty(name, "Name");
    subscriber.setFullName(name);
  }

  /**
   * Processes the JIDs in order and stops at the first unknown one; any earlier JIDs in the list
   * have already been deleted.
   */
  public void deleteSubscriber(final String... jids) throws StatementException {
    for (String jid : jids) {
      Utils.checkNotNullOrEmpty(jid, "JID");
      final Subscriber subscriber = getSubscriber(jid);
      if (subscriber == null)
        throw new StatementException("Subscriber %s not present.", jid);
      deleteSubscriber(subscriber);
    }
  }

  public void deleteSubscriber(final Subscriber... subscribers) {

    for (final Subscriber subscriber : subscribers) {
      Utils.checkNotNull(subscriber, "Subscriber");
      // Removal is left to the subscriber's own delete listener.
      subscriber.fireDeleteEvent();
    }
  }

  /**
   * Sends the message only to roster entries that are also subscribers. Each roster user has its
   * resource stripped first, so "bob@host/phone" matches subscriber "bob@host".
   */
  public void sendMessage(final String msg) {
    for (final RosterEntry entry : getXmppConnection().getEntries()) {
      final String jid = XmppUtils.getJidWithoutResource(entry.getUser());
      if (hasSubscriber(jid))
        getXmppConnection().sendMessage(jid, entry, msg);
    }
  }

  @JsonProperty
  public String getStatus() {
    return status;
  }

  @JsonProperty
  @Hidden
  public String getModeText() {
    // Human-readable form of the stored mode name.
    return Mode.getMode(mode).toString();
  }

  public Mode getMode() {
    return Mode.getMode(mode);
  }

  /**
   * Writes status and mode in a single update, then fires one attribute-change notification for
   * each.
   */
  public void setStatus(final String newStatus, final Mode newMode)
      throws StatementException {
    Utils.checkNotNull(newStatus, "Status");
    Utils.checkNotNull(newMode, "Mode");

    validateConnection();

    // The old values are captured before update runs, so the notifications can report them.
    final String origStatus = status;
    final String origMode = mode;

    update(new UpdateAction() {
      @Override
      public void update() {
        status = newStatus;
        mode = newMode.name();
        displayPresence();
      }

      @Override
      public void notification() {
        fireAttributeChange(Beacon.class, STATUS, origStatus, newStatus, getAdminMXBean(), getMXBean());
        fireAttributeChange(Beacon.class, MODE, origMode, newMode.name(), getAdminMXBean(), getMXBean());
      }
    }, new UpdateArg(STATUS, newStatus), new UpdateArg(MODE, newMode.name()));
  }

  /**
   * Changes only the status; the mode already stored is resent in the presence packet.
   */
  public void setStatus(final String newStatus) throws StatementException {
    Utils.checkNotNull(newStatus, "Status");

    validateConnection();

    final String origStatus = status;
    update(STATUS, newStatus, new UpdateAction() {
      @Override
      public void update() {
        status = newStatus;
        displayPresence();
      }

      @Override
      public void notification() {
        fireAttributeChange(Beacon.class, STATUS, origStatus, newStatus, getAdminMXBean(), getMXBean());
      }
    });
  }

  public void setMode(final Mode newMode) throws StatementException {
    Utils.checkNotNull(newMode, "Mode");

    validateConnection();

    final String origMode = mode;
    // The Mode object itself is handed to update as the value.
    update(MODE, newMode, new UpdateAction() {
      @Override
      public void update() {
        mode = newMode.name();
        displayPresence();
      }

      @Override
      public void notification() {
        fireAttributeChange(Beacon.class, MODE, origMode, newMode.name(), getAdminMXBean(), getMXBean());
      }
    });
  }

  private void displayPresence() {
    // Always sent as type available; how busy or away the beacon is comes only from the presence
    // mode.
    final Presence p = new Presence(Presence.Type.available);
    p.setStatus(getStatus());
    p.setMode(Mode.getMode(mode).getPresenceMode());
    getXmppConnection().sendPacket(p);
  }


  /**
   * Changes the password on the XMPP server first; if that fails, the stored password is left
   * unchanged.
   */
  public void setPassword(final String newPassword) throws StatementException {
    Utils.checkNotNullOrEmpty(newPassword, "Password");

    validateConnection();

    try {
      getXmppConnection().changePassword(newPassword);

      final String origPassword = password;

      update(PASSWORD, newPassword, new UpdateAction() {
        @Override
        public void update() {
          password = newPassword;
        }

        @Override
        public void notification() {
          fireAttributeChange(Beacon.class, PASSWORD, origPassword, newPassword, getAdminMXBean(), getMXBean());
        }
      });
    }
    catch (XMPPException e) {
      throw new StatementException("Unable to change password for %s [%s]", this, e.getMessage());
    }
  }

  /**
   * Updates password, status and mode together. The server password is changed only when it
   * differs from the stored one, and the three fields are then written in one update.
   */
  public void updateBeacon(final String newPassword, final String newStatus, final Mode newMode)
      throws StatementException {
    Utils.checkNotNull(newPassword, "Password");
    Utils.checkNotNull(newStatus, "Status");
    Utils.checkNotNull(newMode, "Mode");

    validateConnection();

    // A server failure here aborts the method before any field is changed.
    if (!password.equals(newPassword)) {
      try {
        getXmppConnection().changePassword(newPassword);
      }
      catch (XMPPException e) {
        throw new StatementException("Unable to change password for %s [%s]", this, e.getMessage());
      }
    }

    final String origPassword = password;
    final String origStatus = status;
    final String origMode = mode;

    update(new UpdateAction() {
      @Override
      public void update() {
        password = newPassword;
        status = newStatus;
        mode = newMode.name();
        displayPresence();
      }

      @Override
      public void notification() {
        fireAttributeChange(Beacon.class, PASSWORD, origPassword, newPassword, getAdminMXBean(), getMXBean());
        fireAttributeChange(Beacon.class, STATUS, origStatus, newStatus, getAdminMXBean(), getMXBean());
        // The Mode object is passed to the notification here, while setStatus passes its name.
        fireAttributeChange(Beacon.class, MODE, origMode, newMode, getAdminMXBean(), getMXBean());
      }
    }, new UpdateArg(PASSWORD, newPassword), new UpdateArg(STATUS, newStatus), new UpdateArg(MODE, newMode));
  }

  /**
   * Opens a new connection using the beacon's own JID and password, accepts every roster
   * subscription request, and answers any chat with a fixed reply.
   */
  public void connect() throws StatementException {
    // A second connect is refused, so an existing connection is never overwritten.
    if (isConnected())
      throw new StatementException("%s already connected.", this);

    xmppConnection = XmppConnection.newConnection(DsjiConfig.getAdminXmppHost(),
                                                  getJid(), getPassword(), "");
    try {
      getXmppConnection().connect(Roster.SubscriptionMode.accept_all)
                         .addRosterChangeCallbacks()
                         .addCommandInterpreter(new XmppResponse() {
                           @Override
                           public void respondToChat(final XmppConnection conn, final Chat chat, final String text) {
                             logger.info("respond to " + text);

                             try {
                               // Incoming text is only logged; it is never interpreted.
                               chat.sendMessage("Beacons not responding to input yet");
                             }
                             catch (XMPPException e) {
                               logger.error(e);
                             }
                           }
                         });

      logger.info(this + " connected.");
    }
    catch (XMPPException e) {
      // The field was already assigned before the connect attempt, and isConnected reports false
      // until the connection is actually up.
      throw new StatementException("Unable to connect %s [%s]", this, e.getMessage());
    }
  }

  public void disconnect() throws StatementException {
    // Fails if the beacon is not connected, so calling it twice raises an error.
    validateConnection();

    getXmppConnection().disconnect();
    // Clearing the field makes isConnected false and allows connect to be called again.
    xmppConnection = null;

    logger.info(this + " disconnected.");
  }

  @Override
  @Hidden
  public String getReportOutput(final Object val) {
    // Report values are rendered with toString.
    return val.toString();
  }

  @Override
  public String toString() {
    // For example, a beacon with JID "ops.alarm" and 2 subscribers renders with that quoted JID
    // and the count 2. It calls getUserGroup through getJid, so the group must be resolvable.
    return getClass().getSimpleName() + " "
           + Utils.quote(getJid()) + " with "
           + getSubscriberCount() + Utils.plural(" subscriber", getSubscriberCount()) + ".";
  }
}
