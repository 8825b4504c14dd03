/*
 * Carries a NotifListener from server to client and updates the client's own listener with it. On
 * the client, executePostOnClient takes the object id of the carried listener and looks up the
 * listener registered under that id in the JMX connection context. It then copies the carried
 * notification values into that registered listener, or throws ObjectBridgeException when no
 * listener with that id exists.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

public final class UpdateNotificationListenerPost
        extends RequestFromServer
        implements GenericPost {
    private static final long serialVersionUID = -419142490141777112L;

    /**
     * The copy sent over the wire; it serves only as the lookup key and the source of new values,
     * while the client's registered instance is the one that changes.
     */
    private final NotifListener notifListener;

    public UpdateNotificationListenerPost(final NotifListener notifListener) {
        this.notifListener = notifListener;
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final ClientConnector clientConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws ObjectBridgeException,
                                                                                            StatementException {

        final long notifListenerId = notifListener.getObjectId();
        final NotifListener listener = jmxConnectionContext.getNotifListener(notifListenerId);
        // A null lookup means this context has no listener with that id; that case is turned into
        // an exception instead of being skipped quietly.
        if (listener != null)
            listener.updateNotificationValues(notifListener);
        else
            throw new ObjectBridgeException("NotificationListenerId %d is not present.", notifListenerId);
    }
}
