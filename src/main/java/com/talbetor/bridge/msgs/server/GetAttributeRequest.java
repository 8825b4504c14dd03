/*
 * Reads one attribute of one MBean on the client's direct JMX connection and returns it in a
 * GetAttributeResponse. Any failure, including the cast of the value to Serializable, is caught,
 * logged and carried back in the response instead of being thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import java.io.Serializable;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public final class GetAttributeRequest
  extends RequestFromServer
{
  private static final long serialVersionUID = 8284713916834430505L;
  private static final Logger logger = Logger.getLogger(GetAttributeRequest.class);
  
  private final ObjectName objectName;
  private final String attribute;
  
  public GetAttributeRequest(final ObjectName objectName, final String attribute)
  {
    this.objectName = objectName;
    this.attribute = attribute;
  }
  
  public GetAttributeResponse getResponseOnClient(final ClientBridgeConnection bridgeConnection, 
                                                  final ClientConnector clientConnector, 
                                                  final JmxConnectionContext jmxConnectionContext)
  {
    // The response is built first so that the same object can be returned on both the success path
    // and the failure path.
    GetAttributeResponse response = new GetAttributeResponse(this);
    
    try
    {
      final NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();

      final Object object = conn.getAttribute(objectName, attribute);

      // A value that is not Serializable throws ClassCastException here and ends up in the catch
      // below. A null value passes the cast and is stored as null.
      response.setObject((Serializable) object);
    }
    catch (Throwable e)
    {
      // Catching Throwable means even Errors reach the server as a remote exception in the
      // response rather than escaping this method.
      logger.error(String.format("Failed getting attribute %s %s", objectName, attribute));
      response.setRemoteException(e);
    }
    
    return response;
  }
}
