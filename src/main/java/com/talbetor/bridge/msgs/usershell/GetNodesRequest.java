/*
 * Resolves a WebDAV path to tree nodes for a named user and returns them. Before the nodes are
 * sent, each one is tagged with the requested resource type. The user is checked against the
 * connector's session first, and all failures are carried back in the response.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.talbetor.mbeanshell.webdav.WebDavUserContext;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserSession;

import java.util.List;

import org.jboss.netty.channel.MessageEvent;

public final class GetNodesRequest extends RequestFromUserShell {

    private static final long serialVersionUID = 8960692576107678983L;

    private final String userName;
    private final String path;
    private final ResourceType resourceType;

    /**
     * As in the other WebDAV requests, only the user name is kept from the context.
     */
    public GetNodesRequest(final WebDavUserContext userContext,
                           final String path,
                           final ResourceType resourceType) {
        this.userName = userContext.getUserName();
        this.path = path;
        this.resourceType = resourceType;
    }

    private String getUserName() {
        return userName;
    }

    private String getPath() {
        return this.path;
    }

    private ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * After the user lookup and the permission check, the path is normalised, run as a PathQuery,
     * and every leaf node is tagged. Errors are placed in the response and never thrown.
     */
    @Override
    public GetNodesResponse getResponseOnServer(final ServerConnector serverConnector,
                                                final MessageEvent messageEvent) {

        final GetNodesResponse response = new GetNodesResponse(this);

        try {
            // Users are looked up by name through the singleton's user admin, not through the
            // connector.
            final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();

            final User user = userAdmin.getUser(this.getUserName());

            final UserSession userSession = (UserSession)serverConnector.getSession();

            // Validate whether UserSession is valid for this User
            userSession.validatePermissions(user);

            final ServerResource serverResource = user.getSessionContext().getServerResource();

            // A trailing slash gets "." appended, so a directory path resolves to the directory
            // itself. For example, "/a/b/" becomes "/a/b/." while "/a/b" stays unchanged. A null
            // path throws here, and that error is reported in the response.
            final String fullArg = this.getPath() + (this.getPath().endsWith("/") ? "." : "");

            final PathQuery query = new PathQuery(userSession, serverResource, fullArg);

            // Preassign resourceType
            final List<? extends GenericNode> nodes = query.getLeafNodes();
            // Nodes are changed in place before being attached, so the client receives them
            // already tagged. An empty result list is returned as an empty list.
            for (final GenericNode node : nodes) {
                node.assignWebDavValue(this.getResourceType());
            }

            // Assign the nodes to the response so they can be delivered
            response.setNodes(nodes);

        } catch (Throwable e) {
            // On failure the node list stays null.
            response.setRemoteException(e);
        }

        return response;
    }
}
