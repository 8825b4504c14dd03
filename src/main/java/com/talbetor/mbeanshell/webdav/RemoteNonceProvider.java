/*
 * Supplies HTTP digest nonces by passing creation and validity checks to the remote user-session
 * client. If the remote call throws ObjectBridgeException, both methods return null instead of
 * passing the error on.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.Request;
import io.milton.http.http11.auth.NonceProvider;
import com.melrotia.abob.common.ObjectBridgeException;

import static com.talbetor.bridge.client.UserSession.getSingleton;

public class RemoteNonceProvider
        implements NonceProvider
{
    public String createNonce(final Request request)
    {
        try {
            return getSingleton().getUserSessionClient().createNonce();
        }
        catch (final ObjectBridgeException e) {
            return null;
        }
    }

    public NonceValidity getNonceValidity(final String nonce, final Long nonceCount)
    {
        try {
            return getSingleton().getUserSessionClient().getNonceValidity(nonce, nonceCount);
        }
        catch (final ObjectBridgeException e) {
            return null;
        }
    }
}
