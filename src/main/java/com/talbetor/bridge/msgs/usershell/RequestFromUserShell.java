/*
 * Common base type for the requests a user shell sends through to the server.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.msgs.common.RequestFromClient;

public abstract class RequestFromUserShell extends RequestFromClient {

    private static final long serialVersionUID = 1755783378563684040L;

    protected RequestFromUserShell() {
    }
}
