package com.talbetor.proxy;

import com.google.common.base.Throwables;
import com.talbetor.bridge.client.ClientProxyConnector;
import com.talbetor.bridge.common.NotificationContext;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.bridge.msgs.clientproxy.AddNotificationListenerPost;
import com.talbetor.bridge.msgs.clientproxy.GetAttributeRequest;
import com.talbetor.bridge.msgs.clientproxy.GetAttributeResponse;
import com.talbetor.bridge.msgs.clientproxy.GetAttributesRequest;
import com.talbetor.bridge.msgs.clientproxy.GetAttributesResponse;
import com.talbetor.bridge.msgs.clientproxy.GetDefaultDomainRequest;
import com.talbetor.bridge.msgs.clientproxy.GetDefaultDomainResponse;
import com.talbetor.bridge.msgs.clientproxy.GetDomainsRequest;
import com.talbetor.bridge.msgs.clientproxy.GetDomainsResponse;
import com.talbetor.bridge.msgs.clientproxy.GetMBeanCountRequest;
import com.talbetor.bridge.msgs.clientproxy.GetMBeanCountResponse;
import com.talbetor.bridge.msgs.clientproxy.GetMBeanInfoRequest;
import com.talbetor.bridge.msgs.clientproxy.GetMBeanInfoResponse;
import com.talbetor.bridge.msgs.clientproxy.GetObjectInstanceRequest;
import com.talbetor.bridge.msgs.clientproxy.GetObjectInstanceResponse;
import com.talbetor.bridge.msgs.clientproxy.InvokeRequest;
import com.talbetor.bridge.msgs.clientproxy.InvokeResponse;
import com.talbetor.bridge.msgs.clientproxy.IsInstanceOfRequest;
import com.talbetor.bridge.msgs.clientproxy.IsInstanceOfResponse;
import com.talbetor.bridge.msgs.clientproxy.IsRegisteredRequest;
import com.talbetor.bridge.msgs.clientproxy.IsRegisteredResponse;
import com.talbetor.bridge.msgs.clientproxy.QueryMBeansRequest;
import com.talbetor.bridge.msgs.clientproxy.QueryMBeansResponse;
import com.talbetor.bridge.msgs.clientproxy.QueryNamesRequest;
import com.talbetor.bridge.msgs.clientproxy.QueryNamesResponse;
import com.talbetor.bridge.msgs.clientproxy.RemoveNotificationRequest;
import com.talbetor.bridge.msgs.clientproxy.RequestFromClientProxy;
import com.talbetor.bridge.msgs.clientproxy.SetAttributeRequest;
import com.talbetor.bridge.msgs.clientproxy.SetAttributesRequest;
import com.talbetor.bridge.msgs.clientproxy.SetAttributesResponse;
import com.talbetor.rmi.TalbeTorConnectorServer;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.loading.ClassLoaderRepository;

/**
 * The MBean server a client proxy's RMI connector serves: each call is sent to the TalbeTor server
 * as a clientproxy request and runs there on the user's MBean server. A JMException met there is
 * thrown here as from a local MBean server; any other failure comes as a JMRuntimeException.
 */
public class MBeanServerProxy implements MBeanServer {

    /**
     * Classes are loaded by the proxy's own class loader.
     */
    private static final ClassLoaderRepository CLASS_LOADER_REPOSITORY = new ClassLoaderRepository() {
        // Every lookup goes to the proxy's own loader, so the exclude and stop loaders are
        // ignored.
        @Override
        public Class<?> loadClass(final String className) throws ClassNotFoundException {
            return Class.forName(className, false, MBeanServerProxy.class.getClassLoader());
        }

        @Override
        public Class<?> loadClassWithout(final ClassLoader exclude, final String className) throws ClassNotFoundException {
            return loadClass(className);
        }

        @Override
        public Class<?> loadClassBefore(final ClassLoader stop, final String className) throws ClassNotFoundException {
            return loadClass(className);
        }
    };

    /**
     * Volatile so a connector replaced through setClientProxy is seen by the threads serving
     * calls.
     */
    private volatile ClientProxyConnector clientProxy;
    /**
     * Null until setConnectorServer; the notification listener methods use it, so it must be set
     * before they are called.
     */
    private volatile TalbeTorConnectorServer connectorServer = null;

