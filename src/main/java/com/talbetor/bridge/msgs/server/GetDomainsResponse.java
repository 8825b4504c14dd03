package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class GetDomainsResponse
    extends ResponseFromClient {
    private static final long serialVersionUID = -2297341551871049360L;

    /**
     * Null until setDomains; the array is kept and returned as given, not copied.
     */
    private String[] domains;

    public GetDomainsResponse(final GetDomainsRequest request) {
        super(request);
    }

    public String[] getDomains() {
        return this.domains;
    }

    public void setDomains(final String[] domains) {
        this.domains = domains;
    }
}
