/*
 * Publishes one Beacon over JMX: read-only facts such as name, host, XMPP name, status, mode and
 * connection state, setters for status and mode, message sending, subscriber management, update
 * and delete. Each getter reads from the wrapped beacon when called. Beacon failures of any
 * Throwable kind come back as an OperationsException carrying only the message. Mode text is
 * parsed by Mode.getMode, and a rejected value is answered with the legal mode list. Subscriber
 * listings map the beacon's Subscriber children through two shared static transformers.
 */
package com.talbetor.mbeans.beacons;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.Mode;
import com.talbetor.shellobjects.Subscriber;
import com.talbetor.util.MBeanUtils;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.management.OperationsException;

import org.codehaus.jackson.annotate.JsonProperty;

public class BeaconMBean
        extends GenericMBean
        implements BeaconMXBean {

    private static final ValueTransformer<Subscriber, Data>
            DataTransformer = ValueTransformer.newValueTransformer(new Function<Subscriber, Data>() {
        @Override
        public Data apply(final Subscriber subscriber) {
            return new Data(subscriber.getJID(), subscriber.getFullName());
        }
    });

    private static final ValueTransformer<Subscriber, String>
            TextTransformer = ValueTransformer.newValueTransformer(new Function<Subscriber, String>() {
        @Override
        public String apply(final Subscriber Subscriber) {
            return Subscriber.toString();
        }
    });

    /**
     * The beacon this bean stands for, fixed at construction; both the bean name and every value
     * come from it.
     */
    private final Beacon beacon;

    public BeaconMBean(final Beacon beacon) {
        this.beacon = beacon;
    }

    public Beacon getBeacon() {
        return this.beacon;
    }

    @Override
    protected String getMBeanType() {
        // Every beacon bean shares this type, so only the name from getMBeanName tells them apart.
        return "Beacons";
    }

    @Override
    public String getMBeanName() {
        // The bean name is the beacon's own name, so two beacons with the same name would give the
        // same bean name.
        return this.getName();
    }


    @Override
    public String getHost() {
        // The host is read from the beacon's XMPP connection, so that connection object must exist
        // when this is called.
        return this.getBeacon().getXmppConnection().getHostName();
    }

    @Override
    public String getName() {
        return this.getBeacon().getName();
    }

    @Override
    public String asJson() {
        return this.getBeacon().asJson();
    }

    @Override
    public String getXmppName() {
        return this.getBeacon().getJid();
    }

    @Override
    public String getStatus() {
        return this.getBeacon().getStatus();
    }

    @Override
    public String getMode() {
        return this.getBeacon().getMode().toString();
    }

    @Override
    public boolean isConnected() {
        return this.getBeacon().isConnected();
    }

    @Override
    public void setStatus(final String status) throws OperationsException {
        try {
            this.getBeacon().setStatus(status);
        } catch (Throwable e) {
            // Catching Throwable turns even errors into an OperationsException; only the message
            // is kept, and it may be null.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void setMode(final String mode) throws OperationsException {
        try {
            // If Mode.getMode rejects the text, setMode is not called and the first catch below
            // reports the legal values.
            this.getBeacon().setMode(Mode.getMode(mode));
        } catch (IllegalArgumentException e) {
            final String[] vals = Mode.getStringValues();
            final String legalVals = Lists.newArrayList(vals).toString();
            throw new OperationsException(String.format("Invalid mode value: %s %s", Utils.quote(mode), legalVals));
        } catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void sendMessage(final String message) {
        this.getBeacon().sendMessage(message);
    }

    @Override
    public String addSubscriber(final String jid,
                                final String fullName) throws OperationsException {
        try {
            this.getBeacon().addSubscriber(jid, fullName);
            return String.format("%s %s added.", Subscriber.class.getSimpleName(), Utils.quote(jid));
        } catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String setSubscriberName(final String jid,
                                    final String fullName) throws OperationsException {
        try {
            this.getBeacon().setSubscriberName(jid, fullName);
            return String.format("%s %s name updated.", Subscriber.class.getSimpleName(), Utils.quote(jid));
        } catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteSubscriber(final String... jids)
            throws OperationsException {
        try {
            this.getBeacon().deleteSubscriber(jids);
            // One jid gives a message that names it. Any other count, including zero, gives a
            // plural count: three jids give "3 Subscribers deleted.".
            if (jids.length == 1)
                return String.format("%s %s deleted.", Subscriber.class.getSimpleName(), Utils.quote(jids[0]));
            else
                return String.format("%d %ss deleted.", jids.length, Subscriber.class.getSimpleName());
        } catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String getDescription() {
        return this.getBeacon().toString();
    }

    @Override
    public String updateBeacon(final String password,
                               final String status,
                               final String mode)
            throws OperationsException {
        try {
            // As in setMode, the mode is parsed before updateBeacon runs, so a rejected mode text
            // changes neither the password nor the status.
            final Mode modeVal = Mode.getMode(mode);
            this.getBeacon().updateBeacon(password, status, modeVal);
            // The name is read from the beacon again, after the update, to build the confirmation.
            return String.format("%s %s updated.", Beacon.class.getSimpleName(), Utils.quote(this.getBeacon().getName()));
        } catch (IllegalArgumentException e) {
            final String[] vals = Mode.getStringValues();
            final String legalVals = Lists.newArrayList(vals).toString();
            throw new OperationsException(String.format("Invalid mode value: %s %s", Utils.quote(mode), legalVals));
        } catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteBeacon(final String confirmation) throws OperationsException {
        // The confirmation check comes before the removal; this method has no try block, so
        // failures from either step are not rewrapped.
        MBeanUtils.verifyDeletion(confirmation);
        // Deletion goes through the beacon's admin object and passes the beacon itself, not its
        // name.
        this.getBeacon().getAdmin().deleteBeacon(this.getBeacon());
        // The name is read after deletion, which works because this bean keeps its own reference
        // to the beacon.
        return String.format("%s %s deleted.", Beacon.class.getSimpleName(), Utils.quote(this.getBeacon().getName()));
    }

    @Override
    public int getSubscriberCount() {
        // Counts by fetching the full Subscriber child list.
        final List<Subscriber> subscribers = this.getBeacon().getChildren(Subscriber.class);
        return subscribers.size();
    }

    @Override
    public BeaconMBean.Data[] getSubscribers() {
        // Each listing call fetches the children again, so it reflects the subscribers at that
        // moment.
        final List<Subscriber> subscribers = this.getBeacon().getChildren(Subscriber.class);
        return DataTransformer.transform(subscribers, Data.class);
    }

    @Override
    public String[] getSubscribersAsText() {
        final List<Subscriber> subscribers = this.getBeacon().getChildren(Subscriber.class);
        return TextTransformer.transform(subscribers, String.class);
    }

    public static class Data {

        private final String jid;
        private final String fullName;

        @ConstructorProperties({"jid", "fullName"})
        public Data(final String jid, final String fullName) {
            this.jid = jid;
            this.fullName = fullName;
        }

        /**
         * JsonProperty marks the getters for Jackson, so the record serialises with jid and
         * fullName keys.
         */
        @JsonProperty
        public String getJid() {
            return this.jid;
        }

        @JsonProperty
        public String getFullName() {
            return this.fullName;
        }
    }

}
