/*
 * Carries out every JMX operation by sending it as a request or post over the shared server bridge
 * to the connector linked to the MBean server, then reading one field from the typed reply. Each
 * instance takes an id from a static counter and is listed by that id in a static concurrent map,
 * so code holding only the id can find it through getConnection. Opening puts the entry back and
 * closing removes it, so open and close can be repeated. Connection state changes only through
 * updateJmxConnectionStatus, which drops updates not newer than the last one applied. Notification
 * listeners are kept as local NotificationContext entries, and the remote side is told by id to
 * add, remove or update them.
 */
package com.talbetor.jmx;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talbetor.bridge.common.NotificationContext;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.AddMBeanListenerPost;
import com.talbetor.bridge.msgs.server.AddNotificationListenerPost;
import com.talbetor.bridge.msgs.server.CloseJmxConnectionPost;
import com.talbetor.bridge.msgs.server.GetAttributeRequest;
import com.talbetor.bridge.msgs.server.GetAttributeResponse;
import com.talbetor.bridge.msgs.server.GetAttributesRequest;
import com.talbetor.bridge.msgs.server.GetAttributesResponse;
import com.talbetor.bridge.msgs.server.GetDefaultDomainRequest;
import com.talbetor.bridge.msgs.server.GetDefaultDomainResponse;
import com.talbetor.bridge.msgs.server.GetDomainsRequest;
import com.talbetor.bridge.msgs.server.GetDomainsResponse;
import com.talbetor.bridge.msgs.server.GetMBeanCountRequest;
import com.talbetor.bridge.msgs.server.GetMBeanCountResponse;
import com.talbetor.bridge.msgs.server.GetMBeanInfoRequest;
import com.talbetor.bridge.msgs.server.GetMBeanInfoResponse;
import com.talbetor.bridge.msgs.server.GetObjectInstanceRequest;
import com.talbetor.bridge.msgs.server.GetObjectInstanceResponse;
import com.talbetor.bridge.msgs.server.InvokeRequest;
import com.talbetor.bridge.msgs.server.InvokeResponse;
import com.talbetor.bridge.msgs.server.IsInstanceOfRequest;
import com.talbetor.bridge.msgs.server.IsInstanceOfResponse;
import com.talbetor.bridge.msgs.server.IsRegisteredRequest;
import com.talbetor.bridge.msgs.server.IsRegisteredResponse;
import com.talbetor.bridge.msgs.server.OpenJmxConnectionPost;
import com.talbetor.bridge.msgs.server.QueryMBeansRequest;
import com.talbetor.bridge.msgs.server.QueryMBeansResponse;
import com.talbetor.bridge.msgs.server.QueryNamesRequest;
import com.talbetor.bridge.msgs.server.QueryNamesResponse;
import com.talbetor.bridge.msgs.server.ReconnectJmxConectionPost;
import com.talbetor.bridge.msgs.server.RemoveMBeanListenerRequest;
import com.talbetor.bridge.msgs.server.RemoveNotificationListenerRequest;
import com.talbetor.bridge.msgs.server.SetAttributeRequest;
import com.talbetor.bridge.msgs.server.SetAttributesRequest;
import com.talbetor.bridge.msgs.server.SetAttributesResponse;
import com.talbetor.bridge.msgs.server.UpdateNotificationListenerPost;
import com.talbetor.bridge.msgs.server.UpdateNotificationListenersPost;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.Notifications;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.UpdateListener;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanInfo;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXServiceURL;

public class BridgedConnection extends JmxConnection {
	// Connection support
	private static final AtomicLong connectionCounter = new AtomicLong(0L);
	/**
	 * A concurrent map lets getConnection, openJmxConnection and closeJmxConnection run from
	 * different threads without extra locking. Entries hold strong references, so a connection
	 * stays reachable until closeJmxConnection removes it.
	 */
	private static final Map<Long, BridgedConnection> bridgedJmxConnectionMap = Maps.newConcurrentMap();
	/**
	 * A plain ArrayList, and the getter hands out the live list, so adding and reading go
	 * unlocked.
	 */
	private final List<SessionListener<ServerLinkConnector>> sessionListenerList = Lists.newArrayList();

	/**
	 * Time of the last status update applied. It starts at 0, so the first update with a positive
	 * timestamp is accepted. The object also serves as the lock in updateJmxConnectionStatus.
	 */
	private final AtomicLong statusUpdateTimeStamp = new AtomicLong(0L);

