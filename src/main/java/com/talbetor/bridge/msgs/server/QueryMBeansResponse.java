/*
 * Returns the ObjectInstance set found by a QueryMBeansRequest; the set stays null when the query
 * threw.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.util.Set;

import javax.management.ObjectInstance;

public final class QueryMBeansResponse
      extends ResponseFromClient
{
    private static final long         serialVersionUID   = 8950509825157082203L;
    private Set<ObjectInstance> objectNameList     = null;

    public QueryMBeansResponse(final QueryMBeansRequest request)
    {
        super(request);
    }

    public Set<ObjectInstance> getObjectNames()
    {
        return this.objectNameList;
    }

    public void setObjectNames(final Set<ObjectInstance> objectNameList)
    {
        this.objectNameList = objectNameList;
    }
}
