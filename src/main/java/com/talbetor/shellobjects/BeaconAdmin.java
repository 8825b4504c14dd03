/*
 * Manages one user group's beacons, which are read from the name map of the group admin base, and
 * exposes a management bean for them. New beacons are built with this admin's session context and
 * user group, looked up or tested by non-empty name, and removed by firing a delete event on the
 * beacon. initFromDbms loads the group's beacons, then each beacon's subscribers, through one
 * read-only session, initialising each object against its parent.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.beacons.BeaconAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

@IncludeInDocs
public class BeaconAdmin
    extends GroupShellAdmin<Beacon> {
  private static final   Logger           logger             = Logger.getLogger(BeaconAdmin.class);
  private final          BeaconAdminMBean beaconAdminMXBean  = new BeaconAdminMBean(this);

  @Hidden
  public BeaconAdmin(final GroupSessionContext groupSessionContext) {
    super(groupSessionContext);
  }

  @Hidden
  public BeaconAdminMBean getBeaconAdminMXBean() {
    return beaconAdminMXBean;
  }

  public MBean getBeaconAdminMBean() throws StatementException {
    // The bean is found in the system registry under the object name of the bean this admin
    // created at construction.
    return getSystem().getMBean(getBeaconAdminMXBean().getMBeanObjectName());
  }

  public Beacon newBeacon(final String name, final String password)
      throws StatementException {
    return newBeacon(name, false, password);
  }

  public Beacon newBeacon(final String name,
                          final boolean deleteExisting,
                          final String password)
      throws StatementException {

    // An existing beacon of the same name is deleted only when asked; otherwise a new beacon is
    // constructed whatever the name clash.
    if (deleteExisting && hasBeacon(name))
      deleteBeacon(name);
    return new Beacon(getGroupSessionContext(), getUserGroup(), name, password);
  }

  public Beacon newBeacon(final String name,
                          final String password,
                          final String status,
                          final Mode mode)
      throws StatementException {
    // Status and mode are set on the new beacon only after construction.
    final Beacon beacon = new Beacon(getGroupSessionContext(), getUserGroup(), name, password);
    beacon.setStatus(status);
    beacon.setMode(mode);
    return beacon;
  }

  public Beacon[] getBeacons() {
    final Collection<Beacon> beaconList = getNameMapValues();
    // The array is sized to the map's values, so callers get an array rather than the live
    // collection.
    return beaconList.toArray(new Beacon[beaconList.size()]);
  }

  public Beacon getBeacon(final String name) throws StatementException {
    Utils.checkNotNullOrEmpty(name, "Beacon name");
    return getFromNameMap(name);
  }

  public boolean hasBeacon(final String name) throws StatementException {
    Utils.checkNotNullOrEmpty(name, "Beacon name");
    return containsName(name);
  }

  public void deleteBeacon(final String name) throws StatementException {
    // The name goes through getBeacon, so the same non-empty check applies.
    deleteBeacon(getBeacon(name));
  }

  public void deleteBeacon(final Beacon beacon) {
    Utils.checkNotNull(beacon, "Beacon");
    beacon.fireDeleteEvent();
  }

  @Hidden
  public void wallSubscribers(final String text) {
    // For example, "restart" becomes "restart -- " plus the current date, and that one string goes
    // to every beacon.
    final String msg = String.format("%s -- %s", text, new Date());
    for (final Beacon beacon : getNameMapValues())
      beacon.sendMessage(msg);
  }

  @Hidden
  public void initFromDbms() {
    Session session = null;
    try {
      // Both queries share this session, and the finally block closes it even if a query fails.
      session = SessionPoolProvider.getDefault().getReadOnlySession();

      final List<Beacon> beaconList =
          session.newObjectQuery(Beacon.class, true)
                 .execute("select * from beacons where usergroup_ref = ?",
                          new WhereArg(getUserGroupId()));

      for (final Beacon beacon : beaconList) {

        try {
          // If one beacon fails to initialise, the error is logged and the loop goes on, so that
          // beacon's subscribers are still loaded against it.
          beacon.init(getUserGroup(), false);
          logger.info(beacon + " retrieved.");
        }
        catch (StatementException e) {
          logger.error(getRetrieveError(beacon, e), e);
        }

        final List<Subscriber> subscriberList =
            session.newObjectQuery(Subscriber.class, true)
                   .execute("select * from subscribers where beacon_ref = ?",
                            new WhereArg(beacon.getObjectId()));

        for (final Subscriber subscriber : subscriberList) {

          try {
            subscriber.init(beacon, false);
            logger.info(subscriber + " retrieved.");
          }
          catch (StatementException e) {
            logger.error(getRetrieveError(subscriber, e), e);
          }
        }
      }

    }
    catch (SQLException e) {
      // An SQL error stops the whole load, and only its message is logged.
      logger.error("Error retrieving beacons - " + e.getMessage());
    }
    finally {
      Session.close(session);
    }

  }
}