	private final long jmxConnectionId;
	private String url;
	private JMXServiceURL serviceUrl;
	private boolean useAgent;

	public BridgedConnection(final MBeanServer mbeanServer, final String name, final String url, final JMXServiceURL serviceURL, final boolean useAgent) throws StatementException {
		super(mbeanServer, name);
		// The id is taken before registration below and never changes, since the field is final,
		// so the map key stays valid for the whole life of the connection.
		this.jmxConnectionId = getConnectionCounter().incrementAndGet();
		this.setServiceUrl(url, serviceURL);
		this.setUseAgent(useAgent);
		// Registered at construction, so the connection can be found by id before
		// openJmxConnection is ever called.
		getBridgedJmxConnectionMap().put(this.getJmxConnectionId(), this);
		addJmxConnectionListener(
		  new JmxConnectionListener() {
			  @Override
			  public void onJmxConnectSuccess() {
				  // Listeners stored in the DBMS for this connection are set up first. The time is
				  // then recorded before the events fire, so getConnectStatusDesc already reports
				  // it when they go out.
				  getMBeanServer().initNotifListenersFromDbms(BridgedConnection.this);
				  setLastConnectActionTime(System.currentTimeMillis());
				  // fireConnectionStatusChange returns the object on which fireNotification is
				  // chained. On connect it is given true and 0; on close it is given false and 1.
				  getMBeanServer()
					.fireConnectionStatusChange(MBeanServer.class, true, getAdminMXBean(), getMXBean())
					.fireNotification(Notifications.MBeanServer, 0, getMBeanServer(), getAdminMXBean(), getMXBean());
			  }

			  @Override
			  public void onJmxConnectionClosed() {
				  setLastConnectActionTime(System.currentTimeMillis());
				  getMBeanServer()
					.fireConnectionStatusChange(MBeanServer.class, false, getAdminMXBean(), getMXBean())
					.fireNotification(Notifications.MBeanServer, 1, getMBeanServer(), getAdminMXBean(), getMXBean());
			  }
		  });
	}

	/**
	 * Yields the text "Not connected" when the MBean server has no linked connector, rather than
	 * failing on null.
	 */
	public String getRemoteAddress() {
		return (this.getServerLinkConnectorContext() != null)
			   ? this.getServerLinkConnectorContext().getRemoteAddress()
			   : "Not connected";
	}

	private static Map<Long, BridgedConnection> getBridgedJmxConnectionMap() { return bridgedJmxConnectionMap; }

	/**
	 * Returns null for an id that was never issued, or whose entry closeJmxConnection has removed.
	 */
	public static BridgedConnection getConnection(final long bridgedJmxConnectionId) {
		return getBridgedJmxConnectionMap().get(bridgedJmxConnectionId);
	}

	private AtomicLong getStatusUpdateTimeStamp() { return this.statusUpdateTimeStamp; }

	private static AtomicLong getConnectionCounter() { return connectionCounter; }

	public void addSessionListener(final SessionListener<ServerLinkConnector> sessionListener) {
		getSessionListenerList().add(sessionListener);
	}

	public List<SessionListener<ServerLinkConnector>> getSessionListenerList() { return sessionListenerList; }

	public long getJmxConnectionId() { return this.jmxConnectionId; }

	public String getUrl() { return this.url; }

	public JMXServiceURL getServiceUrl() { return this.serviceUrl; }

	@Override
	public void setServiceUrl(final String url, final JMXServiceURL serviceUrl) {
		this.url = url;
		this.serviceUrl = serviceUrl;
	}

	public boolean useAgent() { return this.useAgent; }

	@Override
	public void setUseAgent(final boolean useAgent) { this.useAgent = useAgent; }

	private ServerLinkConnector getServerLinkConnectorContext() { return this.getMBeanServer().getServerLinkConnector(); }

