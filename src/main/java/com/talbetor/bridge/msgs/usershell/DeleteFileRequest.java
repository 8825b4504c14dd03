/*
 * Deletes one WebDAV resource on the server for a named user. The request carries only the user
 * name and a path. On the server it looks up the user and checks that the connector's session
 * allows that user. It then resolves the path in the user's server resource and deletes the node
 * only if exactly one node matches and that node supports deletion.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.WebDavUserContext;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserSession;

import java.util.List;

import org.jboss.netty.channel.MessageEvent;

public final class DeleteFileRequest extends RequestFromUserShell {

    private static final long serialVersionUID = -4506511070841471523L;

    private final String userName;
    private final String path;

    /**
     * Only the user name is taken from the context, so the context object itself is not serialized
     * with the request.
     */
    public DeleteFileRequest(final WebDavUserContext userContext, final String path) {
        this.userName = userContext.getUserName();
        this.path = path;
    }

    private String getUserName() {
        return userName;
    }

    private String getPath() {
        return this.path;
    }

    /**
     * All errors, including a failed permission check, are returned in the response through
     * setRemoteException. A response with no remote exception means the delete ran.
     */
    @Override
    public DeleteFileResponse getResponseOnServer(final ServerConnector serverConnector,
                                                  final MessageEvent messageEvent) {

        final DeleteFileResponse response = new DeleteFileResponse(this);

        try {
            // The connector's session must be a UserSession. Any other type fails the cast, and
            // the error is reported in the response.
            final UserSession userSession = (UserSession)serverConnector.getSession();

            // The user is looked up by the name sent with the request, not taken from the session.
            final User user = ServerBridgeConnection.getSingleton().getUserAdmin().getUser(this.getUserName());

            // Verify user has permission to use this session
            userSession.validatePermissions(user);

            // The path is resolved against the requesting user's own server resource.
            final ServerResource serverResource = user.getSessionContext().getServerResource();

            final PathQuery query = new PathQuery(userSession, serverResource, this.getPath());

            final List<? extends GenericNode> nodes = query.getLeafNodes();

            // Both zero matches and several matches, such as a pattern that hits two files, are
            // refused, so at most one node is ever deleted.
            if (nodes.size() != 1)
                throw new MBeanShellException("Number of nodes != 1");

            final GenericNode node = nodes.get(0);

            // Nodes that do not implement DeletableFile cause an error message that includes the
            // node's path.
            if (!(node instanceof DeletableFile))
                throw new MBeanShellException("%s: Not an element that can be deleted.", node.asPath());

            ((DeletableFile)node).deleteFile(serverResource, node);

            // Returns the same empty response object that was created above; a delete sends back
            // no data.
            return response;

        } catch (Throwable e) {
            response.setRemoteException(e);
            return response;
        }
    }
}
