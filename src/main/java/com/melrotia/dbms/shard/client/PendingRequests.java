/*
 * Concurrent map from request id to the Request that is still waiting for its response.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.msgs.Request;

import java.util.Map;

public class PendingRequests
{
    private final Map<Long, Request> pendingRequestsMap = new MapMaker().makeMap();

    /**
     * Throws ShardException rather than returning null when no request is pending under the key.
     */
    public Request get(final Long key) {
        final Request results = getPendingRequestsMap().get(key);
        if (results == null)
            throw new ShardException("Unable to find Request for:" + key);
        return results;
    }

    private Map<Long, Request> getPendingRequestsMap() {
        return pendingRequestsMap;
    }

    /**
     * Keyed by getRequestId. A second add with the same id replaces the earlier request and
     * returns it.
     */
    public Request add(final Request key) {
        return getPendingRequestsMap().put(key.getRequestId(), key);
    }

    /**
     * The primitive key is boxed to a Long to match the map's key type. Returns null when nothing
     * is pending under it.
     */
    public Request remove(final long key) {
        return getPendingRequestsMap().remove(key);
    }
}