	/**
	 * Applies a change only if its timestamp is strictly newer than the last one applied. Example:
	 * after 1000 has been applied, updates stamped 1000 or 999 are logged and dropped, while 1001
	 * is applied. The comparison and the set happen under one lock, so two concurrent updates
	 * cannot both pass the check.
	 */
	public void updateJmxConnectionStatus(final JmxConnectionListener.Type listenerType, final String msg, final long timestamp) {
		synchronized (this.getStatusUpdateTimeStamp()) {
			if (timestamp > this.getStatusUpdateTimeStamp().get()) {
				this.getStatusUpdateTimeStamp().set(timestamp);
				// The message is stored for any accepted type. A type not listed in the switch
				// changes only the message and the timestamp, and leaves the status alone.
				this.setJmxConnectFailureMsg(msg);
				switch (listenerType) {
					case JMX_CONNECT_SUCCESS:
						this.setJmxConnectionStatus(true);
						break;
					case JMX_CONNECTION_CLOSED:
						this.setJmxConnectionStatus(false);
						break;
				}
			} else {
				this.getRemoteLogger()
					.error("Received ConnectionStatusUpdateRequest out of order: " + timestamp + " vs " + this.getStatusUpdateTimeStamp().get());
			}
		}
	}

	// General submit call
	@SuppressWarnings("unchecked")
	private static <T extends GenericResponse> T submit(final BridgedConnection bridgedConnection, final RequestFromServer request) throws StatementException {
		// Sends the request through the bridge singleton, naming the MBean server, its connector
		// and the user group. The unchecked cast is only checked where the caller assigns the
		// result, so each caller must pair a request with its matching response type.
		try {
			return (T) ServerBridgeConnection.getSingleton().submit(bridgedConnection.getMBeanServer().getName(), bridgedConnection.getServerLinkConnectorContext(), bridgedConnection.getUserGroup(), request);
		} catch (ObjectBridgeException e) {
			// A remote exception carried by the bridge error is unwrapped, so the
			// StatementException reports the remote cause. Otherwise the bridge exception itself
			// is wrapped.
			if (e.getRemoteException() != null)
				throw new StatementException(e.getRemoteException());
			else
				throw new StatementException(e);
		}
	}

	@Override
	public void openJmxConnection() throws StatementException {
		// A connection closed before is registered again, so its status updates find it.
		getBridgedJmxConnectionMap().put(this.getJmxConnectionId(), this);
		// The reply is ignored, and this method does not set the connection status itself.
		final OpenJmxConnectionPost post = new OpenJmxConnectionPost(this);
		this.getRemoteLogger().info(String.format("Sending %s for %s", post.getClass().getSimpleName(), this));
		submit(this, post);
	}

	@Override
	public void closeJmxConnection() throws StatementException {
		// Only connections still in the registry are sent a close, and their entry is removed;
		// otherwise the call is logged and nothing is sent.
		if (getBridgedJmxConnectionMap().remove(this.getJmxConnectionId()) != null) {
			final CloseJmxConnectionPost post = new CloseJmxConnectionPost(this);
			this.getRemoteLogger().info(String.format("Sending %s for %s", post.getClass().getSimpleName(), this));
			// The entry was removed before sending. If submit throws, the connection stays
			// unregistered, and a second close only logs.
			submit(this, post);
		} else {
			this.getRemoteLogger().error("Attempted to close already closed BridgedJamxConnection " + this.getJmxConnectionId());
		}
	}

	@Override
	public void forceReconnect() throws StatementException {
		this.getRemoteLogger().info("Sending ForceReconnectJmxConnectionRequest for " + this);
		// Unlike openJmxConnection, this leaves the registry as it is, so a reconnect does not
		// register again a connection that was closed.
		submit(this, new ReconnectJmxConectionPost(this));
	}

	@Override
	public String getDefaultDomain() throws StatementException {
		// This method and the getters after it share one shape: build the request from the
		// arguments, submit it, and return one field of the response. Bridge failures surface as
		// StatementException from submit.
		final GetDefaultDomainResponse response = submit(this, new GetDefaultDomainRequest());
		return response.getDomainName();
	}

	@Override
	public int getMBeanCount() throws StatementException {
		final GetMBeanCountResponse response = submit(this, new GetMBeanCountRequest());
		return response.getMBeanCount();
	}

	@Override
	public Set<ObjectInstance> queryMBeans(final ObjectName objectName, final QueryExp queryExp) throws StatementException {
		final QueryMBeansResponse response = submit(this, new QueryMBeansRequest(objectName, queryExp));
		return response.getObjectNames();
	}

