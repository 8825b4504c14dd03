/*
 * Base for server messages tied to one bridged JMX connection. The connection object is transient
 * and stays with the sender. Its numeric id is serialized so that the receiver can tell which
 * connection is meant.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.BridgedConnection;

public abstract class JmxConnectionRequest
      extends RequestFromServer
{
    private static final long       serialVersionUID = -1733003184259579693L;
    private transient BridgedConnection  bridgedConnection = null;
    /**
     * -1 until setBridgedConnection runs.
     */
    private long                    bridgedJmxConnectionId = -1;

    protected BridgedConnection getBridgedConnection()
    {
        return this.bridgedConnection;
    }

    protected void setBridgedConnection(final BridgedConnection bridgedConnection)
    {
        this.bridgedConnection = bridgedConnection;
        // Reads the id through the getter, so the argument must be non-null or this line throws
        // NullPointerException.
        this.bridgedJmxConnectionId = getBridgedConnection().getJmxConnectionId();
    }

    public long getBridgedJmxConnectionId()
    {
        return this.bridgedJmxConnectionId;
    }
}
