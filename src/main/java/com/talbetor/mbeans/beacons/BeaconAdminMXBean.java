/*
 * Declares what the JMX server publishes for BeaconAdminMBean: the beacon count, records and text,
 * the notification descriptions, and create, check and delete operations that report failure as
 * OperationsException. Two overloads of newBeacon let the caller either give the status and mode
 * or leave them out.
 */
package com.talbetor.mbeans.beacons;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface BeaconAdminMXBean {

    int getBeaconCount();

    BeaconAdminMBean.Data[] getBeacons();

    String[] getBeaconsAsText();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();

    String newBeacon(final String name, final String password) throws OperationsException;

    String newBeacon(final String name,
                     final String password,
                     final String status,
                     final String mode) throws OperationsException;

    boolean hasBeacon(final String name) throws OperationsException;

    String deleteBeacon(final String name) throws OperationsException;

}
