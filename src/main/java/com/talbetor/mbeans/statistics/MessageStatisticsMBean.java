/*
 * Serves JMX attributes about message traffic for one score board, which the subclass supplies
 * through getSource(). Message counts are read live. Transit min, max and average are cached and
 * refreshed at most once per CHECK_THRESHOLD milliseconds. To-client figures come from the local
 * RequestStatistics. To-server figures come from a GetTimingInfoRequest submitted over the
 * ServerBridgeConnection singleton, and each subclass decides through refreshToServerTransitInfo()
 * whether that fetch happens. Per-message summaries pass through the shared transformers into
 * TrafficStatisticsData rows, which the AsText methods render as sorted comma-separated lines.
 */
package com.talbetor.mbeans.statistics;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talbetor.bridge.common.MessageScoreBoard;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.GetTimingInfoRequest;
import com.talbetor.bridge.msgs.server.GetTimingInfoResponse;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.ValueTransformer;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public abstract class MessageStatisticsMBean
        extends GenericMBean {

    private static final Logger logger = Logger.getLogger(MessageStatisticsMBean.class);

    /**
     * Minimum gap in milliseconds between two refreshes of cached transit values; getters called
     * more often reuse the last snapshot.
     */
    protected static final long CHECK_THRESHOLD = 1000;

    /**
     * Supplies the score board behind every count and statistic; UserGroupMBean passes its
     * UserGroup here.
     */
    public interface ScoreBoardSource {
        public MessageScoreBoard getMessageScoreBoard();
    }

    /**
     * Shared, stateless conversion of request summaries into rows that carry processing min, max
     * and average times.
     */
    private static final ValueTransformer<RequestStatistics.Summary, TrafficStatisticsData> requestTransformer =
            ValueTransformer.newValueTransformer(new Function<RequestStatistics.Summary, TrafficStatisticsData>() {
                @Override
                public TrafficStatisticsData apply(final RequestStatistics.Summary summary) {
                    return new TrafficStatisticsData(TrafficStatisticsData.Type.Request, summary.source, summary.name, summary.count, summary.processMinMillis, summary.processMaxMillis, summary.processAvgMillis);
                }
            });

    /**
     * Post summaries have no processing times, so their rows carry -1 in all three timing columns.
     */
    private static final ValueTransformer<PostStatistics.Summary, TrafficStatisticsData> postTransformer =
            ValueTransformer.newValueTransformer(new Function<PostStatistics.Summary, TrafficStatisticsData>() {
                @Override
                public TrafficStatisticsData apply(final PostStatistics.Summary summary) {
                    return new TrafficStatisticsData(TrafficStatisticsData.Type.Post, summary.source, summary.name, summary.count, -1, -1, -1);
                }
            });

    /**
     * Time of the last refresh for each direction, also used as the lock so only one thread
     * refreshes that direction at a time. Starting at 0 makes the first call refresh, since the
     * current time is far past CHECK_THRESHOLD.
     */
    protected final AtomicLong lastToClientCheck = new AtomicLong(0);
    protected final AtomicLong lastToServerCheck = new AtomicLong(0);
    protected final AtomicLong lastCountCheck = new AtomicLong(0);


    /**
     * Cached to-server transit times; they stay -1 until a remote refresh succeeds.
     */
    protected long toServerTransitMinMillis = -1;
    protected long toServerTransitMaxMillis = -1;
    protected long toServerTransitAvgMillis = -1;

    /**
     * Cached to-client transit times; they stay -1 until the first refresh.
     */
    protected long toClientTransitMinMillis = -1;
    protected long toClientTransitMaxMillis = -1;
    protected long toClientTransitAvgMillis = -1;


    protected abstract ScoreBoardSource getSource();

    /**
     * Called by each to-server transit getter before it reads the cache; implementations may fetch
     * through the two-argument overload or do nothing.
     */
    protected abstract void refreshToServerTransitInfo();

    protected MessageScoreBoard getMessageScoreBoard() {
        return this.getSource().getMessageScoreBoard();
    }

    protected static ValueTransformer<RequestStatistics.Summary, TrafficStatisticsData> getRequestTransformer() {
        return requestTransformer;
    }

    protected static ValueTransformer<PostStatistics.Summary, TrafficStatisticsData> getPostTransformer() {
        return postTransformer;
    }

    protected void refreshToClientTransitInfo() {
        refreshToClientTransitInfo(getMessageScoreBoard().getRequestStatistics());
    }

    /**
     * Example: a refresh at 5000 ms records 5000. A call at 5600 returns early, so the getters
     * serve the old values. A call at 6000 refreshes, because 1000 is not below the threshold.
     */
    protected void refreshToClientTransitInfo(final RequestStatistics requestStatistics) {
        synchronized (this.lastToClientCheck) {
            final long now = System.currentTimeMillis();
            if ((now - this.lastToClientCheck.get()) < CHECK_THRESHOLD)
                return;
            this.lastToClientCheck.set(now);
            final RequestStatistics.TransitValues vals = requestStatistics.getTransitValues();
            this.toClientTransitMinMillis = vals.transitMinMillis;
            this.toClientTransitMaxMillis = vals.transitMaxMillis;
            this.toClientTransitAvgMillis = vals.transitAvgMillis;
        }
    }

    /**
     * The timestamp is set before the remote call. If submit throws ObjectBridgeException, the
     * error is only logged, the previous values stay, and no new attempt is made until the
     * threshold passes again.
     */
    protected void refreshToServerTransitInfo(final ServerConnector serverConnector, final GetTimingInfoRequest.Type type) {
        try {
            synchronized (this.lastToServerCheck) {
                final long now = System.currentTimeMillis();
                if ((now - this.lastToServerCheck.get()) < CHECK_THRESHOLD)
                    return;
                this.lastToServerCheck.set(now);
                final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
                final RequestFromServer request = new GetTimingInfoRequest(type);
                final GetTimingInfoResponse response = (GetTimingInfoResponse) serverConnection.submit(serverConnector, request);
                this.toServerTransitMinMillis = response.getTransitMinMillis();
                this.toServerTransitMaxMillis = response.getTransitMaxMillis();
                this.toServerTransitAvgMillis = response.getTransitAvgMillis();
            }
        } catch (ObjectBridgeException e) {
            logger.error(e);
        }
    }


    /**
     * Queries the server on every call without throttling and returns its request summaries; a
     * bridge failure is logged and yields an empty list.
     */
    protected static List<RequestStatistics.Summary> getToServerRequestProcessingInfo(final ServerConnector serverConnector, final GetTimingInfoRequest.Type type) {
        try {
            final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
            final RequestFromServer request = new GetTimingInfoRequest(type);
            final GetTimingInfoResponse response = (GetTimingInfoResponse) serverConnection.submit(serverConnector, request);
            return response.getRequestSummaryList();
        } catch (ObjectBridgeException e) {
            logger.error(e);
        }
        return Lists.newArrayList();
    }

    /**
     * Same as the request variant but returns post summaries; a failure likewise gives an empty
     * list.
     */
    protected static List<PostStatistics.Summary> getToServerPostProcessingInfo(final ServerConnector serverConnector, final GetTimingInfoRequest.Type type) {
        try {
            final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
            final RequestFromServer request = new GetTimingInfoRequest(type);
            final GetTimingInfoResponse response = (GetTimingInfoResponse) serverConnection.submit(serverConnector, request);
            return response.getPostSummaryList();
        } catch (ObjectBridgeException e) {
            logger.error(e);
        }
        return Lists.newArrayList();
    }


    /**
     * Each transit getter refreshes first. Min, max and average read within one threshold window
     * therefore come from the same snapshot unless a refresh falls between the reads.
     */
    public long getToServerTransitAvgMillis() {
        this.refreshToServerTransitInfo();
        return this.toServerTransitAvgMillis;
    }

    public long getToServerTransitMinMillis() {
        this.refreshToServerTransitInfo();
        return this.toServerTransitMinMillis;
    }

    public long getToServerTransitMaxMillis() {
        this.refreshToServerTransitInfo();
        return this.toServerTransitMaxMillis;
    }

    public long getToClientTransitAvgMillis() {
        this.refreshToClientTransitInfo();
        return this.toClientTransitAvgMillis;
    }

    public long getToClientTransitMinMillis() {
        this.refreshToClientTransitInfo();
        return this.toClientTransitMinMillis;
    }

    public long getToClientTransitMaxMillis() {
        this.refreshToClientTransitInfo();
        return this.toClientTransitMaxMillis;
    }

    /**
     * Counts come straight from the score board counters on each call, with no caching or
     * throttling.
     */
    public long getToServerRequestCount() {
        return this.getMessageScoreBoard().getToServerRequestCounter().get();
    }

    public long getToServerPostCount() {
        return this.getMessageScoreBoard().getToServerPostCounter().get();
    }

    public long getToClientRequestCount() {
        return this.getMessageScoreBoard().getToClientRequestCounter().get();
    }

    public long getToClientPostCount() {
        return this.getMessageScoreBoard().getToClientPostCounter().get();
    }

    protected List<RequestStatistics.Summary> getToClientRequestProcessingInfo() {
        return this.getMessageScoreBoard().getRequestStatistics().getSummaryList();
    }

    protected List<PostStatistics.Summary> getToClientPostProcessingInfo() {
        return this.getMessageScoreBoard().getPostStatistics().getSummaryList();
    }

    public TrafficStatisticsData[] getToClientRequestStatistics() {
        return getRequestTransformer().transform(this.getToClientRequestProcessingInfo(), TrafficStatisticsData.class);
    }

    /**
     * Each row is a TrafficStatisticsData in its comma-separated toString form; FixedWidthColumns
     * sorts the rows before turning them into the returned strings.
     */
    public String[] getToClientRequestStatisticsAsText() {
        final FixedWidthColumns cols = new FixedWidthColumns(5, ",");
        for (final TrafficStatisticsData val : this.getToClientRequestStatistics()) {
            cols.add(val.toString());
        }
        return cols.sort().toStrings();
    }

    public TrafficStatisticsData[] getToClientPostStatistics() {
        return getPostTransformer().transform(this.getToClientPostProcessingInfo(), TrafficStatisticsData.class);
    }

    /**
     * Same rendering for post rows, whose three timing columns always read -1.
     */
    public String[] getToClientPostStatisticsAsText() {
        final FixedWidthColumns cols = new FixedWidthColumns(2, ",");
        for (final TrafficStatisticsData val : this.getToClientPostStatistics()) {
            cols.add(val.toString());
        }
        return cols.sort().toStrings();
    }
}
