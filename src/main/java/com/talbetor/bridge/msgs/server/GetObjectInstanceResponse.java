/*
 * Carries one MBean's ObjectInstance back to the server. It stays null unless
 * GetObjectInstanceRequest's lookup succeeded, and in that case the remote exception explains the
 * failure.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.ObjectInstance;

public final class GetObjectInstanceResponse
    extends ResponseFromClient {
    private static final long serialVersionUID = 6519713131520081745L;

    private ObjectInstance objectInstance = null;

    public GetObjectInstanceResponse(final GetObjectInstanceRequest request) {
        super(request);
    }

    public ObjectInstance getObjectInstance() { return this.objectInstance; }

    public void setObjectInstance(final ObjectInstance objectInstance) { this.objectInstance = objectInstance; }
}
