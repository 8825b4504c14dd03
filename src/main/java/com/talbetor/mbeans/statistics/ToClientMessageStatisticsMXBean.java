/*
 * Management interface for traffic going to clients: request and post counts, cached transit
 * times, and per-message statistics as structured rows or text lines.
 */
package com.talbetor.mbeans.statistics;

public interface ToClientMessageStatisticsMXBean {

    public long getToClientRequestCount();

    public long getToClientPostCount();

    public long getToClientTransitMinMillis();

    public long getToClientTransitMaxMillis();

    public long getToClientTransitAvgMillis();

    public TrafficStatisticsData[] getToClientRequestStatistics();

    public String[] getToClientRequestStatisticsAsText();

    public TrafficStatisticsData[] getToClientPostStatistics();

    public String[] getToClientPostStatisticsAsText();

}
