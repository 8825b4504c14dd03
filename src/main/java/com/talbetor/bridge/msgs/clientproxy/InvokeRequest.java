/*
 * Carries an operation call on one MBean: the operation name, its argument values and its
 * signature strings. On the server it invokes the operation through the JMX connection and returns
 * the result, or the error, in an InvokeResponse. The arguments are checked for Serializable when
 * the request is built, which is why the constructor can throw and why the stored array has that
 * element type.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import java.io.NotSerializableException;
import java.io.Serializable;

import javax.management.ObjectName;

public final class InvokeRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = -3692517449531482367L;

  private final ObjectName    objectName;
  private final String        methodName;
  private final String[]      signature;
  private final Serializable[] params;

  public InvokeRequest(final ObjectName objectName, final String methodName, final Object[] params,
                       final String[] signature)
      throws NotSerializableException {
    this.objectName = objectName;
    this.methodName = methodName;
    this.signature = signature;
    // A null params array stays null rather than becoming an empty array, and the server passes
    // null on to invoke.
    if (params == null) {
      this.params = null;
    }
    else {
      this.params = new Serializable[params.length];
      for (int i = 0; i < params.length; i++) {
        final Object obj = params[i];
        // Null entries are kept. The first non-null argument that is not Serializable stops
        // construction. For example, a Thread argument for stop() gives the message "Argument of
        // type Thread for stop()".
        if (obj != null && !(obj instanceof Serializable)) {
          final String msg = String.format("Argument of type %s for %s()",
                                           obj.getClass().getSimpleName(),
                                           this.methodName);
          throw new NotSerializableException(msg);
        }
        this.params[i] = (Serializable)params[i];
      }
    }
  }

  @Override
  public InvokeResponse getResponseOnServer(final ClientProxyConnector connector, final JmxConnection jmxConnection) {
    final InvokeResponse response = new InvokeResponse(this);
    try {
      final Object[] objects;
      if (this.params == null) {
        objects = null;
      }
      else {
        // Copies the arguments element by element into an Object[] of the same length for invoke,
        // with null entries kept as null.
        objects = new Object[this.params.length];
        for (int i = 0; i < this.params.length; i++) {
          objects[i] = this.params[i];
        }
      }
      final Serializable val = jmxConnection.invoke(this.objectName,
                                                    this.methodName,
                                                    objects,
                                                    this.signature);
      // The invoke result is already typed Serializable, so it is stored without a cast.
      response.setObject(val);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
