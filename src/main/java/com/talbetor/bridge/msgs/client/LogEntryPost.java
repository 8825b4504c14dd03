/*
 * A one-way post that ships a client log record to the server, where executePostOnServer hands it
 * to the connector's addLogEntry. The constructor stamps the creation time and rejects any
 * non-null payload that is not Serializable, so the post itself can cross the wire. toString
 * builds the message text, and asLogEntry wraps that text with the level and source.
 */
package com.talbetor.bridge.msgs.client;

import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;
import com.melrotia.util.PrintString;

import java.io.Serializable;
import java.util.Date;

import org.jboss.netty.channel.MessageEvent;

public final class LogEntryPost extends RequestFromClient implements GenericPost
{
    private static final long   serialVersionUID = -692661551241519294L;

    /**
     * Taken when the post is built, so the time reflects the sender rather than the moment the
     * server processes the post.
     */
    private final long          timeStamp        = System.currentTimeMillis();
    private final LogLevel      logLevel;
    private final boolean       writeToXmpp;
    private final Serializable  object;
    private final Throwable     exception;

    public LogEntryPost(final LogLevel level, final boolean writeToXmpp, final Object object, final Throwable exception) throws ObjectBridgeException
    {
        this.logLevel = level;
        this.writeToXmpp = writeToXmpp;

        if (object == null || object instanceof Serializable)
            this.object = (Serializable) object;
        else
            throw new ObjectBridgeException("Does not implement Serializable: %s", object.getClass());
        this.exception = exception;
    }

    @Override
    public void executePostOnServer(final ServerConnector connector, final MessageEvent e)
    {
        connector.addLogEntry(this);
    }

    public boolean isWriteToXmpp()
    {
        return this.writeToXmpp;
    }

    @Override
    public String toString()
    {
        // Example: payload "disk full", an IOException with message "x" and source s1 give "[disk
        // full][IOException : x] [s1] at " followed by the creation date.
        final PrintString ps = new PrintString();

        if (object != null)
            ps.printf("[%s]", this.object);

        if (this.exception != null)
            ps.printf("[%s : %s]", this.exception.getClass().getSimpleName(), this.exception.getMessage());

        if (this.getSource() != null)
            ps.printf(" [%s]", this.getSource());

        ps.printf(" at %s", new Date(this.timeStamp));

        return ps.toString();
    }

    public LogEntry asLogEntry()
    {
        return new LogEntry(this.logLevel, this.getSource(), this.toString());
    }
}
