/*
 * Represents one user's session from a remote host and ties it into shared registries when its
 * construction completes, undoing that on delete. The constructor installs a listener: on
 * construction complete it adds the session to its config, to the server bridge connector list and
 * to the admin's name and object-id maps, registers MBeans, then fires a connected status change
 * and a notification. On delete it fires the disconnected status and notification, reverses the
 * registrations and unregisters MBeans. Statement helpers build text statements that address the
 * client-side MBean and run them through the user's session context.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.launcher.GenericOptions;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.mbeans.usersessions.UserSessionAdminMBean;
import com.talbetor.mbeans.usersessions.UserSessionMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public abstract class UserSession<S extends UserSession, T extends GenericOptions>
        extends GenericSession<S, T> implements FolderSource, MBeanContextManagerSource {
    private static final long serialVersionUID = 4494339761802801439L;
    private static final Logger logger = Logger.getLogger(UserSession.class);
    /**
     * Shared by all instances, and each constructor call takes the next value, so two sessions
     * with the same user and remote name still get distinct MBean server names.
     */
    private static final AtomicLong instanceCounter = new AtomicLong(0);
    private final transient MBeanContextManager mbeanContextManager = new MBeanContextManager();
    /**
     * Not assigned in this class; getUserSessionMXBean, getMXBean and getConnectorMBean all return
     * this field as it stands, and getUserSessionMBean dereferences it.
     */
    protected transient UserSessionMBean userSessionMXBean;
    private final String clientSideUserSessionObjectName;
    private final String clientSideUserSessionMBeanServerName;

    @Hidden
    protected UserSession(final Set<SessionType> childSessionTypes, final UserSessionConfig sessionConfig,
                          final String hostName, final T options, final String clientSideUserSessionObjectName,
                          final User user, final MessageEvent event, final long clientSideClientId)
            throws StatementException {
        super(childSessionTypes, sessionConfig, hostName, user, options, event, clientSideClientId, null);

        // These callbacks run later, when the construction-complete and delete events fire, not
        // during this constructor.
        addListener(new ShellObjectListener<S>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall, final DsjiSessionContext sessionContext,
                                              final UserSession session) {

                // The cast holds because the constructor only accepts a UserSessionConfig as the
                // session's config.
                final UserSessionConfig sessionConfig = (UserSessionConfig)session.getConfig();
                sessionConfig.addSession(session);
                ServerBridgeConnection.getSingleton().addConnector(session);
                session.getAdmin().addToNameMap(session);
                session.getAdmin().addToObjectIdMap(session);
                // MBeans are registered after the map entries and before the events below, so the
                // status change and notification are fired with the beans in place. The
                // unqualified getAdminMXBean and getMXBean calls resolve to the enclosing
                // UserSession, not to the session parameter.
                session.registerMBeans();

                // The notification passes 0 here, where onDelete passes 1 for the same
                // Notifications.UserSession kind.
                session.fireConnectionStatusChange(UserSession.class, true, getAdminMXBean(), getMXBean())
                       .fireNotification(Notifications.UserSession,
                                         0,
                                         session,
                                         getAdminMXBean(),
                                         getMXBean());
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final UserSession session) {
                // Events fire before the removals, so receivers still find the session registered.
                // Any Throwable from these steps is logged and swallowed so MBean unregistration
                // below still runs, but the removals after a failing step are skipped.
                try {
                    session.fireConnectionStatusChange(UserSession.class, false, getAdminMXBean(), getMXBean())
                           .fireNotification(Notifications.UserSession,
                                             1,
                                             session,
                                             getAdminMXBean(),
                                             getMXBean());
                    session.getConfig().removeSession(session);
                    ServerBridgeConnection.getSingleton().removeConnector(session);
                    session.getAdmin().removeFromNameMap(session);
                    session.getAdmin().removeFromObjectIdMap(session);
                }
                catch (Throwable e) {
                    logger.error("In UserSession.onDelete()", e);
                }


                // Outside the try, so it runs even when cleanup above failed partway; an exception
                // from here propagates to the event caller.
                session.unregisterMBeans();
            }
        });

        this.clientSideUserSessionObjectName = clientSideUserSessionObjectName;
        // Example: user name "alice", remote name "hostA" and third instance give "alice@hostA-3".
        // getRemoteName depends on options already set by the superclass constructor.
        this.clientSideUserSessionMBeanServerName = String.format("%s@%s-%d",
                                                                  getUser().getName(),
                                                                  getRemoteName(),
                                                                  instanceCounter.incrementAndGet());
    }

    @Override
    protected boolean isLifeCycleLogged() {
        return true;
    }

    public String getClientSideUserSessionMBeanServerName() {
        return this.clientSideUserSessionMBeanServerName;
    }

    @Override
    @Hidden
    public String getLifeCycleName() {
        // Chains to getFolderName and then to the MBean server name, so the lifecycle name, folder
        // name and server name are the same string.
        return this.getFolderName();
    }

    @Override
    @Hidden
    public String getFolderName() {
        return this.getClientSideUserSessionMBeanServerName();
    }

    @Override
    @Hidden
    public String getFolderDesc() {
        return "";
    }

    @Override
    @Hidden
    public MBeanContextManager getMBeanContextManager() {
        return mbeanContextManager;
    }

    @Hidden
    public String getClientSideUserSessionObjectName() {
        return this.clientSideUserSessionObjectName;
    }

    @Override
    @Hidden
    public UserSessionContext getSessionContext() {
        return this.getUser().getSessionContext();
    }

    @Hidden
    public boolean isClientProxyUserSession() {
        return this instanceof ClientProxySession;
    }

    @Hidden
    public String asJson() {
        return JsonSupport.asJson(this);
    }

    public String getRemoteName() {
        // A non-empty alternate host name from the options wins; null or "" falls back to the
        // remote host name, so an alternate of "gw" yields "gw" whatever the real host is.
        if (!Strings.isNullOrEmpty(this.getOptions().getAlternateHostName()))
            return this.getOptions().getAlternateHostName();
        return this.getRemoteHostName();
    }

    public MBean getUserSessionMBean() throws StatementException {
        // Looks up the system MBean by the object name of this session's MX bean.
        return this.getSystem().getMBean(this.getUserSessionMXBean().getMBeanObjectName());
    }

    @Hidden
    public UserSessionMBean getUserSessionMXBean() {
        return this.userSessionMXBean;
    }

    @Override
    protected ServerConnectorMBean getConnectorMBean() {
        return this.getUserSessionMXBean();
    }

    @Override
    @Hidden
    public MBean getMBean() throws StatementException {
        return getUserSessionMBean();
    }

    @Override
    @Hidden
    public UserSessionAdmin getAdmin() {
        return this.getGroupSessionContext().getUserSessionAdmin();
    }

    @Override
    @Hidden
    public UserSessionAdminMBean getAdminMXBean() {
        return this.getAdmin().getUserSessionAdminMXBean();
    }

    @Override
    @Hidden
    public UserSessionMBean getMXBean() {
        return this.getUserSessionMXBean();
    }

    @Hidden
    public void validatePermissions(final User user) throws ObjectBridgeException {
        // Every caller, including a null user, is rejected before the user is examined when the
        // child session types fail this SessionType.isType check against remote shell and both
        // WebDAV types.
        if (!SessionType.isType(getChildSessionTypes(), SessionType.RemoteShellInstance,
                                SessionType.UserWebDavInstance, SessionType.RootWebDavInstance))
            throw new ObjectBridgeException("UserSession must be running with remote shell or webdav options.");

        // Users from other groups are only allowed on root webdav sessions
        if (user != null) {
            // A null user skips the group check entirely; a user from another group passes only
            // when the child types satisfy the check for root WebDAV.
            if (this.getUser().getGroupId() != user.getGroupId()) {
                if (!SessionType.isType(this.getChildSessionTypes(), SessionType.RootWebDavInstance))
                    throw new ObjectBridgeException("User %s not a member of %s group.", user.getName(),
                                                    getUserGroup().getName());
            }
        }
    }

    @JsonProperty
    @Hidden
    public String getClientMBeanStmt() {
        // Produces a statement such as MBeanServerAdmin.getServer(<quoted server
        // name>).getMBean(<quoted object name>), with both values wrapped by Utils.quote.
        return String.format("%s.getServer(%s).getMBean(%s)",
                             MBeanServerAdmin.class.getSimpleName(),
                             Utils.quote(this.getClientSideUserSessionMBeanServerName()),
                             Utils.quote(this.getClientSideUserSessionObjectName()));
    }

    @Hidden
    public <T> T executeStatement(final String stmt) throws StatementException {
        final UserSessionContext sessionContext = this.getSessionContext();
        // Unchecked cast to the caller's inferred type, so a mismatch surfaces as a
        // ClassCastException where the caller uses the result, not here.
        return (T)sessionContext.executeStatement(stmt);
    }

    @JsonProperty
    public String getConnectionDesc() throws StatementException {
        // Marked as a JSON property, so serialising the session through asJson runs this remote
        // statement each time.
        final String stmt = String.format("%s.getConnectionDesc()", this.getClientMBeanStmt());
        return this.executeStatement(stmt);
    }

    public String evaluate(final String input) throws StatementException {
        // Utils.getStringArg turns the raw input into the statement's argument before it is
        // appended to the client MBean statement.
        final String stmt = String.format("%s.evaluate(%s)", this.getClientMBeanStmt(), Utils.getStringArg(input));
        return this.executeStatement(stmt);
    }

    @Override
    public String toString() {
        // Appends the child session types on a second line after the superclass text.
        return String.format("%s\n%s",
                             super.toString(),
                             this.getChildSessionTypes());
    }
}
