/*
 * Declares what the JMX server publishes for BeaconMBean: read-only beacon facts, status and mode
 * setters, message sending, subscriber operations, update and delete. Operations that can fail
 * report this as OperationsException.
 */
package com.talbetor.mbeans.beacons;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface BeaconMXBean {

    String getName();

    String asJson();

    String getXmppName();

    String getStatus();

    String getMode();

    String getHost();

    boolean isConnected();

    void setStatus(final String status) throws OperationsException;

    void setMode(final String mode) throws OperationsException;

    void sendMessage(final String message);

    String addSubscriber(final String jid,
                         final String fullName) throws OperationsException;

    String setSubscriberName(final String jid,
                             final String fullName) throws OperationsException;

    /**
     * Takes jids as varargs, which a JMX client passes as a string array.
     */
    String deleteSubscriber(final String... jids)
            throws OperationsException;

    String getDescription();

    /**
     * ParamDesc gives the confirmation parameter a display name and a prompt to type "yes".
     */
    @ReturnToParentParent
    String deleteBeacon(@ParamDesc(value = "confirmation", description = "Type \"yes\" to confirm action.") final String confirmation)
            throws OperationsException;

    /**
     * The mode is given as text and parsed by Mode.getMode in the implementation.
     */
    String updateBeacon(final String password, final String status, final String mode) throws OperationsException;

    int getSubscriberCount();

    BeaconMBean.Data[] getSubscribers();

    String[] getSubscribersAsText();
}
