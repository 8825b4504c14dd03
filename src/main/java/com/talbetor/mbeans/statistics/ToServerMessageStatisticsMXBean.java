/*
 * Management interface for traffic going to the server, mirroring the to-client view: counts,
 * transit min, max and average, and per-message statistics as rows or text.
 */
package com.talbetor.mbeans.statistics;

import com.melrotia.doclets.IncludeInDocs;

@IncludeInDocs
public interface ToServerMessageStatisticsMXBean {

    public long getToServerRequestCount();

    public long getToServerPostCount();

    public long getToServerTransitMinMillis();

    public long getToServerTransitMaxMillis();

    public long getToServerTransitAvgMillis();

    public TrafficStatisticsData[] getToServerRequestStatistics();

    public String[] getToServerRequestStatisticsAsText();

    public TrafficStatisticsData[] getToServerPostStatistics();

    public String[] getToServerPostStatisticsAsText();

}
