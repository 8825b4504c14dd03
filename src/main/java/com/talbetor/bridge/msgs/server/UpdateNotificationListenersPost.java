/*
 * Carries a batch of notification ids from server to client, together with a pause flag and a
 * state-change timestamp. On the client, executePostOnClient passes all three, plus the context's
 * notification context manager, to the context's non-bridged connection, which applies the change.
 * Nothing is held beyond the three final fields.
 */
package com.talbetor.bridge.msgs.server;

import com.google.common.collect.Lists;
import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;

public final class UpdateNotificationListenersPost
        extends RequestFromServer
        implements GenericPost {

    private final static long serialVersionUID = 4970835548225343770L;

    private final String[] notificationIds;
    private final boolean pause;
    /**
     * Passed through unchanged, so the client receives the time recorded on the server rather than
     * the time of delivery.
     */
    private final long stateChangedTimeStamp;

    public UpdateNotificationListenersPost(final String[] notificationIds, final boolean pause,
                                           final long stateChangedTimeStamp) {
        this.notificationIds = notificationIds;
        this.pause = pause;
        this.stateChangedTimeStamp = stateChangedTimeStamp;
    }

    @Override
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final ClientConnector clientConnector,
                                    final JmxConnectionContext jmxConnectionContext) {
        jmxConnectionContext.getNonBridgedConnection()
                            .updateNotificationListeners(jmxConnectionContext.getNotificationContextManager(),
                                                         notificationIds, pause, stateChangedTimeStamp);
    }

    @Override
    public String toString() {
        // Wrapping the array in a list makes it print as [id1, id2] instead of an array identity
        // string; Lists.newArrayList rejects a null array, so notificationIds must be non-null
        // here.
        return this.getClass().getSimpleName() + " for " + Lists.newArrayList(notificationIds);
    }
}