    public MBeanServerProxy(final ClientProxyConnector clientProxy) {
        this.clientProxy = clientProxy;
    }

    private ClientProxyConnector getClientProxy() {
        return this.clientProxy;
    }

    public void setClientProxy(final ClientProxyConnector clientProxy) {
        this.clientProxy = clientProxy;
    }

    private TalbeTorConnectorServer getConnectorServer() {
        return this.connectorServer;
    }

    public void setConnectorServer(final TalbeTorConnectorServer connectorServer) {
        this.connectorServer = connectorServer;
    }

    /**
     * Sends the request and waits for its response; a failure is rethrown as the JMException (or
     * JMRuntimeException) found in the remote exception's causes.
     */
    private <T extends GenericResponse> T submit(final RequestFromClientProxy request) throws JMException {
        try {
            // T is unchecked: if the reply isn't the type the caller expects, the
            // ClassCastException comes at the caller.
            return this.getClientProxy().<T>submit(request);
        } catch (final ObjectBridgeException e) {
            // With no remote exception attached, the bridge failure itself is wrapped in a
            // JMRuntimeException.
            if (e.getRemoteException() != null) {
                // The chain runs from the outer exception inward, so the outermost JMX exception
                // is rethrown as it came.
                for (Throwable cause : Throwables.getCausalChain(e.getRemoteException())) {
                    if (cause instanceof JMException)
                        throw (JMException) cause;
                    if (cause instanceof JMRuntimeException)
                        throw (JMRuntimeException) cause;
                }
            }
            throw unexpected(e);
        }
    }

    /**
     * For the calls that declare no JMException: one that comes back is unexpected.
     */
    private <T extends GenericResponse> T submitUnchecked(final RequestFromClientProxy request) {
        try {
            return this.<T>submit(request);
        } catch (final JMException e) {
            throw unexpected(e);
        }
    }

    private static JMRuntimeException unexpected(final Exception e) {
        // The message is copied and the original kept as cause, so the stack trace still shows the
        // remote failure.
        final JMRuntimeException failure = new JMRuntimeException(e.getMessage());
        failure.initCause(e);
        return failure;
    }

    private static RuntimeOperationsException notOffered(final String operation) {
        // RuntimeOperationsException is a JMRuntimeException, so callers see it like other JMX
        // runtime failures.
        return new RuntimeOperationsException(new UnsupportedOperationException(operation + " is not offered by a client proxy"));
    }

