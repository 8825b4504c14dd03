/*
 * Declares the operations the JMX server publishes for RootOperationsMBean: a broadcast, a timed
 * shutdown, existence checks, and create and delete calls for users, groups and XMPP accounts. The
 * create and delete calls return a confirmation string and report failure with the standard
 * OperationsException, which any JMX client can read.
 */
package com.talbetor.mbeans.admin;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface RootOperationsMXBean {

    void wall(final String msg);

    boolean hasUser(final String userName);

    String newUser(final String userName,
                   final String password,
                   final String groupName,
                   final String jid,
                   final String email)
            throws OperationsException;

    String deleteUser(final String userName)
            throws OperationsException;

    boolean hasGroup(final String groupName);

    String newGroup(final String name,
                    final String domain)
            throws OperationsException;

    String deleteGroup(final String groupName)
            throws OperationsException;

    String newXmppAccount(final String jid,
                          final String firstName,
                          final String lastName,
                          final String password)
            throws OperationsException;

    String deleteXmppAccount(final String jid,
                             final String password)
            throws OperationsException;

    /**
     * The argument is a delay in seconds.
     */
    void shutdown(final int secs);

}
