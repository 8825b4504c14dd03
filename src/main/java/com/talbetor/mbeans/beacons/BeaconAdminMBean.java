/*
 * Publishes a BeaconAdmin over JMX so an operator can count, list, check, create and delete
 * beacons, and read the beacon notifications it describes. Listing maps the admin's name-map
 * values through shared static transformers, either into Data records or into toString text.
 * Create, check and delete forward to the BeaconAdmin kept in a field and turn a
 * StatementException into an OperationsException with the same message. The four-argument create
 * parses the mode text first and answers a rejected value with the list of legal modes.
 */
package com.talbetor.mbeans.beacons;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.BeaconAdmin;
import com.talbetor.shellobjects.Mode;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.MBeanNotificationInfo;
import javax.management.OperationsException;

public class BeaconAdminMBean
        extends AdminMBean
        implements BeaconAdminMXBean {


    private static final ValueTransformer<Beacon, Data>
            DataTransformer = ValueTransformer.newValueTransformer(new Function<Beacon, Data>() {
        @Override
        public Data apply(final Beacon beacon) {
            // The subscriber count is taken when the list is built and does not follow later
            // changes.
            return new Data(beacon.getName(),
                            beacon.getUserGroup().getName(),
                            beacon.getSubscriberCount());
        }
    });

    private static final ValueTransformer<Beacon, String>
            TextTransformer = ValueTransformer.newValueTransformer(new Function<Beacon, String>() {
        @Override
        public String apply(final Beacon Beacon) {
            return Beacon.toString();
        }
    });

    /**
     * Kept beside the reference given to the superclass, so the beacon operations can be called
     * without a cast.
     */
    private final BeaconAdmin beaconAdmin;

    public BeaconAdminMBean(final BeaconAdmin beaconAdmin) {
        super(beaconAdmin);
        this.beaconAdmin = beaconAdmin;
    }

    private BeaconAdmin getBeaconAdmin() {
        return this.beaconAdmin;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // The notification descriptions come from the Beacon entry of the shared Notifications
        // configuration.
        return Notifications.getMBeanNotificationInfo(Notifications.Beacon);
    }

    @Override
    public int getBeaconCount() {
        return this.getShellAdmin().getCount();
    }

    @Override
    public String newBeacon(final String name, final String password) throws OperationsException {
        try {
            // The two-argument form passes no status or mode, so their values are left to
            // BeaconAdmin.
            this.getBeaconAdmin().newBeacon(name, password);
            return String.format("%s %s created.", Beacon.class.getSimpleName(), Utils.quote(name));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String newBeacon(final String name,
                            final String password,
                            final String status,
                            final String mode) throws OperationsException {
        try {
            // If Mode.getMode rejects the text with an IllegalArgumentException, newBeacon is
            // never reached and no beacon is created.
            final Mode modeVal = Mode.getMode(mode);
            this.getBeaconAdmin().newBeacon(name, password, status, modeVal);
            return String.format("%s %s created.", Beacon.class.getSimpleName(), Utils.quote(name));
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException in the try block lands here. The message quotes the
            // given text and then appends the values from Mode.getStringValues as a bracketed,
            // comma-separated list.
            final String[] vals = Mode.getStringValues();
            final String legalVals = Lists.newArrayList(vals).toString();
            throw new OperationsException(String.format("Invalid mode value: %s %s", Utils.quote(mode), legalVals));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean hasBeacon(final String name) throws OperationsException {
        try {
            // The lookup itself can raise a StatementException, which is why this check declares
            // OperationsException.
            return this.getBeaconAdmin().hasBeacon(name);
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteBeacon(final String name) throws OperationsException {
        try {
            this.getBeaconAdmin().deleteBeacon(name);
            return String.format("%s %s deleted.", Beacon.class.getSimpleName(), Utils.quote(name));
        } catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public Data[] getBeacons() {
        // Each call reads the current name-map values, so the result reflects the beacons present
        // at that moment.
        return DataTransformer.transform(this.getShellAdmin().getNameMapValues(), Data.class);
    }

    @Override
    public String[] getBeaconsAsText() {
        return TextTransformer.transform(this.getShellAdmin().getNameMapValues(), String.class);
    }

    public static class Data {
        private final String name;
        private final String groupName;
        private final int subscriberCount;

        @ConstructorProperties({"name", "groupName", "subscriberCount"})
        public Data(final String name, final String groupName, final int subscriberCount) {
            this.name = name;
            this.groupName = groupName;
            this.subscriberCount = subscriberCount;
        }

        public String getName() {
            return this.name;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public int getSubscriberCount() {
            return this.subscriberCount;
        }
    }

}
