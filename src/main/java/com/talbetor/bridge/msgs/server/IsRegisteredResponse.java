/*
 * Holds the answer to an IsRegisteredRequest.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class IsRegisteredResponse
      extends ResponseFromClient
{
    private static final long serialVersionUID = 8950509825157082203L;
    private boolean registered;

    public IsRegisteredResponse(final IsRegisteredRequest request)
    {
        super(request);
        // Starts false, so a response that carries a remote exception also reports the MBean as
        // not registered.
        this.registered = false;
    }

    public boolean isRegistered()
    {
        return registered;
    }

    public void setRegistered(final boolean registered)
    {
        this.registered = registered;
    }
}
