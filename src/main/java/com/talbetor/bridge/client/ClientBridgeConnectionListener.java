/*
 * Base for callbacks attached to a client connector. Every hook is an empty default, so a subclass
 * overrides only the events it cares about: authentication success or failure, a server response,
 * a server exception, or a request from the server. getAuthenticateClass and isResponseApplicable
 * decide which authentication responses concern the listener.
 */
package com.talbetor.bridge.client;

import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.common.ExceptionFromServer;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.melrotia.abob.common.ABOBEndpointListener;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public abstract class ClientBridgeConnectionListener extends ABOBEndpointListener {

    /**
     * Used only by toString. For example, ClientProxyConnector passes its simple class name, which
     * yields "Listener for ClientProxyConnector".
     */
    private final String listenerName;

    protected ClientBridgeConnectionListener(final String listenerName) { this.listenerName = listenerName; }

    public Class<? extends AuthenticateRequest> getAuthenticateClass() { return null; }

    /**
     * A null authenticate class matches every response. Otherwise the response's request class
     * must be that class or a subclass of it. For example, with
     * AuthenticateClientProxyRequest.class a response to that request passes, while a response to
     * a plain AuthenticateRequest fails.
     */
    public boolean isResponseApplicable(final AuthenticateResponse authResponse) {
        if (getAuthenticateClass() == null) {
            return true;
        }
        else {
            Class<?> authenticateClass = getAuthenticateClass();
            Class<?> respClass = authResponse.getAuthenticateRequestClass();
            return authenticateClass.isAssignableFrom(respClass);
        }
    }

    public void onAuthenticateSuccess(final ChannelHandlerContext ctx,
                                      final MessageEvent event,
                                      final AuthenticateResponse response) {
    }

    public void onAuthenticateFailure(final ChannelHandlerContext ctx,
                                      final MessageEvent event,
                                      final AuthenticateResponse response) {
    }

    public void onResponseReceived(final ChannelHandlerContext ctx,
                                   final MessageEvent event,
                                   final ResponseFromServer response) {
    }

    public void onExceptionReceived(final ChannelHandlerContext ctx,
                                    final MessageEvent event,
                                    final ExceptionFromServer response) {
    }

    /**
     * Receives the connector the request is addressed to, along with the request and the client's
     * response object.
     */
    public void onRequestReceived(final ChannelHandlerContext ctx,
                                  final MessageEvent event,
                                  final ClientConnector clientConnector,
                                  final RequestFromServer request,
                                  final ResponseFromClient response) {
    }

    public String toString() { return String.format("Listener for %s", this.listenerName); }
}
