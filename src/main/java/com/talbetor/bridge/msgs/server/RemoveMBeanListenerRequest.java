/*
 * Removes a notification listener from an MBean; the client knows the listener by a numeric id.
 * getResponseOnClient looks the listener up in the JMX connection context and drops it from the
 * context's listener map. It then unregisters the listener's NotificationListener from the MBean
 * through the non-bridged connection.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;
import com.talbetor.shellobjects.NotifListener;

import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public final class RemoveMBeanListenerRequest
      extends RequestFromServer
{
    private static final long           serialVersionUID = -5520713705256929991L;
    private static final Logger logger           = Logger.getLogger(RemoveMBeanListenerRequest.class);
    /**
     * Id under which the client's context stores the NotifListener.
     */
    private final long                  notifListenerId;
    private final ObjectName            objectName;

    public RemoveMBeanListenerRequest(final long notifListenerId, final ObjectName objectName)
    {
        this.notifListenerId = notifListenerId;
        this.objectName = objectName;
    }

    public RemoveMBeanListenerResponse getResponseOnClient(final ClientBridgeConnection clientBridgeConnection,
                                                           final ClientConnector clientConnector,
                                                           final JmxConnectionContext jmxConnectionContext)
    {
        final RemoveMBeanListenerResponse response = new RemoveMBeanListenerResponse(this);
        try {
            final NotifListener notifListener = jmxConnectionContext.getNotifListener(this.notifListenerId);
            // An unknown id is not treated as an error: nothing is removed, and the response comes
            // back without an exception.
            if (notifListener != null) {
                // The map entry is removed when present. If it is absent, only an error is logged,
                // and the MBean listener is still unregistered.
                if (jmxConnectionContext.containsNotifListenerId(this.notifListenerId))
                    jmxConnectionContext.removeFromListenerMap(this.notifListenerId);
                else
                    logger.error(String.format("NotifListenerId %d is not present.", this.notifListenerId));
                final NotificationListener listener = notifListener.getNotificationListener();
                final NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();
                // A null filter and handback select the registration made with exactly those
                // values. A failure here, after the map entry is gone, comes back as the remote
                // exception.
                conn.removeNotificationListener(this.objectName, listener, null, null);
            }
        }
        catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }

    /**
     * Identifies the request by its class and target ObjectName.
     */
    public String toString()
    {
        return getClass().getSimpleName() + " for " + this.objectName;
    }
}
