/*
 * Server-side handler that removes a notification listener by its id. It passes the connection's
 * notification context manager and the stored id to removeNotificationListener, then answers with
 * an empty response.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

public final class RemoveNotificationRequest
        extends RequestFromClientProxy {
    private static final long serialVersionUID = -2718957806793722650L;

    private final String notificationId;

    public RemoveNotificationRequest(final String notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public RemoveNotificationResponse getResponseOnServer(final ClientProxyConnector connector,
                                                          final JmxConnection jmxConnection) {
        final RemoveNotificationResponse response = new RemoveNotificationResponse(this);
        try {
            // The context manager comes from the same JMX connection that performs the removal.
            jmxConnection.removeNotificationListener(jmxConnection.getNotificationContextManager(), this.notificationId);
        } catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
