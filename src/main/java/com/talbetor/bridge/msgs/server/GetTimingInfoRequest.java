/*
 * Answers a server request for bridge timing and message-count statistics on the client side. The
 * server builds the request with a Type, and getResponseOnClient reads the matching figures from a
 * MessageScoreBoard into a GetTimingInfoResponse. Client types read the scoreboard of the
 * ClientConnector passed in. Config types read the scoreboard of the ClientBridgeConnection
 * singleton. Each type fills only its own response fields, and the rest keep their defaults.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.common.MessageScoreBoard;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.RequestStatistics;

public final class GetTimingInfoRequest
      extends RequestFromServer
{
    private static final long               serialVersionUID = -291309190408023231L;

    /**
     * Chooses which statistics are gathered: the Client prefix means the given connector's
     * scoreboard, and the Config prefix means the scoreboard of the singleton bridge connection.
     */
    public enum Type
    {
        ClientTransitSummary,
        ClientRequestSummary,
        ClientPostSummary,
        ConfigMessageCount,
        ConfigTransitSummary,
        ConfigRequestSummary,
        ConfigPostSummary,
    }

    /**
     * Serialized with the request and switched on when the client answers it.
     */
    private final Type type;

    public GetTimingInfoRequest(final Type type)
    {
        this.type = type;
    }

    public GetTimingInfoResponse getResponseOnClient(final ClientBridgeConnection clientBridgeConnection,
                                                     final ClientConnector clientConnector,
                                                     final JmxConnectionContext jmxConnectionContext)
    {
        // The response is created before the switch so that a thrown error can still be attached
        // to it and returned.
        final GetTimingInfoResponse response = new GetTimingInfoResponse(this);

        try {
            // A null type makes this switch throw NullPointerException, which the catch below
            // turns into a remote exception on the response.
            switch (this.type) {
                case ClientTransitSummary: {
                    final RequestStatistics.TransitValues vals = clientConnector.getMessageScoreBoard().getRequestStatistics().getTransitValues();
                    response.transitMinMillis   = vals.transitMinMillis;
                    response.transitMaxMillis   = vals.transitMaxMillis;
                    response.transitAvgMillis   = vals.transitAvgMillis;
                    break;
                }
                case ClientRequestSummary: {
                    response.requestSummaryList = clientConnector.getMessageScoreBoard().getRequestStatistics().getSummaryList();
                    break;
                }
                case ClientPostSummary: {
                    response.postSummaryList    = clientConnector.getMessageScoreBoard().getPostStatistics().getSummaryList();
                    break;
                }
                case ConfigMessageCount: {
                    // Reads the singleton, not the clientBridgeConnection parameter, so all four
                    // counters come from that one scoreboard.
                    final MessageScoreBoard vals = ClientBridgeConnection.getSingleton().getMessageScoreBoard();
                    // Only the four counts are set in this case; the transit fields stay at -1 and
                    // both lists stay null.
                    response.toServerRequestCount = vals.getToServerRequestCounter().get();
                    response.toServerPostCount = vals.getToServerPostCounter().get();
                    response.toClientRequestCount = vals.getToClientRequestCounter().get();
                    response.toClientPostCount = vals.getToClientPostCounter().get();
                    break;
                }
                case ConfigTransitSummary: {
                    final RequestStatistics.TransitValues vals = ClientBridgeConnection.getSingleton().getMessageScoreBoard().getRequestStatistics().getTransitValues();
                    response.transitMinMillis   = vals.transitMinMillis;
                    response.transitMaxMillis   = vals.transitMaxMillis;
                    response.transitAvgMillis   = vals.transitAvgMillis;
                    break;
                }
                case ConfigRequestSummary: {
                    response.requestSummaryList = ClientBridgeConnection.getSingleton().getMessageScoreBoard().getRequestStatistics().getSummaryList();
                    break;
                }
                case ConfigPostSummary: {
                    response.postSummaryList = ClientBridgeConnection.getSingleton().getMessageScoreBoard().getPostStatistics().getSummaryList();
                    break;
                }
                // No current constant reaches this branch; the response would keep all its
                // defaults.
                default:
                    break;
            }
        }
        catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
