/*
 * Carries the answer to an InstanceRequest: the instance groups or the scoreboard map, whichever
 * the request's action filled, while the other stays null. The setters store the given objects as
 * passed.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.common.InstanceGroups;
import com.melrotia.dbms.shard.common.InstanceScoreboard;

import java.util.Map;

public class InstanceResponse extends Response {
    private static final long serialVersionUID = -2804171350419637519L;
    private InstanceGroups groups;
    /**
     * Keyed by string, as produced by Instance.getInstanceScoreboardMap on the server.
     */
    private Map<String, InstanceScoreboard> instanceScoreboards;

    public static InstanceResponse newInstanceResponse(Request request) {
        return new InstanceResponse(request);
    }

    private InstanceResponse(Request request) {
        super(request);
    }

    public InstanceGroups getInstanceGroups() {
        return groups;
    }

    public void setInstanceGroups(InstanceGroups groups) {
        this.groups = groups;
    }

    public void setInstanceScoreboards(Map<String, InstanceScoreboard> instances) {
        this.instanceScoreboards = instances;
    }

    public Map<String, InstanceScoreboard> getInstanceScoreboards() {
        return instanceScoreboards;
    }
}
