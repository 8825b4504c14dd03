/*
 * Base JMX bean for one GenericSession connection. It names itself from the config name and the
 * remote host, and derives its type from the runtime class name. To-server statistics are fetched
 * through helpers inherited from ServerConnectorMBean, using the Config summary request kinds. The
 * four message counts are cached in fields and refreshed by one GetTimingInfoRequest to the server
 * bridge, at most once per second. Each count getter triggers a refresh and then returns the
 * cached value.
 */
package com.talbetor.mbeans.usersessions;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.GetTimingInfoRequest;
import com.talbetor.bridge.msgs.server.GetTimingInfoResponse;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.mbeans.statistics.MessageStatisticsMBean;
import com.talbetor.mbeans.statistics.TrafficStatisticsData;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class GenericSessionMBean
      extends ServerConnectorMBean
{
    private static final Logger logger = Logger.getLogger(GenericSessionMBean.class);
    /**
     * Uses getClass, so the type comes from the concrete subclass; for example, a class named
     * XSessionMBean yields "XSessions". The initializer runs before the constructor body.
     */
    private final String  mbeanType = this.getClass().getSimpleName().replaceAll("MBean", "s");
    /**
     * Each count stays -1 until the first successful refresh; after a failed refresh the counts
     * keep their last values.
     */
    protected       long  toServerRequestCount = -1L;
    protected       long  toServerPostCount    = -1L;
    protected       long  toClientRequestCount = -1L;
    protected       long  toClientPostCount    = -1L;
    private final GenericSession session;
    private final String mbeanName;

    protected GenericSessionMBean(final GenericSession session)
    {
        this.session = session;
        // The session field must be set before this line, because getConnector returns it and
        // getRemoteHostName would otherwise be called on null. The name is computed once here, so
        // later changes to the host are not reflected.
        this.mbeanName = String.format("%s-%s", this.getConfigName(), this.getConnector().getRemoteHostName());
    }

    @Override
    public String getMBeanName()
    {
        return this.mbeanName;
    }

    @Override
    protected String getMBeanType()
    {
        return this.mbeanType;
    }

    @Override
    protected GenericSession getConnector()
    {
        return this.session;
    }

    @Override
    protected MessageStatisticsMBean.ScoreBoardSource getSource()
    {
        // Scoreboard data comes from the client bridge singleton, while message counts below are
        // fetched through the server bridge.
        return ClientBridgeConnection.getSingleton();
    }

    @Override
    public TrafficStatisticsData[] getToServerRequestStatistics()
    {
        // Asks for the per-config request summary of this connector and converts each summary into
        // a TrafficStatisticsData row.
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ConfigRequestSummary;
        final List<RequestStatistics.Summary> vals = this.getToServerRequestProcessingInfo(this.getConnector(), type);
        return this.getRequestTransformer().transform(vals, TrafficStatisticsData.class);
    }

    @Override
    public TrafficStatisticsData[] getToServerPostStatistics()
    {
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ConfigPostSummary;
        // Same flow as request statistics, but for the config post summary.
        final List<PostStatistics.Summary> vals = this.getToServerPostProcessingInfo(this.getConnector(), type);
        return this.getPostTransformer().transform(vals, TrafficStatisticsData.class);
    }

    @Override
    protected void refreshToServerTransitInfo()
    {
        // Transit information is refreshed for this connector using the config transit summary
        // kind.
        this.refreshToServerTransitInfo(this.getConnector(), GetTimingInfoRequest.Type.ConfigTransitSummary);
    }

    @Override
    public long getToServerRequestCount()
    {
        // The count may be up to a second old, or -1 if no refresh has succeeded yet.
        this.refreshMessageCounts();
        return this.toServerRequestCount;
    }

    @Override
    public long getToServerPostCount()
    {
        this.refreshMessageCounts();
        return this.toServerPostCount;
    }

    @Override
    public long getToClientRequestCount()
    {
        this.refreshMessageCounts();
        return this.toClientRequestCount;
    }

    @Override
    public long getToClientPostCount()
    {
        this.refreshMessageCounts();
        return this.toClientPostCount;
    }

    // Refreshes the cached message counts from the server at most once per second
    protected void refreshMessageCounts()
    {
        try
        {
            // The lock on lastCountCheck lets only one refresh run per bean at a time. For
            // example, after a refresh at 10000 ms, a call at 10400 ms returns at once, while a
            // call at 11000 ms proceeds, because the difference of 1000 is not below 1000.
            synchronized(this.lastCountCheck)
            {
                final long now = System.currentTimeMillis();
                if((now - this.lastCountCheck.get()) < 1000L)
                {
                    return;
                }

                // The timestamp is stored before the request is sent, so a failed request still
                // blocks further attempts for one second.
                this.lastCountCheck.set(now);

                final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
                final RequestFromServer request = new GetTimingInfoRequest(GetTimingInfoRequest.Type.ConfigMessageCount);
                // The cast assumes the server answers a ConfigMessageCount request with a
                // GetTimingInfoResponse; any other reply raises a ClassCastException, which the
                // catch below does not handle.
                final GetTimingInfoResponse response =
                      (GetTimingInfoResponse) serverConnection.submit(this.getConnector(), request);

                this.toServerRequestCount = response.getToServerRequestCount();
                this.toServerPostCount = response.getToServerPostCount();
                this.toClientRequestCount = response.getToClientRequestCount();
                this.toClientPostCount = response.getToClientPostCount();
            }
        }
        catch(ObjectBridgeException e)
        {
            // The failure is only logged, and the getters go on returning the previous counts, or
            // -1.
            logger.error(e);
        }
    }
}
