/*
 * Shared accessor for the client-side client id, implemented by RequestFromServer and
 * ResponseFromServer.
 */
package com.talbetor.bridge.msgs.common;

public interface HasClientId {
    public long getClientSideClientId();

}
