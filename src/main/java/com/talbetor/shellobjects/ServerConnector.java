/*
 * Base for a server-side connector that links one user, an optional MBeanServer and a group
 * session context to a client connection reached through the server bridge. Construction fixes
 * identity: an id from a shared counter, a session name with a random part, a random auth token,
 * and two evaluation contexts bound to the user's session context. It then marks the connector
 * connected, with a ClientContext built from the incoming MessageEvent. Outgoing messages go
 * through submit to the ServerBridgeConnection singleton, while received log posts are queued
 * locally and forwarded to the group's logging MXBean. Subclasses supply the connector MBean used
 * in descriptions.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.talbetor.bridge.common.MessageScoreBoard;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.client.LogEntryPost;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.SendLogEntryPost;
import com.talbetor.bridge.msgs.server.StopConnectorPost;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.ClientContext;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.mbeans.statistics.MessageStatisticsMBean;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.dbms.util.IsPersistable;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.util.LogLevel;
import com.melrotia.util.RollingQueue;
import com.melrotia.util.Utils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public abstract class ServerConnector<T extends ServerConnector>
        extends GroupShellObject<T>
        implements ReportOutput,
        MessageStatisticsMBean.ScoreBoardSource,
        IsPersistable {

    private static final long serialVersionUID = 7158035654240871881L;
    private static final Logger logger = Logger.getLogger(ServerConnector.class);


    /**
     * Shared by all subclasses. Each construction draws from it twice, once for connectorId and
     * once for the session-name suffix, so connector ids need not be consecutive.
     */
    private static final AtomicLong instanceCounter = new AtomicLong(0);
    /**
     * SecureRandom supplies both the random part of session names and sessionAuthToken.
     */
    private final static Random randomToken = new SecureRandom();

    /**
     * Holds the LogEntryPosts this connector has received and was created with size 200. Like the
     * other transient fields it is left out of Java serialization.
     */
    private final transient RollingQueue<LogEntryPost> logEntryPosts = RollingQueue.newQueue(200);
    private final transient MessageScoreBoard messageScoreBoard = new MessageScoreBoard();
    private final transient AtomicBoolean connected = new AtomicBoolean(false);
    private final transient Date startTime = new Date();
    /**
     * Assigned during field initialization, before the constructor body runs; equals and hashCode
     * rely only on this id.
     */
    private final transient long connectorId = instanceCounter.incrementAndGet();

    private transient GenericSession session = null;
    private transient ClientContext clientContext = null;
    /**
     * Stays -1 until the constructor stores the id it was given.
     */
    private transient long clientSideClientId = -1;

    /**
     * Milliseconds since the epoch at the latest setConnectStatus call, which the constructor
     * makes.
     */
    private transient long lastConnectTime = 0;

    private final transient Set<SessionType> childSessionTypes;
    private final transient GenericConfig config;
    private final transient SessionConfigMember sessionConfigMember;
    private final transient User user;
    private final transient MBeanServer mbeanServer;
    private final transient boolean dynamicConnector;
    private final transient String sessionName;
    private final transient String sessionAuthToken;
    private final transient String userSessionSessionName;
    private final transient DsjiEvaluationContext shellEvaluationContext;
    private final transient DsjiEvaluationContext webdavEvaluationContext;

    @Hidden
    protected ServerConnector(final Set<SessionType> childSessionTypes,
                              final SessionConfigMember sessionConfigMember,
                              final GenericConfig config,
                              final User user,
                              final MBeanServer mbeanServer,
                              final boolean isDynamic,
                              final MessageEvent event,
                              final long clientSideClientId,
                              final String userSessionSessionName) {
        // The parent gets null here, and the group session context is then set from the user a few
        // lines below.
        super(null);
        this.childSessionTypes = childSessionTypes;
        this.config = config;
        this.sessionConfigMember = sessionConfigMember;
        this.user = user;
        this.mbeanServer = mbeanServer;
        this.dynamicConnector = isDynamic;
        // The MBeanServer name becomes part of the session name only when a server is given; with
        // a null server the shorter format is used.
        this.sessionName = this.generateSessionName(this.getUser().getName(),
                (this.getMBeanServer() != null) ? this.getMBeanServerName() : null);

        // Falls back to this connector's own session name when no user-session name is supplied.
        this.userSessionSessionName = (userSessionSessionName == null) ? this.getSessionName() : userSessionSessionName;
        // The token is the absolute value of a random long written as decimal text, for example
        // "4821937710456".
        this.sessionAuthToken = "" + Math.abs(ServerConnector.randomToken.nextLong());
        this.shellEvaluationContext = new DsjiEvaluationContext(this.getUser().getSessionContext());
        this.webdavEvaluationContext = new DsjiEvaluationContext(this.getUser().getSessionContext());
        this.setPersisted(false);
        this.setGroupSessionContext(this.user.getGroupSessionContext());
        this.setClientSideClientId(clientSideClientId);
        // Runs last, so the connector starts out marked connected, with a fresh ClientContext and
        // cleared message counters.
        this.setConnectStatus(true, new ClientContext(this.getSessionName(), event));
    }

    @Hidden
    protected ServerBridgeConnection getBridgeConnection() {
        return ServerBridgeConnection.getSingleton();
    }

    @Hidden
    public RollingQueue<LogEntryPost> getLog() {
        return this.logEntryPosts;
    }

    /**
     * Reports "Dynamic" for a dynamic connector whether or not a config exists, the config's name
     * when one is present, and "Missing Config" otherwise.
     */
    @JsonProperty
    public String getConfigName() {
        if (this.isDynamicConnector())
            return "Dynamic";
        else if (this.getConfig() != null)
            return this.getConfig().getName();
        else
            return "Missing Config";
    }

    public GenericConfig getConfig() {
        return this.config;
    }

    public SessionConfigMember getConfigMember() {
        return this.sessionConfigMember;
    }

    public DsjiEvaluationContext getShellEvaluationContext() {
        return this.shellEvaluationContext;
    }

    public DsjiEvaluationContext getWebDavEvaluationContext() {
        return this.webdavEvaluationContext;
    }

    @Override
    public long getObjectId() {
        return this.connectorId;
    }

    @Override
    public boolean isPersistable() {
        // Persistability follows the MBeanServer this connector is attached to.
        return this.getMBeanServer().isPersistable();
    }

    @Hidden
    public Set<SessionType> getChildSessionTypes() {
        return this.childSessionTypes;
    }

    @Hidden
    public String getMBeanServerName() {
        return this.getMBeanServer().getName();
    }

    @Hidden
    public MBeanServer getMBeanServer() {
        return this.mbeanServer;
    }

    @JsonProperty
    public boolean isDynamicConnector() {
        return this.dynamicConnector;
    }

    @Hidden
    public long getClientSideClientId() {
        return this.clientSideClientId;
    }

    @Hidden
    public String getSessionAuthToken() {
        return this.sessionAuthToken;
    }

    @Hidden
    public String getUserSessionSessionName() {
        return this.userSessionSessionName;
    }

    @Hidden
    public void setClientSideClientId(final long clientSideClientId) {
        this.clientSideClientId = clientSideClientId;
    }

    @Hidden
    public void setSession(final GenericSession session) {
        this.session = session;
    }

    @Hidden
    public GenericSession getSession() {
        return this.session;
    }

    @Override
    @Hidden
    @JsonProperty
    public String getName() {
        return this.getSessionName();
    }

    @Hidden
    public String getSessionName() {
        return this.sessionName;
    }

    @Hidden
    public User getUser() {
        return this.user;
    }

    @Override
    @Hidden
    public UserGroup getUserGroup() {
        return this.getUser().getUserGroup();
    }

    @Hidden
    public ClientContext getClientContext() {
        return this.clientContext;
    }

    @Override
    @Hidden
    public MessageScoreBoard getMessageScoreBoard() {
        return this.messageScoreBoard;
    }

    @JsonProperty
    @Hidden
    public String getStartTimeAsText() {
        return this.getStartTime().toString();
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public long getLastConnectTime() {
        return this.lastConnectTime;
    }

    @Hidden
    public void addLogEntry(final LogEntryPost post) {
        // Keeps the post in the local queue and also forwards it to the user group's logging
        // MXBean, passing on the post's write-to-XMPP flag.
        this.getLog().add(post);
        this.getUserGroup().getUserGroupLoggingMXBean().addLogEntry(logger, post.isWriteToXmpp(), post.asLogEntry());
    }

    /**
     * Clears only the local queue; entries already forwarded to the group's log stay.
     */
    public void clearLog() {
        this.getLog().clear();
    }

    /**
     * Wraps the level and text in a SendLogEntryPost and hands it to submit; it adds nothing to
     * the local log.
     */
    public void submitLogEntry(final LogLevel logLevel, final String msg) {
        this.submit(new SendLogEntryPost(logLevel, msg));
    }

    /**
     * Joins with dashes the class simple name, the user name, the optional MBeanServer name, the
     * absolute value of a random long and the next counter value. For a subclass JmxConnector,
     * user "ann", server "srv1", random value 93 and counter 7, the result is
     * "JmxConnector-ann-srv1-93-7"; without a server it is "JmxConnector-ann-93-7". The counter
     * part keeps two names apart even when their random parts match.
     */
    @Hidden
    public String generateSessionName(final String userName, final String mbeanServerName) {
        if (mbeanServerName != null)
            return String.format("%s-%s-%s-%d-%d",
                    this.getClass().getSimpleName(),
                    userName,
                    mbeanServerName,
                    Math.abs(ServerConnector.randomToken.nextLong())  // Random component
                    ,
                    ServerConnector.instanceCounter.incrementAndGet()  // add Instance component to avoid collision
            );
        else
            return String.format("%s-%s-%d-%d",
                    this.getClass().getSimpleName(),
                    userName,
                    Math.abs(ServerConnector.randomToken.nextLong())  // Random component
                    ,
                    ServerConnector.instanceCounter.incrementAndGet()  // add Instance component to avoid collision
            );
    }


    /**
     * Stores the flag, the context and the current time. Counters and statistics on the scoreboard
     * are reset only when the context is non-null, so a call with a null context keeps the last
     * session's figures readable.
     */
    @Hidden
    public void setConnectStatus(final boolean connected, final ClientContext clientContext) {
        this.connected.set(connected);
        this.clientContext = clientContext;
        this.lastConnectTime = System.currentTimeMillis();
        if (this.getClientContext() != null) {
            this.getMessageScoreBoard().getToServerRequestCounter().set(0);
            this.getMessageScoreBoard().getToServerPostCounter().set(0);
            this.getMessageScoreBoard().getToClientRequestCounter().set(0);
            this.getMessageScoreBoard().getToClientPostCounter().set(0);
            this.getMessageScoreBoard().getRequestStatistics().clear();
            this.getMessageScoreBoard().getPostStatistics().clear();
        }
    }

    @Hidden
    public void submit(final RequestFromServer request) {
        try {
            this.getBridgeConnection().submit(this, request);
        }
        catch (ObjectBridgeException e) {
            logger.error(e.getBaseMessage(), e);
        }
    }

    @Hidden
    public void stopConnector() {
        this.submit(new StopConnectorPost());
    }

    /**
     * A local MBeanServer counts as connected without any client context. Otherwise the result is
     * whether the client context's channel is connected, and false when no context is held.
     */
    public boolean isConnected() {
        if (this.getMBeanServer() != null && this.getMBeanServer().isLocal())
            return true;

        final ClientContext clientContext = this.getClientContext();
        return clientContext != null && clientContext.getChannel().isConnected();
    }

    @JsonProperty
    public String getConnectionStatus() {
        return String.format("%s at %s %s [%s]",
                this.isConnected() ? "Connected" : "Disconnected",
                new Date(this.getLastConnectTime()).toString(),
                Strings.isNullOrEmpty(this.getRemoteAddress()) ? "" : ("from " + this.getRemoteAddress()),
                this.getRemoteHostName());
    }

    @JsonProperty
    public String getRemoteAddress() {
        if (this.getMBeanServer() != null && this.getMBeanServer().isLocal())
            return "localhost";

        if (this.getClientContext() != null)
            return this.getClientContext().getChannel().getRemoteAddress().toString();
        else
            return "Not connected";
    }

    /**
     * Uses the session only when connected. A connector on a local server that has no session yet
     * reports "Not connected".
     */
    @JsonProperty
    public String getRemoteHostName() {
        if (this.isConnected() && this.getSession() != null)
            return this.getSession().getRemoteHostName();
        else
            return "Not connected";
    }

    @Override
    @Hidden
    public boolean equals(final Object obj) {
        return obj != null
                && (obj instanceof ServerConnector)
                && (this.getObjectId() == ((ServerConnector) obj).getObjectId());
    }

    @Override
    @Hidden
    public int hashCode() {
        return Objects.hashCode(this.getObjectId());
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return val.toString();
    }

    /**
     * Falls back to fixed text while the subclass has no MBean.
     */
    public String getMBeanNameDesc() {
        if (this.getConnectorMBean() != null)
            return this.getConnectorMBean().getMBeanName();
        else
            return "No MBean present.";
    }

    /**
     * Dynamic connectors skip the config lookup. Otherwise the result is the name from the
     * config's session config info, followed by the member in brackets when one is set.
     */
    protected String getConfigDesc() {
        if (this.isDynamicConnector())
            return "Dynamic Connector";

        final String configName = this.getConfig().getSessionConfigInfo().getName();
        if (this.getConfigMember() == null)
            return configName;
        else
            return String.format("%s [%s]", configName, this.getConfigMember().toString());
    }

    protected abstract ServerConnectorMBean getConnectorMBean();

    @Override
    public String toString() {
        return String.format("%s %s %s [%s]",
                this.getClass().getSimpleName(),
                Utils.quote(this.getMBeanNameDesc()),
                this.getConfigDesc(),
                this.getConnectionStatus());
    }
}
