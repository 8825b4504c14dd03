/*
 * Status report from a client proxy. On the server, executePostOnServer stores the proxy's latest
 * client count on its connector and then hands the post itself to the connector's
 * addServerStatusPost. toString renders the post as the event name, connection id, message and
 * creation time. Because executePostOnServer returns nothing, this is handled on the post path, so
 * a failure is logged rather than returned.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.rmi.TalbeTorConnectorServer;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.melrotia.abob.common.GenericPost;

import java.util.Date;

@SuppressWarnings("unused")
public final class UpdateClientProxyStatusPost
        extends RequestFromClientProxy
        implements GenericPost {
    private static final long serialVersionUID = -692661551241519294L;

    /**
     * Set when the object is constructed on the sending side and carried through serialization, so
     * toString shows when the status was raised rather than when it arrived.
     */
    private final long timeStamp = System.currentTimeMillis();
    private final TalbeTorConnectorServer.Event event;
    private final String connectionId;
    private final String message;
    private final int lastCount;

    public UpdateClientProxyStatusPost(final TalbeTorConnectorServer.Event event, final String connectionId,
                                       final String message, final int lastCount) {
        this.event = event;
        this.connectionId = connectionId;
        this.message = message;
        this.lastCount = lastCount;
    }

    @Override
    public void executePostOnServer(final ClientProxyConnector connector, final JmxConnection jmxConnection) {
        // The count travels inside the post, so the connector's value is whatever the sender last
        // reported.
        connector.setCurrentClientCount(this.lastCount);
        connector.addServerStatusPost(this);
    }

    @Override
    public String toString() {
        return String.format("%s [%s] [%s] at %s", this.event.name(), this.connectionId, this.message,
                             new Date(this.timeStamp));
    }
}
