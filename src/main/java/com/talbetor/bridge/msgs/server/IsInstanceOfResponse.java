/*
 * Holds the answer to an IsInstanceOfRequest. instanceOf defaults to false, so a response that
 * carries a remote exception also reads false.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class IsInstanceOfResponse
      extends ResponseFromClient
{
    private static final long serialVersionUID = 4677158666410666516L;
    private boolean instanceOf = false;

    public IsInstanceOfResponse(final IsInstanceOfRequest request)
    {
        super(request);
    }

    public boolean isInstanceOf()
    {
        return this.instanceOf;
    }

    public void setInstanceOf(final boolean instanceOf)
    {
        this.instanceOf = instanceOf;
    }
}
