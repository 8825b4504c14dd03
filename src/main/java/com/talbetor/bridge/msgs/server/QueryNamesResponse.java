/*
 * Holds the ObjectName set produced by a QueryNamesRequest; the set remains null when the query
 * threw.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.util.Set;

import javax.management.ObjectName;

public final class QueryNamesResponse
      extends ResponseFromClient
{
    private static final long         serialVersionUID   = 8950509825157082203L;
    private Set<ObjectName> objectNameList     = null;

    public QueryNamesResponse(final QueryNamesRequest request)
    {
        super(request);
    }

    public Set<ObjectName> getObjectNames()
    {
        return this.objectNameList;
    }

    public void setObjectNames(final Set<ObjectName> objectNameList)
    {
        this.objectNameList = objectNameList;
    }
}