	@Override
	public Set<ObjectName> queryNames(final ObjectName objectName, final QueryExp queryExp) throws StatementException {
		final QueryNamesResponse response = submit(this, new QueryNamesRequest(objectName, queryExp));
		return response.getObjectNames();
	}

	@Override
	public String[] getDomains() throws StatementException {
		final GetDomainsResponse response = submit(this, new GetDomainsRequest());
		return response.getDomains();
	}

	@Override
	public MBeanInfo getMBeanInfo(final ObjectName objectName) throws StatementException {
		final GetMBeanInfoResponse response = submit(this, new GetMBeanInfoRequest(objectName));
		return response.getMBeanInfo();
	}

	@Override
	public Object getAttribute(final ObjectName objectName, final String attribute) throws StatementException {
		final GetAttributeResponse response = submit(this, new GetAttributeRequest(objectName, attribute));
		return response.getObject();
	}

	@Override
	public AttributeList getAttributes(final ObjectName objectName, final String[] attributes) throws StatementException {
		final GetAttributesResponse response = submit(this, new GetAttributesRequest(objectName, attributes));
		return response.getAttributeList();
	}

	@Override
	public void setAttribute(final ObjectName objectName, final Attribute attribute) throws StatementException {
		// The reply is not read, so only a thrown StatementException signals failure.
		submit(this, new SetAttributeRequest(objectName, attribute));
	}

	@Override
	public AttributeList setAttributes(final ObjectName objectName, final AttributeList attributeList) throws StatementException {
		final SetAttributesResponse response = submit(this, new SetAttributesRequest(objectName, attributeList));
		return response.getAttributeList();
	}

	@Override
	public boolean isRegistered(final ObjectName objectName) throws StatementException {
		final IsRegisteredResponse response = submit(this, new IsRegisteredRequest(objectName));
		return response.isRegistered();
	}

	@Override
	public boolean isInstanceOf(final ObjectName objectName, final String className) throws StatementException {
		final IsInstanceOfResponse response = submit(this, new IsInstanceOfRequest(objectName, className));
		return response.isInstanceOf();
	}

	@Override
	public ObjectInstance getObjectInstance(final ObjectName objectName) throws StatementException {
		final GetObjectInstanceResponse response = submit(this, new GetObjectInstanceRequest(objectName));
		return response.getObjectInstance();
	}

	@Override
	public Serializable invoke(final ObjectName objectName, final String methodName, final Object[] params, final String[] signature)
		  throws StatementException {
		final InvokeRequest request;
		try {
			// The request constructor can throw NotSerializableException. It is wrapped so callers
			// see only StatementException, and in that case nothing is submitted.
			request = new InvokeRequest(objectName, methodName, params, signature);

		} catch (NotSerializableException e) {
			throw new StatementException(e);
		}
		final InvokeResponse response = submit(this, request);
		return response.getObject();
	}

	@Override
	public NotificationListener addMBeanNotification(final ObjectName objectName,
													 final NotifListener notifListener,
													 final MBeanListener mbeanListener,
													 final MBean mbean)
		  throws InstanceNotFoundException, IOException, StatementException {
		// On each notification, the NotifListener's lambda runs with its output, the notification
		// wrapped as a shell Notification, and the mbean. The JMX handback is not passed on.
		final NotificationListener listener = new NotificationListener() {
			@Override
			public void handleNotification(final Notification notification, final Object handback) {
				notifListener
				  .getLambdaExpr()
				  .executeLambda(
					notifListener.getOutput(),
					new com.talbetor.shellobjects.Notification(notification),
					mbean);
			}
		};

		// Stored before registration, so the MBeanListener keeps this listener even if
		// addMBeanListener throws afterwards.
		mbeanListener.setNotificationListener(listener);
		// Registers with no filter and with the mbean as handback.
		return this.addMBeanListener(objectName, listener, null, mbean, notifListener, mbeanListener);
	}