    @Override
    public Object getAttribute(final ObjectName name, final String attribute)
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
        try {
            return this.<GetAttributeResponse>submit(new GetAttributeRequest(name, attribute)).getObject();
        } catch (final JMException e) {
            // propagateIfPossible takes at most two classes, hence two calls; a JMException of any
            // other type becomes a JMRuntimeException.
            Throwables.propagateIfPossible(e, MBeanException.class, AttributeNotFoundException.class);
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class, ReflectionException.class);
            throw unexpected(e);
        }
    }

    @Override
    public AttributeList getAttributes(final ObjectName name, final String[] attributes)
            throws InstanceNotFoundException, ReflectionException {
        try {
            return this.<GetAttributesResponse>submit(new GetAttributesRequest(name, attributes)).getAttributeList();
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class, ReflectionException.class);
            throw unexpected(e);
        }
    }

    @Override
    public void setAttribute(final ObjectName name, final Attribute attribute)
            throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException,
                   MBeanException, ReflectionException {
        try {
            // The response carries nothing needed; returning normally means the attribute was set.
            this.submit(new SetAttributeRequest(name, attribute));
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class, AttributeNotFoundException.class);
            Throwables.propagateIfPossible(e, InvalidAttributeValueException.class, MBeanException.class);
            Throwables.propagateIfPossible(e, ReflectionException.class);
            throw unexpected(e);
        }
    }

    @Override
    public AttributeList setAttributes(final ObjectName name, final AttributeList attributes)
            throws InstanceNotFoundException, ReflectionException {
        try {
            return this.<SetAttributesResponse>submit(new SetAttributesRequest(name, attributes)).getAttributeList();
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class, ReflectionException.class);
            throw unexpected(e);
        }
    }

    @Override
    public Object invoke(final ObjectName name, final String operationName, final Object[] params, final String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
        try {
            return this.<InvokeResponse>submit(new InvokeRequest(name, operationName, params, signature)).getObject();
        } catch (final NotSerializableException e) {
            // A parameter that can't be serialized is the caller's error, so it is reported as an
            // illegal argument.
            throw new RuntimeOperationsException(new IllegalArgumentException(e.getMessage(), e));
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class, MBeanException.class);
            Throwables.propagateIfPossible(e, ReflectionException.class);
            throw unexpected(e);
        }
    }

    @Override
    public MBeanInfo getMBeanInfo(final ObjectName name)
            throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        try {
            return this.<GetMBeanInfoResponse>submit(new GetMBeanInfoRequest(name)).getMBeanInfo();
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class, IntrospectionException.class);
            Throwables.propagateIfPossible(e, ReflectionException.class);
            throw unexpected(e);
        }
    }

    @Override
    public ObjectInstance getObjectInstance(final ObjectName name) throws InstanceNotFoundException {
        try {
            return this.<GetObjectInstanceResponse>submit(new GetObjectInstanceRequest(name)).getObjectInstance();
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class);
            throw unexpected(e);
        }
    }

    @Override
    public Set<ObjectInstance> queryMBeans(final ObjectName name, final QueryExp query) {
        return this.<QueryMBeansResponse>submitUnchecked(new QueryMBeansRequest(name, query)).getResults();
    }

    @Override
    public Set<ObjectName> queryNames(final ObjectName name, final QueryExp query) {
        return this.<QueryNamesResponse>submitUnchecked(new QueryNamesRequest(name, query)).getResults();
    }

    @Override
    public boolean isRegistered(final ObjectName name) {
        return this.<IsRegisteredResponse>submitUnchecked(new IsRegisteredRequest(name)).isRegistered();
    }

    @Override
    public boolean isInstanceOf(final ObjectName name, final String className) throws InstanceNotFoundException {
        try {
            return this.<IsInstanceOfResponse>submit(new IsInstanceOfRequest(name, className)).isInstanceOf();
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class);
            throw unexpected(e);
        }
    }

    @Override
    public Integer getMBeanCount() {
        return this.<GetMBeanCountResponse>submitUnchecked(new GetMBeanCountRequest()).getCount();
    }

    @Override
    public String getDefaultDomain() {
        return this.<GetDefaultDomainResponse>submitUnchecked(new GetDefaultDomainRequest()).getDefaultDomain();
    }

    @Override
    public String[] getDomains() {
        return this.<GetDomainsResponse>submitUnchecked(new GetDomainsRequest()).getDomains();
    }

    /**
     * The listener is kept here under a new notification id, and the server registers one that
     * posts back each notification under that id (server/DeliverNotificationPost).
     */
    @Override
    public void addNotificationListener(final ObjectName name,
                                        final NotificationListener listener,
                                        final NotificationFilter filter,
                                        final Object handback)
            throws InstanceNotFoundException {
        // The context is stored here before the server is asked to register, so a notification
        // arriving at once finds its listener.
        final NotificationContext context = NotificationContext.newContextWithNewId(this.getClientProxy().getMBeanName(),
                                                                                     name, listener, filter, handback);
        this.getConnectorServer().getNotificationContextManager().addNotificationContext(context);
        try {
            // The post carries only the id, name and filter; the listener and handback stay on
            // this side.
            this.submit(new AddNotificationListenerPost(context.getNotificationId(), name, filter));
        } catch (final JMException e) {
            Throwables.propagateIfPossible(e, InstanceNotFoundException.class);
            throw unexpected(e);
        }
    }

    @Override
    public void removeNotificationListener(final ObjectName name, final NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException {
        // Per the MBeanServer contract this form removes every registration of the listener,
        // whatever its filter and handback.
        this.removeNotificationListeners(NotificationContext.Type.Partial,
                                         NotificationContext.newContext(null, name, listener, null, null));
    }

    @Override
    public void removeNotificationListener(final ObjectName name,
                                           final NotificationListener listener,
                                           final NotificationFilter filter,
                                           final Object handback)
            throws InstanceNotFoundException, ListenerNotFoundException {
        this.removeNotificationListeners(NotificationContext.Type.Full,
                                         NotificationContext.newContext(null, name, listener, filter, handback));
    }

    /**
     * Removes every registration that matches the given one, here and on the server.
     */
    private void removeNotificationListeners(final NotificationContext.Type type, final NotificationContext registration)
            throws InstanceNotFoundException, ListenerNotFoundException {
        final NotificationContextManager manager = this.getConnectorServer().getNotificationContextManager();
        final List<NotificationContext> matches = manager.getMatches(type, registration);
        // No match fails before any request is sent.
        if (matches.isEmpty())
            throw new ListenerNotFoundException(String.format("No matching listener registered on %s", registration.getObjectName()));

        for (NotificationContext context : matches) {
            // Each match is dropped here before its server request; if one request fails, the loop
            // stops and the earlier removals stay done.
            manager.removeNotificationContext(context);
            try {
                this.submit(new RemoveNotificationRequest(context.getNotificationId()));
            } catch (final JMException e) {
                Throwables.propagateIfPossible(e, InstanceNotFoundException.class, ListenerNotFoundException.class);
                throw unexpected(e);
            }
        }
    }

    @Override
    public ClassLoader getClassLoaderFor(final ObjectName mbeanName) {
        // The name isn't checked: any name, registered or not, gets the proxy's loader.
        return MBeanServerProxy.class.getClassLoader();
    }

    @Override
    public ClassLoader getClassLoader(final ObjectName loaderName) {
        return MBeanServerProxy.class.getClassLoader();
    }

    @Override
    public ClassLoaderRepository getClassLoaderRepository() {
        return CLASS_LOADER_REPOSITORY;
    }

    /*********************************************************************************
     * No clientproxy messages exist for these: they are not offered
     *********************************************************************************/

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name) {
        // No request is sent; the call fails at once with a RuntimeOperationsException.
        throw notOffered("createMBean");
    }

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final ObjectName loaderName) {
        throw notOffered("createMBean");
    }

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final Object[] params,
                                      final String[] signature) {
        throw notOffered("createMBean");
    }

    @Override
    public ObjectInstance createMBean(final String className, final ObjectName name, final ObjectName loaderName,
                                      final Object[] params, final String[] signature) {
        throw notOffered("createMBean");
    }

    @Override
    public ObjectInstance registerMBean(final Object object, final ObjectName name) {
        throw notOffered("registerMBean");
    }

    @Override
    public void unregisterMBean(final ObjectName name) {
        throw notOffered("unregisterMBean");
    }

    @Override
    public Object instantiate(final String className) {
        throw notOffered("instantiate");
    }

    @Override
    public Object instantiate(final String className, final ObjectName loaderName) {
        throw notOffered("instantiate");
    }

    @Override
    public Object instantiate(final String className, final Object[] params, final String[] signature) {
        throw notOffered("instantiate");
    }

    @Override
    public Object instantiate(final String className, final ObjectName loaderName, final Object[] params,
                              final String[] signature) {
        throw notOffered("instantiate");
    }

    @Override
    @Deprecated
    public ObjectInputStream deserialize(final ObjectName name, final byte[] data) {
        throw notOffered("deserialize");
    }

    @Override
    @Deprecated
    public ObjectInputStream deserialize(final String className, final byte[] data) {
        throw notOffered("deserialize");
    }

    @Override
    @Deprecated
    public ObjectInputStream deserialize(final String className, final ObjectName loaderName, final byte[] data) {
        throw notOffered("deserialize");
    }

    @Override
    public void addNotificationListener(final ObjectName name, final ObjectName listener, final NotificationFilter filter,
                                        final Object handback) {
        throw notOffered("addNotificationListener with a listener MBean");
    }

    @Override
    public void removeNotificationListener(final ObjectName name, final ObjectName listener) {
        throw notOffered("removeNotificationListener with a listener MBean");
    }

    @Override
    public void removeNotificationListener(final ObjectName name, final ObjectName listener, final NotificationFilter filter,
                                           final Object handback) {
        throw notOffered("removeNotificationListener with a listener MBean");
    }
}
