/*
 * Evaluates one statement for a WebDAV user on the server and returns the result value, success
 * flag and any exception. The named user is checked against the connector's session. The statement
 * is then run with the session owner's Dsji grammar in the connector's WebDAV evaluation context.
 * Afterwards the last result and the session IO state are read from that context.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserSession;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.shell.SessionIO;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

import static java.lang.String.format;

/**
 * Unlike the other requests in this package, this class is not final.
 */
public class WebDavStatementRequest extends RequestFromUserShell {

    private static final long serialVersionUID = -4053336635488715238L;

    private static final Logger logger = Logger.getLogger(WebDavStatementRequest.class);

    private final String userName;
    private final String statement;

    /**
     * The argument is named username, but it is stored as userName.
     */
    public WebDavStatementRequest(final String username, final String statement) {
        this.userName = username;
        this.statement = statement;
    }

    private String getUserName() {
        return userName;
    }

    private String getStatement() {
        return statement;
    }

    @Override
    public WebDavStatementResponse getResponseOnServer(final ServerConnector serverConnector,
                                                       final MessageEvent messageEvent) {

        final WebDavStatementResponse response = new WebDavStatementResponse(this);

        try {
            // The session must be a UserSession; a failed cast is reported in the response.
            final UserSession userSession = (UserSession)serverConnector.getSession();
            final User user = ServerBridgeConnection.getSingleton().getUserAdmin().getUser(this.getUserName());

            // Validate whether UserSession is valid for this User
            userSession.validatePermissions(user);

            final String stmt = this.getStatement();

            // The grammar comes from the session's own user, not from the user named in the
            // request. The named user is used only for the permission check.
            final UserSessionContext sessionContext = userSession.getUser().getSessionContext();

            final DslGrammar grammar = sessionContext.getDsjiGrammar();

            final DsjiEvaluationContext evalContext = serverConnector.getWebDavEvaluationContext();

            // The flags here are fixed as false, true, true, unlike the settings
            // ShellStatementRequest uses.
            grammar.evaluateSingleLine(evalContext, stmt, false, true, true);

            // The value is read from the evaluation context after evaluation, not returned by the
            // grammar call.
            final Object result = evalContext.getLastResult();

            // Only serializable results can be sent. Any other result is logged and dropped, and
            // the result value stays null.
            if (result != null) {
                if (result instanceof Serializable)
                    response.setResultValue((Serializable)result);
                else
                    logger.warn(format("Unable to resturn %s value in %s",
                                       result.getClass().getSimpleName(),
                                       response.getClass().getSimpleName()));
            }

            final SessionIO sessionIO = evalContext.getSessionIO();

            final boolean success = sessionIO.hadSuccess();

            response.setSuccess(success);

            // An exception recorded in the session IO is reported in two ways: as a "SimpleName:
            // message" string and as the remote exception. Evaluation errors therefore show up
            // here even though evaluateSingleLine did not throw.
            if (sessionIO.getExceptionThrown() != null) {
                final Throwable e = sessionIO.getExceptionThrown();
                response.setExceptionMsg(format("%s: %s", e.getClass().getSimpleName(), e.getMessage()));
                response.setRemoteException(e);
            }

        } catch (Throwable e) {
            // This covers failures in the lookup, permission check or evaluation steps that were
            // thrown instead of recorded.
            response.setRemoteException(e);
        }

        return response;
    }
}
