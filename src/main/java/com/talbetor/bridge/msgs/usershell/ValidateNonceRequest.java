/*
 * Asks the server's nonce provider how valid a nonce is, given its count, and returns the result.
 * Any failure is carried in the response as a remote exception.
 */
package com.talbetor.bridge.msgs.usershell;

import io.milton.http.http11.auth.NonceProvider;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.shellobjects.ServerConnector;

import org.jboss.netty.channel.MessageEvent;

public final class ValidateNonceRequest extends RequestFromUserShell {

    private static final long serialVersionUID = 7793830338988621322L;

    private final String nonce;
    /**
     * A boxed value, so a null count is passed unchanged to the nonce provider.
     */
    private final Long nonceCount;

    public ValidateNonceRequest(final String nonce, final Long nonceCount) {
        this.nonce = nonce;
        this.nonceCount = nonceCount;
    }

    /**
     * The connector and event are not used. Validation depends only on the singleton's nonce
     * provider.
     */
    @Override
    public ValidateNonceResponse getResponseOnServer(final ServerConnector serverConnector,
                                                     final MessageEvent messageEvent) {
        final ValidateNonceResponse response = new ValidateNonceResponse(this);
        try {
            // If this call throws, the validity stays null and the error is set on the response
            // instead.
            final NonceProvider.NonceValidity validity = ServerBridgeConnection.getSingleton()
                                                                 .getNonceProvider()
                                                                 .getNonceValidity(this.nonce, this.nonceCount);

            response.setNonceValidity(validity);

        } catch (Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
