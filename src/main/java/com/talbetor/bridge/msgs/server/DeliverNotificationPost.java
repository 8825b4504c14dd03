package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.ClientProxyConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.Notification;

/**
 * Routes a notification that arrived from the server to the local RMI connector server's
 * registered callbacks.
 */
public final class DeliverNotificationPost
  extends RequestFromServer
  implements GenericPost
{
  private static final long serialVersionUID = -1007779594798928925L;
  
  private final String notificationId;
  private final Notification notification;
  
  public DeliverNotificationPost(final String notificationId, final Notification notification)
  {
    this.notificationId = notificationId;
    this.notification = notification;
  }
  
  public void executePostOnClient(final ClientBridgeConnection bridgeConnection, 
                                  final ClientConnector clientConnector, 
                                  final JmxConnectionContext jmxConnectionContext)
    throws StatementException
  {
    // This cast assumes the post is always executed through a ClientProxyConnector; any other
    // connector type throws ClassCastException.
    ClientProxyConnector clientProxy = (ClientProxyConnector) clientConnector;
    
    // If the RMI server hasn't been started, we have no where to route the notification
    if (!clientProxy.isRmiServerRunning())
    {
      // Notifications arriving while the RMI server is down are dropped silently, not queued.
      return;
    }
    
    // If we have a running RMI server, try to get a hold of the notification manager, which will have the
    // map of all registered notifications
    final NotificationContextManager manager = clientProxy
                                               .getRmiConnectorServer()
                                               .getNotificationContextManager();
    
    // Look up the notification context
    manager.performNotificationCallback(notificationId, notification);
  }

  @Override
  public String toString()
  {
    return super.toString() + " " + notificationId;
  }
}
