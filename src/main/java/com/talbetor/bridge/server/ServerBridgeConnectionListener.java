package com.talbetor.bridge.server;

import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.common.ABOBEndpointListener;
import com.melrotia.abob.msgs.GenericRequest;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

/**
 * Callbacks for server bridge events. Every method is a no-op by default, so a subclass overrides
 * only the events it needs.
 */
public abstract class ServerBridgeConnectionListener
        extends ABOBEndpointListener {

    public void onAuthenticateSuccess(final ServerConnector session,
                                      final MessageEvent event,
                                      final AuthenticateRequest request,
                                      final AuthenticateResponse response) {
    }

    /**
     * Fired once for each processed client request that has a resolved connector. For posts,
     * response holds what the server produced even though it is not sent.
     */
    public void onRequestReceived(final ServerConnector session,
                                  final ChannelHandlerContext ctx,
                                  final MessageEvent event,
                                  final RequestFromClient request,
                                  final ResponseFromServer response) {
    }

    /**
     * Fired when the channel of a successfully authenticated session closes.
     */
    public void onDisconnect(final GenericSession session,
                             final MessageEvent event) {
    }

    public void onFailedResponse(final ChannelHandlerContext ctx,
                                 final MessageEvent event,
                                 final GenericRequest request) {
    }

}
