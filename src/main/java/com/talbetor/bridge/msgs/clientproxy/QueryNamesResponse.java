/*
 * Reply carrying the ObjectNames a QueryNamesRequest matched. The super constructor copies the
 * request id, session id and client-side client id from the request.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.util.Set;

import javax.management.ObjectName;

public final class QueryNamesResponse
        extends ResponseFromServer {
    private static final long serialVersionUID = -5161219744120447266L;

    /**
     * Stays null when the query threw, because only the remote exception is set in that case.
     */
    private Set<ObjectName> results = null;

    public QueryNamesResponse(final QueryNamesRequest request) {
        super(request);
    }

    public Set<ObjectName> getResults() {
        return this.results;
    }

    public void setResults(final Set<ObjectName> results) {
        this.results = results;
    }

}
