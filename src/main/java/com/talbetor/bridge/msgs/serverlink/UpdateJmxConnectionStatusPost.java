/*
 * Reports a status change of a bridged JMX connection from a server-link connector to the server.
 * executePostOnServer finds the BridgedConnection through the static
 * BridgedConnection.getConnection and passes it the listener type, the message and the creation
 * timestamp. An unknown id is only logged as an error; nothing is thrown.
 */
package com.talbetor.bridge.msgs.serverlink;

import com.talbetor.jmx.BridgedConnection;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.common.GenericPost;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public final class UpdateJmxConnectionStatusPost
        extends RequestFromServerLinkConnector
        implements GenericPost {
    private static final long serialVersionUID = -2121874782772650042L;
    private static final Logger logger = Logger.getLogger(UpdateJmxConnectionStatusPost.class);

    /**
     * Set when the object is constructed and serialized along with it, so it records when the
     * sender created the status update, not when the server handles it.
     */
    private final long timestamp = System.currentTimeMillis();
    private final long bridgedJmxConnectionId;
    private final JmxConnectionListener.Type listenerType;
    private final String msg;

    public UpdateJmxConnectionStatusPost(final long bridgedJmxConnectionId,
                                         final JmxConnectionListener.Type listenerType,
                                         final String msg) {
        this.bridgedJmxConnectionId = bridgedJmxConnectionId;
        this.listenerType = listenerType;
        this.msg = msg;
    }

    private long getBridgedJmxConnectionId() {
        return this.bridgedJmxConnectionId;
    }

    private String getMsg() {
        return this.msg;
    }

    private JmxConnectionListener.Type getListenerType() {
        return this.listenerType;
    }

    @Override
    public void executePostOnServer(final ServerConnector connector, final MessageEvent event) {
        final BridgedConnection conn = BridgedConnection.getConnection(getBridgedJmxConnectionId());
        // An id with no connection is logged and the update is dropped; no exception reaches the
        // caller.
        if (conn == null) {
            logger.error("Missing BridgedJmxConnection id " + getBridgedJmxConnectionId());
        }
        else {
            conn.updateJmxConnectionStatus(getListenerType(), getMsg(), this.timestamp);
        }
    }

    private String getJmxConnectionName() {
        final BridgedConnection conn = BridgedConnection.getConnection(getBridgedJmxConnectionId());
        // An empty string for an unknown id keeps toString usable after the connection is gone.
        return (conn != null)
               ? conn.getName()
               : "";
    }

    @Override
    public String toString() {
        // The message is optional: when it is null the last field is empty, otherwise it is
        // bracketed, for example 7 conn1 sess CONNECTED [ok].
        return String.format("%s %d %s %s %s %s", super.toString(), getBridgedJmxConnectionId(),
                             getJmxConnectionName(), getSessionName(), getListenerType().name(),
                             (this.getMsg() != null)
                             ? "[" + getMsg() + "]"
                             : "");
    }
}
