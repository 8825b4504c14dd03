/*
 * Carries a JMX operation invocation from the server to the client and runs it there. The
 * constructor checks that each argument can be serialized and stores the arguments as Serializable
 * values. getResponseOnClient copies them back into an Object array and invokes the operation on
 * the context's non-bridged connection. It wraps the result, or any thrown error, in an
 * InvokeResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import java.io.NotSerializableException;
import java.io.Serializable;

import javax.management.ObjectName;

public final class InvokeRequest
      extends RequestFromServer
{
    private static final long       serialVersionUID = 3254296194582196061L;
    private final ObjectName        objectName;
    private final String            methodName;
    private final String[]          signature;
    /**
     * Null when the caller passed no argument array; null elements inside the array are kept as
     * they are.
     */
    private final Serializable[]    params;

    public InvokeRequest(final ObjectName name,
                         final String operationName,
                         final Object[] params,
                         final String[] signature) throws NotSerializableException
    {
        this.objectName = name;
        this.methodName = operationName;
        this.signature = signature;

        // A null array stays null rather than becoming an empty one, and it reaches invoke as
        // null.
        if (params == null)
            this.params = null;
        else {
            this.params = new Serializable[params.length];
            for (int i = 0; i < params.length; i++) {
                final Object obj = params[i];
                // Null arguments pass this check; the first argument that is not serializable
                // aborts construction. For example, a Thread argument for method start gives the
                // message "Argument of type Thread for start()".
                if (obj != null && !(obj instanceof Serializable)) {
                    final String msg = String.format("Argument of type %s for %s()",
                                                     obj.getClass().getSimpleName(),
                                                     this.methodName);
                    throw new NotSerializableException(msg);
                }
                this.params[i] = (Serializable) params[i];
            }
        }
    }

    public InvokeResponse getResponseOnClient(final ClientBridgeConnection clientBridgeConnection,
                                              final ClientConnector clientConnector,
                                              final JmxConnectionContext jmxConnectionContext)
    {
        final InvokeResponse response = new InvokeResponse(this);

        try {
            final Object[] objects;
            // Rebuilds a plain Object array to match the parameter type of invoke, leaving the
            // Serializable[] field untouched.
            if (this.params == null) {
                objects = null;
            }
            else {
                objects = new Object[this.params.length];
                for (int i = 0; i < this.params.length; i++) {
                    objects[i] = this.params[i];
                }
            }

            final NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();
            final Object object = conn.invoke(this.objectName, this.methodName, objects, this.signature);
            // A result that is not Serializable fails this cast with ClassCastException, which the
            // catch records as the remote exception.
            response.setObject((Serializable) object);
        }
        catch (final Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
