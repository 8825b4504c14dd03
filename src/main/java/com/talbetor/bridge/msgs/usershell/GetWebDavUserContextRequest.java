/*
 * Looks up a user by name and, if the connector's session allows that user, returns a
 * WebDavUserContext built from that user. If the user is unknown, the context stays null and no
 * error is set. A StatementException clears the context and marks the response unsuccessful. Any
 * other failure is carried as a remote exception.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.mbeanshell.webdav.WebDavUserContext;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserSession;
import com.melrotia.polydsl.grammar.StatementException;

import org.jboss.netty.channel.MessageEvent;

public final class GetWebDavUserContextRequest extends RequestFromUserShell {

    private static final long serialVersionUID = 2443350328742086217L;

    private final String userName;

    public GetWebDavUserContextRequest(final String userName) {
        this.userName = userName;
    }

    private String getUserName() {
        return userName;
    }

    /**
     * There are three outcomes: a context when the user exists and is permitted, a null context
     * for an unknown name, and an error state otherwise.
     */
    @Override
    public GetWebDavUserContextResponse getResponseOnServer(final ServerConnector serverConnector,
                                                            final MessageEvent messageEvent) {

        final GetWebDavUserContextResponse response = new GetWebDavUserContextResponse(this);

        try {
            final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();

            final User user = userAdmin.getUser(this.getUserName());

            // A null user skips the permission check, and the response goes back with no context
            // and no exception.
            if (user != null) {
                final UserSession userSession = (UserSession)serverConnector.getSession();

                // Validate whether UserSession is valid for this User
                userSession.validatePermissions(user);

                response.setWebDavUserContext(new WebDavUserContext(user));
            }

        } catch (StatementException e) {
            // This is treated as a plain failure, without a remote exception.
            response.setWebDavUserContext(null);
            response.setSuccess(false);
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
