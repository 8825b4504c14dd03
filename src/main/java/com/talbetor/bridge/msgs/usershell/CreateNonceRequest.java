/*
 * Asks the server's nonce provider for a new nonce and sends it back in a CreateNonceResponse. Any
 * failure is reported as a remote exception on the response and is never thrown.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.shellobjects.ServerConnector;

import org.jboss.netty.channel.MessageEvent;

public final class CreateNonceRequest extends RequestFromUserShell {

    private static final long serialVersionUID = 8558274004376042065L;

    /**
     * The connector and event are not used. The nonce comes from the process-wide
     * ServerBridgeConnection singleton.
     */
    @Override
    public CreateNonceResponse getResponseOnServer(ServerConnector serverConnector, MessageEvent messageEvent) {
        final CreateNonceResponse response = new CreateNonceResponse(this);
        try {
            final String nonce = ServerBridgeConnection.getSingleton()
                                                       .getNonceProvider()
                                                       .createNonce(null);
            response.setNonce(nonce);

        } catch (Throwable e) {
            // Catches Throwable, so the caller always gets a response. On failure its nonce is
            // still null.
            response.setRemoteException(e);
        }
        return response;
    }
}
