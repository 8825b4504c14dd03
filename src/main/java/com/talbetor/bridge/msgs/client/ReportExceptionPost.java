/*
 * A one-way post that reports a client throwable to the server's log at the level the client
 * chose. On the server it looks up the sender's user group by id through the bridge connection
 * singleton. It then builds a prefix naming the session and group and logs the throwable with its
 * stack under that prefix.
 */
package com.talbetor.bridge.msgs.client;

import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public final class ReportExceptionPost extends RequestFromClient implements GenericPost
{
    private static final long   serialVersionUID = 7039938582087403027L;
    private static final Logger logger           = Logger.getLogger(ReportExceptionPost.class);

    private final long          timestamp        = System.currentTimeMillis();
    private final LogLevel      logLevel;
    private final Throwable     throwable;

    public ReportExceptionPost(final LogLevel level, final Throwable throwable)
    {
        this.logLevel = level;
        this.throwable = throwable;

    }

    @Override
    public void executePostOnServer(final ServerConnector connector, final MessageEvent e) throws StatementException
    {
        final ServerBridgeConnection conn = ServerBridgeConnection.getSingleton();
        final UserGroupAdmin uga = conn.getUserGroupAdmin();

        // The group is resolved on the server from the id that the base request carries, and only
        // its name is used in the message.
        final long userId = getUserGroupId();
        final UserGroup userGroup = uga.getGroupById(userId);

        // Example: session s1 in group ops gives "Remote Exception Client s1 User ops:", which the
        // log follows with the throwable's stack.
        final String status = String.format("Remote Exception Client %s User %s:", this.getSessionName(), userGroup.getName());

        // Each listed LogLevel maps to the log4j method of the same severity; a level not listed
        // falls to default and nothing is logged.
        switch (this.logLevel)
        {
            case Trace:
                ReportExceptionPost.logger.trace(status, this.throwable);
                break;
            case Debug:
                ReportExceptionPost.logger.debug(status, this.throwable);
                break;
            case Info:
                ReportExceptionPost.logger.info(status, this.throwable);
                break;
            case Warn:
                ReportExceptionPost.logger.warn(status, this.throwable);
                break;
            case Error:
                ReportExceptionPost.logger.error(status, this.throwable);
                break;
            case Fatal:
                ReportExceptionPost.logger.fatal(status, this.throwable);
                break;
            default:
                break;
        }
    }
}
