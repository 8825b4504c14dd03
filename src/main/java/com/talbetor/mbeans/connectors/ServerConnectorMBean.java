/*
 * Exposes one server connector over JMX: simple attributes and log operations delegate to the
 * connector that subclasses supply through getConnector, while traffic statistics come from the
 * MessageStatisticsMBean base, which is given the same connector as its score board source.
 * Request and post summaries are fetched by timing-info type, turned into TrafficStatisticsData
 * arrays by the base class transformers, then rendered as JSON or as sorted text. All methods but
 * getMBeanServerName call getConnector again on each access, so they report the connector's state
 * at the moment of the call.
 */
package com.talbetor.mbeans.connectors;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.talbetor.bridge.msgs.client.LogEntryPost;
import com.talbetor.bridge.msgs.server.GetTimingInfoRequest;
import com.talbetor.mbeans.statistics.MessageStatisticsMBean;
import com.talbetor.mbeans.statistics.TrafficStatisticsData;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.LogLevel;

import java.util.Collection;
import java.util.List;

import javax.management.OperationsException;

import org.apache.log4j.Logger;

public abstract class ServerConnectorMBean
    extends MessageStatisticsMBean {

    private static final Logger logger = Logger.getLogger(ServerConnectorMBean.class);

    /**
     * Must return the connector this MBean reports on; getSource also uses it, so the base class
     * statistics and these attributes describe the same connector.
     */
    protected abstract ServerConnector getConnector();

    @Override
    protected ScoreBoardSource getSource() {
        return getConnector();
    }

    /**
     * Returns an empty string rather than null, so JMX clients always read a string value.
     */
    public String getMBeanServerName() {
        return "";
    }

    public String getClientId() {
        return getConnector().getSessionName();
    }

    public void clearLog() {
        getConnector().clearLog();
    }

    public String getDescription() {
        return getConnector().toString();
    }

    public void addLogEntry(String logLevel,
                            String msg)
        throws OperationsException {
        // The JMX level string is converted with LogLevel.valueForJmx before the entry is
        // submitted to the connector; OperationsException is declared so that step can report bad
        // input to the caller.
        getConnector().submitLogEntry(LogLevel.valueForJmx(logLevel), msg);
    }

    public String[] getLogAsText() {
        final List<LogEntryPost> list = getConnector().getLog().asList();
        // Collections2.transform gives a lazy view over the reversed list, so toString runs on
        // each entry only when toArray copies the view; the text array lists entries in the
        // opposite order to getLog().asList().
        final Collection<String> vals = Collections2.transform(Lists.reverse(list),
                                                               new Function<LogEntryPost, String>() {
                                                                   @Override
                                                                   public String apply(LogEntryPost post) {
                                                                       return post.toString();
                                                                   }
                                                               });
        return vals.toArray(new String[vals.size()]);
    }

    public String getStartTime() {
        return getConnector().getStartTime().toString();
    }

    public String getGroupName() {
        return getConnector().getUserGroup().getName();
    }

    public String getConfigName() {
        return getConnector().getConfigName();
    }

    public boolean isDynamicConnector() {
        return getConnector().isDynamicConnector();
    }

    public String getRemoteHostName() {
        return getConnector().getRemoteHostName();
    }

    public String getRemoteAddress() {
        return getConnector().getRemoteAddress();
    }

    public String getStatus() {
        return getConnector().getConnectionStatus();
    }

    public String asJson() {
        return JsonSupport.asJson(getConnector());
    }

    public String serverStatisticsAsJson() {
        // The four arrays are appended in a fixed order, to-server requests, to-client requests,
        // to-server posts, then to-client posts, so the JSON is one flat array with no grouping
        // between the kinds.
        List<TrafficStatisticsData> stats = Lists.newArrayList();
        stats.addAll(Lists.newArrayList(getToServerRequestStatistics()));
        stats.addAll(Lists.newArrayList(getToClientRequestStatistics()));
        stats.addAll(Lists.newArrayList(getToServerPostStatistics()));
        stats.addAll(Lists.newArrayList(getToClientPostStatistics()));
        return JsonSupport.asJson(stats);
    }

    //////////////////////////////////////////////////
    // Request statistics
    //////////////////////////////////////////////////

    public String toServerRequestStatisticsAsJson() {
        final TrafficStatisticsData[] stats = getToServerRequestStatistics();
        return JsonSupport.asJson(stats);
    }

    public TrafficStatisticsData[] getToServerRequestStatistics() {
        // The summary type chosen here decides which timing summaries the base class fetches for
        // this connector.
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ClientRequestSummary;
        final List<RequestStatistics.Summary> vals = getToServerRequestProcessingInfo(getConnector(), type);
        // The transformer builds a TrafficStatisticsData array from the class passed in.
        return getRequestTransformer().transform(vals, TrafficStatisticsData.class);
    }

    public String[] getToServerRequestStatisticsAsText() {
        // Each statistic's toString becomes one row, and sort() reorders the rows before
        // toStrings, so the text order need not match the array order.
        FixedWidthColumns cols = new FixedWidthColumns(5, ",");
        for (TrafficStatisticsData val : getToServerRequestStatistics())
            cols.add(val.toString());
        return cols.sort().toStrings();
    }

    //////////////////////////////////////////////////
    // Post statistics
    //////////////////////////////////////////////////

    public TrafficStatisticsData[] getToServerPostStatistics() {
        final GetTimingInfoRequest.Type type = GetTimingInfoRequest.Type.ClientPostSummary;
        final List<PostStatistics.Summary> vals = getToServerPostProcessingInfo(getConnector(), type);
        return getPostTransformer().transform(vals, TrafficStatisticsData.class);
    }

    public String[] getToServerPostStatisticsAsText() {
        // Same rendering as the request form, with a different first argument to FixedWidthColumns
        // for the post rows.
        FixedWidthColumns cols = new FixedWidthColumns(2, ",");
        for (TrafficStatisticsData val : getToServerPostStatistics())
            cols.add(val.toString());
        return cols.sort().toStrings();
    }

    //////////////////////////////////////////////////
    // Transit statistics
    //////////////////////////////////////////////////

    @Override
    protected void refreshToServerTransitInfo() {
        // Fills the base class hook by fetching transit summaries for this connector with the
        // ClientTransitSummary type.
        refreshToServerTransitInfo(getConnector(), GetTimingInfoRequest.Type.ClientTransitSummary);
    }
}
