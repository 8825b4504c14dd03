/*
 * Base for replies a client returns to the server, built either from the request it answers or, as
 * ExceptionFromClient does, from a bare request id and connection session id.
 */
package com.talbetor.bridge.msgs.common;

import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;

public abstract class ResponseFromClient
        extends GenericResponse {
    private static final long serialVersionUID = -847754093243369774L;

    protected ResponseFromClient(final GenericRequest request) {
        super(request);
    }

    protected ResponseFromClient(final long requestId, final String connectionSessionId) {
        super(requestId, connectionSessionId);
    }
}
