/*
 * Carries the default domain name back to the server. It starts as null, and getResponseOnClient
 * sets it only after a successful query.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class GetDefaultDomainResponse
    extends ResponseFromClient {
    private static final long serialVersionUID = 5605176071082878367L;

    private String domainName;

    public GetDefaultDomainResponse(final GetDefaultDomainRequest request) {
        super(request);
        this.domainName = null;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public void setDomainName(final String domainName) {
        this.domainName = domainName;
    }
}
