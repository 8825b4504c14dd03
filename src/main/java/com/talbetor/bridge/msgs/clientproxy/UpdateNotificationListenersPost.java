/*
 * Post from a client proxy that updates a set of notification listeners on the server.
 * executePostOnServer passes the listener ids, the pause flag and the creation time to the JMX
 * connection's updateNotificationListeners, along with that connection's notification context
 * manager. A StatementException thrown there is caught and logged by internalGetResponseOnServer
 * in the base class.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

@SuppressWarnings("unused")
public final class UpdateNotificationListenersPost
        extends RequestFromClientProxy
        implements GenericPost {
    private static final long serialVersionUID = -9054350035680463841L;

    /**
     * Captured at construction on the sending side and serialized with the post, so the server
     * receives the sender's timestamp rather than its own.
     */
    private final long timeStamp = System.currentTimeMillis();
    private final String[] notificationIds;
    private final boolean pause;

    public UpdateNotificationListenersPost(final String[] notificationIds, final boolean pause) {
        this.notificationIds = notificationIds;
        this.pause = pause;
    }

    @Override
    public void executePostOnServer(final ClientProxyConnector connector, final JmxConnection jmxConnection) throws
                                                                                                              StatementException {
        jmxConnection.updateNotificationListeners(jmxConnection.getNotificationContextManager(), this.notificationIds,
                                                  this.pause, this.timeStamp);
    }
}
