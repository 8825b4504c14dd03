/*
 * Marker base type for requests sent by a server-link connector; it adds nothing to
 * RequestFromClient.
 */
package com.talbetor.bridge.msgs.serverlink;

import com.talbetor.bridge.msgs.common.RequestFromClient;

public abstract class RequestFromServerLinkConnector
        extends RequestFromClient {

    private static final long serialVersionUID = 385168876507150767L;

    protected RequestFromServerLinkConnector() {}
}
