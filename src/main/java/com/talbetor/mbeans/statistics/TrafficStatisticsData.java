/*
 * Holds one immutable row of traffic figures for a single message name: its kind, origin, count
 * and processing min, max and average in milliseconds. MessageStatisticsMBean builds these rows
 * from request and post summaries. The getters expose type and source as enum names, so the MXBean
 * framework and Jackson both see plain strings. toString yields the comma-separated line that the
 * text views sort and print.
 */
package com.talbetor.mbeans.statistics;

import java.beans.ConstructorProperties;

import org.codehaus.jackson.annotate.JsonProperty;

public class TrafficStatisticsData {

    /**
     * Request rows carry processing times; Post rows carry -1 in those fields.
     */
    public enum Type {Request, Post}

    public enum Source {Client, Server}


    private final Type type;
    private final Source source;
    private final String name;
    private final long count;

    public final long processMinMillis;
    public final long processMaxMillis;
    public final long processAvgMillis;

    /**
     * Lets the MXBean framework rebuild instances from composite data; the names and types must
     * match the getters.
     */
    @ConstructorProperties({"type", "source", "name", "count", "processMinMillis", "processMaxMillis", "processAvgMillis"})
    public TrafficStatisticsData(String type, String source, String name, long count, long processMinMillis, long processMaxMillis, long processAvgMillis) {
        // valueOf is case-sensitive, so a name outside the constants, such as "request", throws
        // IllegalArgumentException.
        this(Type.valueOf(type), Source.valueOf(source), name, count, processMinMillis, processMaxMillis, processAvgMillis);
    }

    public TrafficStatisticsData(Type type, Source source, String name, long count, long processMinMillis, long processMaxMillis, long processAvgMillis) {
        this.type = type;
        this.source = source;
        this.name = name;
        this.count = count;
        this.processMinMillis = processMinMillis;
        this.processMaxMillis = processMaxMillis;
        this.processAvgMillis = processAvgMillis;
    }

    @JsonProperty
    public String getType() {
        return this.type.name();
    }

    @JsonProperty
    public String getSource() {
        return this.source.name();
    }

    @JsonProperty
    public String getName() {
        return this.name;
    }

    @JsonProperty
    public long getCount() {
        return this.count;
    }

    @JsonProperty
    public long getProcessAvgMillis() {
        return this.processAvgMillis;
    }

    @JsonProperty
    public long getProcessMaxMillis() {
        return this.processMaxMillis;
    }

    @JsonProperty
    public long getProcessMinMillis() {
        return this.processMinMillis;
    }

    /**
     * Columns follow constructor order. For example, a request from a client named login, seen 12
     * times, with times 3, 40 and 9, prints as Request,Client,login,12,3,40,9.
     */
    @Override
    public String toString() {
        return String.format("%s,%s,%s,%d,%d,%d,%d",
                             this.getType(),
                             this.getSource(),
                             this.getName(),
                             this.getCount(),
                             this.getProcessMinMillis(),
                             this.getProcessMaxMillis(),
                             this.getProcessAvgMillis());
    }

}
