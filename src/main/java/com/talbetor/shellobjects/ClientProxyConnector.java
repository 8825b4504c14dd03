/*
 * Represents one live client-proxy endpoint: a server connector bound to an MBean server, a
 * session and a port. The constructor records its fields, builds and registers its own MXBean in
 * the system MBean server, and finally fires the construction-complete event. The listener
 * registered in the constructor then attaches the connector to its config member (non-dynamic
 * only), its session, the bridge connection singleton and the admin's name and object-id maps. It
 * also registers MBeans and announces the connection. Deletion reverses these links, then tears
 * down the JMX notification and MBean listeners it accumulated and unregisters MBeans.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbetor.bridge.common.NotificationContext;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.clientproxy.UpdateClientProxyStatusPost;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanListener;
import com.talbetor.mbeans.clientproxies.ClientProxyAdminMBean;
import com.talbetor.mbeans.clientproxies.ClientProxyConnectorMBean;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.RollingQueue;

import java.io.IOException;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public class ClientProxyConnector
    extends ServerConnector<ClientProxyConnector>
    implements FolderSource
{
  private static final long  serialVersionUID = -4076607263294483680L;
  private static final Logger logger          = Logger.getLogger(ClientProxyConnector.class);

  /**
   * Filled by addMBeanListener and emptied on delete; every access synchronizes on the list
   * itself.
   */
  private final transient List<MBeanListener> mbeanListenerList = Lists.newArrayList();
  /**
   * Recent status posts from the server side, held in a rolling queue created with size 20.
   */
  private final transient RollingQueue<UpdateClientProxyStatusPost> serverStatusPosts =
      RollingQueue.newQueue(20);
  /**
   * Written only through setCurrentClientCount; the field has no synchronization.
   */
  private int currentClientCount = 0;

  private final String                 clientSideUserSessionMBeanServerName;
  private final transient ClientProxyConnectorMBean clientProxyMXBean;
  private final int                    port;
  /**
   * Format is config-server-port@host, e.g. config "cfgA", server "srvB", port 9000 and host "h1"
   * give "cfgA-srvB-9000@h1". It also serves as folder name and life-cycle name.
   */
  private final String                 clientProxyMBeanName;

  @Hidden
  public ClientProxyConnector(final String clientSideMBeanServerName,
                              final ClientProxyConfigMember configMember,
                              final GenericSession session,
                              final MBeanServer mbeanServer,
                              final int port,
                              final boolean isDynamic,
                              final MessageEvent messageEvent,
                              final long clientSideClientId)
      throws StatementException {

    // The config is taken from configMember and is null when there is no member; session must be
    // non-null because its user is read here.
    super(Sets.newHashSet(SessionType.ClientProxyConnector),
          configMember,
          (configMember != null) ? configMember
              .getConfig() : null,
          session.getUser(),
          mbeanServer,
          isDynamic,
          messageEvent,
          clientSideClientId, null);

    this.addListener(new ShellObjectListener<ClientProxyConnector>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext sessionContext,
                                        final ClientProxyConnector connector)
          throws StatementException {

        // Dynamic connectors are never tracked by a config member, so only non-dynamic connectors
        // need a non-null one here.
        if (!(connector.isDynamicConnector())) {
          connector.getConfigMember().addConnector(connector);
        }

        connector.getSession().addChild(connector);

        ServerBridgeConnection.getSingleton().addConnector(connector);
        connector.getAdmin().addToNameMap(connector);
        connector.getAdmin().addToObjectIdMap(connector);

        // MBeans are registered before the status change and notification fire, so receivers can
        // reach them.
        connector.registerMBeans();

        // fireConnectionStatusChange returns the connector, which lets the creation notification
        // (code 0) be chained onto it.
        connector
            .fireConnectionStatusChange(ClientProxyConnector.class,
                                        true,
                                        getAdminMXBean(),
                                        getMXBean())
            .fireNotification(Notifications.ClientProxyConnector,
                              0,
                              connector,
                              getAdminMXBean(),
                              getMXBean());
      }

      @Override
      public void onDelete(final DsjiSessionContext sessionContext,
                           final ClientProxyConnector connector)
          throws StatementException {

        if (!(connector.isDynamicConnector())) {
          connector.getConfigMember().removeConnector(connector);
        }

        // The disconnect status and deletion notification (code 1) fire before the connector is
        // removed from its session, the bridge and the admin maps.
        connector
            .fireConnectionStatusChange(ClientProxyConnector.class,
                                        false,
                                        getAdminMXBean(),
                                        getMXBean())
            .fireNotification(Notifications.ClientProxyConnector,
                              1,
                              connector,
                              getAdminMXBean(),
                              getMXBean());

        connector.getSession().removeChild(connector);

        ServerBridgeConnection.getSingleton().removeConnector(connector);
        connector.getAdmin().removeFromNameMap(connector);
        connector.getAdmin().removeFromObjectIdMap(connector);

        // Listener cleanup runs before the MBeans are unregistered.
        connector.removeAllNotificationListeners();
        connector.removeAllMBeanListeners();
        connector.unregisterMBeans();
      }
    });


    clientSideUserSessionMBeanServerName = clientSideMBeanServerName;
    setSession(session);
    // The port must be assigned before the name is built, because the format reads getPort().
    this.port = port;
    clientProxyMBeanName =
        String.format("%s-%s-%d@%s",
                      getConfigName(),
                      getMBeanServerName(),
                      getPort(),
                      getRemoteHostName());

    // The MXBean exists and is in the system MBean server before the construction-complete event,
    // so getMXBean() in the listener returns it.
    clientProxyMXBean = new ClientProxyConnectorMBean(this);
    addMBean(getSystemMBeanServer(),
             getClientProxyMXBean());

    fireConstructorCompleteEvent(true);
  }

  @Override
  protected boolean isLifeCycleLogged() {
    return true;
  }

  @Hidden
  public String getClientSideUserSessionMBeanServerName() {
    return clientSideUserSessionMBeanServerName;
  }

  @Hidden
  public RollingQueue<UpdateClientProxyStatusPost> getServerStatusPosts() {
    return serverStatusPosts;
  }

  @JsonProperty
  @Hidden
  public String getClientProxyMBeanName() {
    return clientProxyMBeanName;
  }

  public MBean getClientProxyConnectorMBean()
      throws StatementException {
    // Resolves the connector's MBean through the system by the object name of its own MXBean.
    return getSystem()
                   .getMBean(getClientProxyMXBean().getMBeanObjectName());
  }

  @Hidden
  public ClientProxyConnectorMBean getClientProxyMXBean() {
    return clientProxyMXBean;
  }

  private List<MBeanListener> getMBeanListenerList() {
    return mbeanListenerList;
  }

  @Hidden
  public int getCurrentClientCount() {
    return currentClientCount;
  }

  @Hidden
  public void setCurrentClientCount(final int currentClientCount) {
    this.currentClientCount = currentClientCount;
  }

  @JsonProperty
  public int getPort() {
    return port;
  }

  @JsonProperty
  public boolean isSystem() {
    return getMBeanServer().isSystem();
  }

  @Override
  @JsonProperty
  @Hidden
  public String getMBeanServerName() {
    return super.getMBeanServerName();
  }

  @Override
  @Hidden
  public String getLifeCycleName() {
    // Life-cycle name, folder name and JSON MBean name are all the same string built in the
    // constructor.
    return getFolderName();
  }

  @Override
  @Hidden
  public String getFolderName() {
    return getClientProxyMBeanName();
  }

  @Override
  @Hidden
  public String getFolderDesc() {
    // Combines the config description with the current connection status, separated by a space.
    return String.format("%s %s", getConfigDesc(), getConnectionStatus());
  }

  @Override
  @Hidden
  public MBean getMBean()
      throws StatementException {
    return getClientProxyConnectorMBean();
  }

  @Override
  public ClientProxyConfig getConfig() {
    return (ClientProxyConfig) super.getConfig();
  }

  @Override
  public ClientProxyConfigMember getConfigMember() {
    return (ClientProxyConfigMember) super.getConfigMember();
  }


  private String getClientProxyName() {
    return getMBeanServerName() + ":" + getPort();
  }

  @Hidden
  public void addServerStatusPost(final UpdateClientProxyStatusPost post) {
    getServerStatusPosts().add(post);
  }

  /**
   * Only connectors started dynamically can be stopped this way; configured ones raise a
   * StatementException.
   */
  public void stopClientProxy()
      throws StatementException {
    if (isDynamicConnector()) {
      stopConnector();
    }
    else {
      throw new StatementException("ClientProxy was not started dynamically.");
    }
  }

  @Override
  protected ServerConnectorMBean getConnectorMBean() {
    return getClientProxyMXBean();
  }

  @Override
  @Hidden
  public ClientProxyAdmin getAdmin() {
    return getGroupSessionContext().getClientProxyAdmin();
  }

  @Override
  @Hidden
  public ClientProxyAdminMBean getAdminMXBean() {
    return getAdmin().getClientProxyAdminMXBean();
  }

  @Override
  @Hidden
  public ClientProxyConnectorMBean getMXBean() {
    return getClientProxyMXBean();
  }

  /**
   * Holds the manager's monitor for the whole pass, removes each context's listener, then clears
   * the map. Failures are logged per context inside removeNotificationListener, so the clear
   * always runs.
   */
  private void removeAllNotificationListeners() {
    final JmxConnection jmxConnection = getMBeanServer().getJmxConnection();
    synchronized (jmxConnection.getNotificationContextManager()) {
      final NotificationContextManager map = jmxConnection
          .getNotificationContextManager();
      for (final NotificationContext notifCtx : map.values()) {
        removeNotificationListener(notifCtx);
      }
      map.clear();
    }
  }

  /**
   * Converts each JMX failure into a StatementException and catches it at once, logging a warning,
   * so no exception leaves this method. The manager itself is passed as the listener, with the
   * notification id.
   */
  private void removeNotificationListener(final NotificationContext notifCtx) {
    final String notificationId = notifCtx.getNotificationId();
    final ObjectName objectName = notifCtx.getObjectName();
    try {
      final JmxConnection jmxConnection = getMBeanServer().getJmxConnection();
      logger.info(String.format("Removing [%s] NotificationListener for [%s][%s]",
                                getSessionName(),
                                notificationId,
                                objectName));
      try {
        jmxConnection.removeNotificationListener(jmxConnection
                                                     .getNotificationContextManager(),
                                                 notificationId);
      }
      catch (InstanceNotFoundException e) {
        throw new StatementException("MBean %s not found.", objectName);
      }
      catch (ListenerNotFoundException e) {
        throw new StatementException("Notification Listener for MBean %s not found.",
                                     objectName);
      }
      catch (IOException e) {
        throw new StatementException(e);
      }
    }
    catch (StatementException e) {
      final String msg = String.format("Failed removing MBeanNotificationListener for %s [%s]",
                                       objectName,
                                       e.getMessage());
      logger.warn(msg);
    }
  }

  @Hidden
  public void addMBeanListener(final MBeanListener lstnr) {
    synchronized (getMBeanListenerList()) {
      getMBeanListenerList().add(lstnr);
    }
  }

  /**
   * Same pattern as the notification cleanup: remove each listener under the list's lock, logging
   * failures, then empty the list.
   */
  @Hidden
  private void removeAllMBeanListeners() {
    synchronized (getMBeanListenerList()) {
      for (final MBeanListener lstnr : getMBeanListenerList()) {
        removeMBeanListener(lstnr);
      }
      getMBeanListenerList().clear();
    }
  }

  /**
   * Removes the listener's notification listener from its object name with null filter and
   * handback. Errors are reduced to a warning, so one failure does not stop the loop in
   * removeAllMBeanListeners.
   */
  private void removeMBeanListener(final MBeanListener mbeanListener) {
    try {
      final JmxConnection jmxConnection = getMBeanServer().getJmxConnection();
      final NotifListener notifListener = mbeanListener.getNotifListener();
      final ObjectName objectName = mbeanListener.getObjectName();
      logger.info(String.format("Removing [%s] MBeanListener for [%s]",
                                getSessionName(),
                                objectName));

      try {
        jmxConnection.removeMBeanListener(objectName,
                                          null,
                                          null,
                                          notifListener,
                                          mbeanListener);
      }
      catch (InstanceNotFoundException e) {
        throw new StatementException("MBean %s not found.", objectName);
      }
      catch (ListenerNotFoundException e) {
        throw new StatementException("MBean Listener for %s not found.",
                                     objectName);
      }
      catch (IOException e) {
        throw new StatementException(e);
      }
    }
    catch (StatementException e) {
      final String msg = String
          .format("Failed removing MBeanNotificationListener for %s [%s]",
                  mbeanListener.getObjectName(),
                  e.getMessage());
      logger.warn(msg);
    }
  }
}
