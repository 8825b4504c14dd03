/*
 * Carries the statistics chosen by a GetTimingInfoRequest back to the server. The fields are
 * public and are written directly by the request on the client; the getters only read them.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;

import java.util.List;

public final class GetTimingInfoResponse
      extends ResponseFromClient
{
    private static final long     serialVersionUID   = -1249647771216324074L;
    /**
     * Counts and transit times start at -1 and the lists start at null. A field that the request's
     * Type did not fill, or a failed request, therefore still reads as that default; for example,
     * a ClientPostSummary answer reports transitAvgMillis as -1.
     */
    public long                   toServerRequestCount = -1;
    public long                   toServerPostCount = -1;
    public long                   toClientRequestCount = -1;
    public long                   toClientPostCount = -1;
    public long                   transitMinMillis = -1;
    public long                   transitMaxMillis = -1;
    public long                   transitAvgMillis = -1;
    public List<RequestStatistics.Summary> requestSummaryList = null;
    public List<PostStatistics.Summary> postSummaryList = null;

    /**
     * Links the response to the request it answers through the superclass.
     */
    public GetTimingInfoResponse(final GetTimingInfoRequest request)
    {
        super(request);
    }

    public long getToClientPostCount() {
        return this.toClientPostCount;
    }

    public long getToClientRequestCount() {
        return this.toClientRequestCount;
    }

    public long getToServerPostCount() {
        return this.toServerPostCount;
    }

    public long getToServerRequestCount() {
        return this.toServerRequestCount;
    }

    public long getTransitMinMillis() {
        return this.transitMinMillis;
    }

    public long getTransitMaxMillis() {
        return this.transitMaxMillis;
    }

    public long getTransitAvgMillis() {
        return this.transitAvgMillis;
    }

    public List<RequestStatistics.Summary> getRequestSummaryList() {
        return this.requestSummaryList;
    }

    public List<PostStatistics.Summary> getPostSummaryList() {
        return this.postSummaryList;
    }
}
