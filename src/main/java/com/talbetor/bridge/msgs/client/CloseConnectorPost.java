/*
 * A one-way post from the client that, on the server, fires the delete event of the connector it
 * arrives on; it carries no data of its own.
 */
package com.talbetor.bridge.msgs.client;

import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.common.GenericPost;

import org.jboss.netty.channel.MessageEvent;

public final class CloseConnectorPost extends RequestFromClient implements GenericPost
{
    private static final long   serialVersionUID = -545189531548004098L;

    @Override
    public void executePostOnServer(final ServerConnector connector, final MessageEvent e)
    {
        connector.fireDeleteEvent();
    }
}