	@Override
	public NotificationListener addMBeanListener(final ObjectName objectName, final NotificationListener listener, final NotificationFilter filter, final Object handBack, final NotifListener notifListener, final MBeanListener mbeanListener)
	  throws StatementException {
		// A new notification id is created, keyed to this connection's id as text. The context is
		// added locally and set on the MBeanListener before the post is sent, and a failing submit
		// undoes neither.
		final NotificationContext notificationContext = NotificationContext.newContextWithNewId("" + this.getJmxConnectionId(), objectName, listener, filter, handBack);
		this.getNotificationContextManager().addNotificationContext(notificationContext);
		mbeanListener.setNotificationContext(notificationContext);
		// compareAndSet from null installs the update hook only once per NotifListener, so
		// attaching it to several MBeans does not stack hooks. removeMBeanListener clears the hook
		// once the MBean count is zero.
		notifListener.getUpdateListener().compareAndSet(null, new UpdateListener<NotifListener>() {
			@Override
			public boolean onUpdateEvent(final NotifListener val) {
				try {
					// Each update event sends the NotifListener's current state again. Failures
					// are logged rather than thrown to whoever raised the event.
					BridgedConnection.submit(BridgedConnection.this, new UpdateNotificationListenerPost(notifListener));
				} catch (StatementException e) {
					BridgedConnection.this.getRemoteLogger().error(e);
				}
				return false; // Dont remove event
			}
		});
		// The remote side receives the new id, the object name and the NotifListener. The filter
		// and handback stay only in the local context.
		submit(this, new AddMBeanListenerPost(notificationContext.getNotificationId(), objectName, notifListener));
		return listener;
	}

	@Override
	public NotificationListener addNotificationListener(final NotificationContextManager contextManager, final String notificationId, final ObjectName objectName, final NotificationListener listener, final NotificationFilter filter, final Object handBack) throws InstanceNotFoundException, IOException, StatementException {
		// Uses the caller's context manager and id instead of this connection's. Unlike
		// addMBeanListener, the filter is sent to the remote side.
		contextManager.addNotificationContext(NotificationContext.newContext(notificationId, objectName, listener, filter, handBack));
		submit(this, new AddNotificationListenerPost(notificationId, objectName, filter));
		return listener;
	}

	@Override
	public void removeMBeanListener(final ObjectName objectName,
									final NotificationFilter filter,
									final Object handBack,
									final NotifListener notifListener,
									final MBeanListener mbeanListener) throws StatementException {
		// The hook is cleared only when the MBean count is already zero, so it stays while other
		// MBeans are still attached.
		if (notifListener.getMBeanCount() == 0)
			notifListener.getUpdateListener().set(null);

		// Removal is keyed by the NotifListener's object id, not by a notification id. It is sent
		// before the context is checked, so a null context throws only after the remote side has
		// been told.
		submit(this, new RemoveMBeanListenerRequest(notifListener.getObjectId(), objectName));
		final NotificationContext notificationContext = mbeanListener.getNotificationContext();
		if (notificationContext != null)
			this.getNotificationContextManager().removeNotificationContext(notificationContext);
		else
			throw new StatementException("Null NotificationContext for MBeanListener [%s]", mbeanListener);
	}

	@Override
	public void removeNotificationListener(final NotificationContextManager contextManager, final String notificationId) throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException {
		final NotificationContext notificationContext = contextManager.getNotificationContext(notificationId);
		// The context is removed locally before the request goes out, so a failing submit still
		// leaves it removed locally.
		contextManager.removeNotificationContext(notificationContext);
		submit(this, new RemoveNotificationListenerRequest(notificationId));
	}

	@Override
	public void updateNotificationListeners(final NotificationContextManager contextManager, final String[] notificationIds, final boolean pause, final long timeStamp) throws StatementException {
		// Sends all the listed ids in one post, together with the pause flag and the timestamp.
		submit(this, new UpdateNotificationListenersPost(notificationIds, pause, timeStamp));
	}


	public String getConnectStatusDesc() {
		// Example: "Connected at <date> from <address>". The date is whatever
		// setLastConnectActionTime last stored, for instance from the constructor's listener.
		return String
		  .format("%s at %s from %s", (this.isJmxConnected()) ? "Connected" : "Disconnected", new Date(this.getLastConnectActionTime()).toString(), this.getRemoteAddress());
	}

	@Override
	public String toString() {
		// The session name and the remote address are both read from the MBean server's current
		// connector. This text appears in the open, close and reconnect log lines.
		return String.format("%s %s %s %s [%s]",
							 this.getClass().getSimpleName(),
							 this.getName(),
							 this.getServerLinkConnectorContext() != null ? this.getServerLinkConnectorContext().getSessionName() : "Not connected",
							 this.getUrl(), this.getConnectStatusDesc());
	}

}
