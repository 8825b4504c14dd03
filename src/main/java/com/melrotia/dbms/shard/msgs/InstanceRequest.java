/*
 * Asks the server for instance metadata. The action chosen at construction decides what the server
 * puts into the InstanceResponse: the instance groups, or the scoreboard map keyed by string. Both
 * come from static Instance lookups, so the answer does not depend on the client context.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.common.Instance;

public class InstanceRequest extends Request {
    private static final long serialVersionUID = -7038602676431349138L;
    private final Action action;

    public enum Action {
        GetInstanceGroups,
        GetInstanceScoreBoards
    }

    public static InstanceRequest newInstanceRequest(ClientContext clientContext,
                                                     Action action) {
        return new InstanceRequest(clientContext, action);
    }

    private InstanceRequest(ClientContext clientContext,
                            Action action) {
        super(clientContext);
        this.action = action;
    }

    public Class<? extends Response> getResponseClass() {
        return InstanceResponse.class;
    }

    @Override
    public Response onServerArrival() {
        InstanceResponse instanceResponse = InstanceResponse.newInstanceResponse(this);
        // Only the field matching the action is filled; the other stays null. For example,
        // GetInstanceGroups leaves getInstanceScoreboards() returning null.
        switch (action) {

            case GetInstanceGroups: {
                instanceResponse.setInstanceGroups(Instance.getInstanceGroups());
                break;
            }

            case GetInstanceScoreBoards: {
                instanceResponse.setInstanceScoreboards(Instance.getInstanceScoreboardMap());
                break;
            }
        }

        return instanceResponse;
    }
}
