/*
 * Holds the return value of an InvokeRequest run on the client. object stays null when invoke
 * returned null or when the invocation failed.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.io.Serializable;

public final class InvokeResponse
      extends ResponseFromClient
{
    private static final long   serialVersionUID   = 1869039804993326229L;
    private Serializable        object             = null;

    public InvokeResponse(final InvokeRequest request)
    {
        super(request);
    }

    public Serializable getObject() {
        return object;
    }

    public void setObject(final Serializable object) {
        this.object = object;
    }
}
