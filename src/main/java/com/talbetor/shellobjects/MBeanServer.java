/*
 * Models a named JMX MBean server that a user group owns, stored as a row in the mbeanservers
 * table, and runs MBean queries through its JmxConnection. Construction ends in init. init
 * registers the server's own MXBean, marks local names as non-bridged, creates the connection,
 * parses the filter and fires the constructor-complete event. The listener then inserts the row,
 * attaches the object to its group and admin maps, and registers MBeans. Setters wrap field
 * changes in update actions that push new values to the connection and fire attribute-change
 * notifications. Queries merge a caller's JMXQL expression with the stored filter and return
 * results sorted by ObjectName.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanListener;
import com.talbetor.jmx.MBeanNotFoundException;
import com.talbetor.mbeans.mbeanservers.MBeanServerAdminMBean;
import com.talbetor.mbeans.mbeanservers.MBeanServerMBean;
import com.talbetor.util.HasNameForGroup;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.talbetor.util.JmxUtils;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.remote.JMXServiceURL;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Non-transient fields map to mbeanservers columns. Fields marked transient hold runtime state
 * that is neither persisted nor serialized, and init or the setters rebuild it.
 */
@Entity
@Table(name = "mbeanservers")
@IncludeInDocs
public class MBeanServer
        extends GroupShellObject<MBeanServer>
        implements HasNameForGroup, ReportOutput {
    private static final long serialVersionUID = -7198505743168385648L;

    /**
     * User is the default. init switches the local names platform and system to ServerPlatform and
     * ServerSystem. isSystem is true for every constant except User.
     */
    public enum Type {
        User,
        ServerSystem,
        ServerPlatform,
        ClientProxyPlatform,
        ServerLinkPlatform
    }

    private static final Logger logger = Logger.getLogger(MBeanServer.class);

    /**
     * These attribute names serve as update keys and as notification names. onUpdate compares
     * against SERVICE_URL and USE_AGENT to decide when to force a reconnect.
     */
    private static final String SERVICE_URL = "serviceUrl";
    private static final String USE_AGENT = "useagent";
    private static final String FILTER = "filter";

    /**
     * A persisted server whose name starts with this prefix is rejected in the full constructor.
     */
    private static final String UNNAMED_PREFIX = "Unnamed-";

    /**
     * Supplies ids for non-persisted servers. The first decrementAndGet returns -101, then -102,
     * and so on. These ids never collide with the default -1 or with positive sequence ids, and
     * isPersistable stays false for them.
     */
    private static final AtomicLong
            nonPersistedCounter = new AtomicLong(-100);

    private final transient JmxQLGrammar jmxql = new JmxQLGrammar();
    private final transient MBeanServerMBean mbeanServerMXBean = new MBeanServerMBean(this);
    /**
     * Stays null until init runs. Callers that dereference it before then, such as the onUpdate
     * listener or the setters, require init to have completed.
     */
    private transient JmxConnection jmxConnection = null;
    private transient Type serverType = Type.User;
    private transient ServerLinkConnector serverLinkConnector = null;
    /**
     * Defaults to true. isLocal is its negation, and init clears it for local names.
     */
    private transient boolean bridged = true;
    /**
     * The shorter constructor passes -1 here and null for pidDesc.
     */
    private transient int pid = -1;
    private transient String pidDesc = null;
    /**
     * Null when there is no filter or when the filter text failed to parse. Null means queries run
     * without the stored filter.
     */
    private transient QueryExp filterQueryExp = null;

    /**
     * Assigned from the mbeanservers_server_id_seq sequence. It holds -1 until assigned, or a
     * negative counter value for non-persisted servers.
     */
    @Id
    @SequenceGenerator(name = "mbeanservers_seq",
                       sequenceName = "mbeanservers_server_id_seq")
    @GeneratedValue(generator = "mbeanservers_seq", strategy = GenerationType.SEQUENCE)
    private long server_id = -1;

    /**
     * Copied from the owning group's id in the full constructor. getUserGroupId returns it.
     */
    private long usergroup_ref = -1;
    private String name = null;

    @Column(name = "serviceurl")
    private String url = null;
    private boolean useagent = false;
    private String filter = null;

    /**
     * Passes a null session context and leaves every field at its default. init must be called
     * afterwards to set the context and create the connection. It registers the same listener as
     * the full constructor.
     */
    @Hidden
    public MBeanServer() {
        super(null);
        addListener(new ShellObjectListener<MBeanServer>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final MBeanServer mbeanServer)
                    throws StatementException {

                // Only a constructorCall of true writes the row, so init(context, false) attaches
                // the object without inserting it again.
                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, mbeanServer);

                // Servers with local names are made read-only before they are published to the
                // group and the admin maps.
                if (TalbeTorConfig.isLocalName(mbeanServer.getName()))
                    mbeanServer.setReadonly(true);

                // Publication order: group child first, then the name and object-id maps, and
                // finally MBean registration. onDelete undoes these steps.
                mbeanServer.getUserGroup().addChild(mbeanServer);
                mbeanServer.getAdmin().addToNameMap(mbeanServer);
                mbeanServer.getAdmin().addToObjectIdMap(mbeanServer);
                mbeanServer.registerMBeans();
            }

            @Override
            public void onUpdate(final MBeanServer mbeanServer, final String attribName)
                    throws StatementException {

                // Only a change to the service URL or the agent flag forces a reconnect. A filter
                // change takes effect through evaluateFilter without reconnecting.
                if (attribName.equals(SERVICE_URL) ||
                        attribName.equals(USE_AGENT))
                    MBeanServer.this.getJmxConnection().forceReconnect();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final MBeanServer mbeanServer)
                    throws StatementException {
                // Detaches the object from the group and the admin maps before deleting the row,
                // then unregisters MBeans last.
                mbeanServer.getUserGroup().removeChild(mbeanServer);
                mbeanServer.getAdmin().removeFromNameMap(mbeanServer);
                mbeanServer.getAdmin().removeFromObjectIdMap(mbeanServer);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, mbeanServer);
                mbeanServer.unregisterMBeans();
            }
        });
    }

    /**
     * Convenience form without process details. It delegates with pid -1 and a null pidDesc.
     */
    @Hidden
    public MBeanServer(final Type serverType,
                       final UserGroup userGroup,
                       final String mbeanServerName,
                       final boolean bridged,
                       final boolean persisted,
                       final String url,
                       final boolean useagent,
                       final String filter)
            throws StatementException {
        this(serverType, userGroup, mbeanServerName, bridged, persisted, url, useagent, filter, -1, null);
    }

    @Hidden
    public MBeanServer(final Type serverType,
                       final UserGroup userGroup,
                       final String mbeanServerName,
                       final boolean bridged,
                       final boolean persisted,
                       final String url,
                       final boolean useagent,
                       final String filter,
                       final int pid,
                       final String pidDesc)
            throws StatementException {

        // The group's session context is handed to the superclass before the listener is added.
        // init sets it again.
        super(userGroup.getGroupSessionContext());

        addListener(new ShellObjectListener<MBeanServer>() {

            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final MBeanServer mbeanServer)
                    throws StatementException {


                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, mbeanServer);

                if (TalbeTorConfig.isLocalName(mbeanServer.getName()))
                    mbeanServer.setReadonly(true);

                mbeanServer.getUserGroup().addChild(mbeanServer);
                mbeanServer.getAdmin().addToNameMap(mbeanServer);
                mbeanServer.getAdmin().addToObjectIdMap(mbeanServer);
                mbeanServer.registerMBeans();
            }

            @Override
            public void onUpdate(final MBeanServer mbeanServer, final String attribName)
                    throws StatementException {

                if (attribName.equals(SERVICE_URL) ||
                        attribName.equals(USE_AGENT))
                    MBeanServer.this.getJmxConnection().forceReconnect();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final MBeanServer mbeanServer)
                    throws StatementException {
                mbeanServer.getUserGroup().removeChild(mbeanServer);
                mbeanServer.getAdmin().removeFromNameMap(mbeanServer);
                mbeanServer.getAdmin().removeFromObjectIdMap(mbeanServer);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, mbeanServer);
                mbeanServer.unregisterMBeans();
            }
        });

        // The name is checked only after the listener is attached. A null or empty name throws
        // before any field is assigned.
        Utils.checkNotNullOrEmpty(mbeanServerName, "MBeanServer name");

        // All fields are assigned before validation because the checks below read them through
        // getName and getUrl.
        this.setBridged(bridged);

        this.setPersisted(persisted);
        this.usergroup_ref = userGroup.getUserGroupId();
        this.name = mbeanServerName;
        this.url = url;
        this.useagent = useagent;
        this.filter = filter;
        this.pid = pid;
        this.pidDesc = pidDesc;
        this.serverType = serverType;

        // Validate the service URL early
        if (Utils.isValidString(this.getUrl()) && !TalbeTorConfig.isLocalUrl(this.getUrl()))
            JmxUtils.newJmxServiceUrl(this.getUrl());

        // A non-persisted server gets a negative id and becomes read-only. The name-format and
        // uniqueness checks apply only to persisted servers.
        if (!this.isPersisted()) {
            this.server_id = nonPersistedCounter.decrementAndGet();
            this.setReadonly(true);
        }
        else {
            // For example, a persisted server named Unnamed-1 or a@b throws here, before the
            // uniqueness query is run.
            if (getName().startsWith(UNNAMED_PREFIX))
                throw new StatementException("Invalid MBeanServer name: %s", this.getName());

            if (getName().contains("@"))
                throw new StatementException("Illegal character @ in MBeanServer name: %s", this.getName());

            // Checks the database for another server with the same name in the same group, using
            // the default session pool.
            TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);
        }

        // Passes true so the constructor-complete listener inserts the row.
        this.init(userGroup.getGroupSessionContext(), true);
    }

    /**
     * Steps run in a fixed order. The context is set first, the type and bridged flag are settled
     * before the connection is created, and the filter is parsed before the completion event.
     * Registration and listeners therefore see the final state.
     */
    @Hidden
    @SuppressWarnings({"ConstantConditions", "SimplifiableIfStatement"})
    public void init(final GroupSessionContext sessionContext, final boolean constructorCall)
            throws StatementException {

        this.setGroupSessionContext(sessionContext);

        // Register this server's MXBean
        addMBean(this.getSystemMBeanServer(), this.getMBeanServerMXBean());

        // A local name turns off bridging. Only the exact names platform and system change
        // serverType; any other local name keeps its type.
        if (TalbeTorConfig.isLocalName(getName())) {
            this.setBridged(false);
            if (getName().equals("platform"))
                this.serverType = Type.ServerPlatform;
            if (getName().equals("system"))
                this.serverType = Type.ServerSystem;
        }

        // Creation happens after bridged and serverType are final, so create receives this object
        // in its settled state.
        this.jmxConnection = JmxConnection.create(this);
        this.evaluateFilter();
        this.fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    @Hidden
    public long getObjectId() {
        // Negative for non-persisted servers, and -1 before the sequence assigns a value.
        return this.server_id;
    }

    public long getServerId() {
        return getObjectId();
    }

    /**
     * Falls back to the process description only when the URL is null. An empty URL string is
     * still returned as is.
     */
    public String getConnectionDesc() {
        if (this.getUrl() != null)
            return this.getUrl();
        else
            return this.getPidDesc();

    }

    @Override
    @Hidden
    public boolean isPersistable() {
        // Both the default -1 and the negative counter ids give false. Only sequence-assigned ids
        // give true.
        return this.getObjectId() > 0;
    }

    @JsonProperty
    public String getUrl() {
        return this.url;
    }

    @Hidden
    public boolean isType(final Type... types) {
        for (final Type type : types) {
            if (type == this.getServerType())
                return true;
        }
        return false;
    }

    public String getPidDesc() {
        return this.pidDesc;
    }

    public int getPid() {
        return this.pid;
    }

    private Type getServerType() {
        return serverType;
    }

    @Hidden
    public boolean isBridged() {
        return bridged;
    }

    @Hidden
    public boolean isLocal() {
        return !this.isBridged();
    }

    @Hidden
    public void setBridged(final boolean bridged) {
        this.bridged = bridged;
    }

    @Hidden
    public void setServerLinkConnector(final ServerLinkConnector serverLinkConnector) {
        this.serverLinkConnector = serverLinkConnector;
    }

    @Hidden
    public ServerLinkConnector getServerLinkConnector() {
        return this.serverLinkConnector;
    }

    @Override
    @Hidden
    public long getUserGroupId() {
        return this.usergroup_ref;
    }

    @Override
    @JsonProperty
    public String getName() {
        return this.name;
    }

    @Hidden
    public MBeanServerMBean getMBeanServerMXBean() {
        return this.mbeanServerMXBean;
    }

    @JsonProperty
    public String getFilter() {
        return filter;
    }

    public boolean getUseAgent() {
        return this.useagent;
    }

    @Hidden
    public String getFilterForReport() {
        // Null, empty or otherwise invalid filter text is reported as the words no filter.
        return Utils.isValidString(this.getFilter()) ? this.getFilter() : "no filter";
    }

    /**
     * A non-blank filter that failed to parse also gives false. In that case queries ignore the
     * filter entirely.
     */
    public boolean isFilterValid() {
        return this.filterQueryExp != null;
    }

    public boolean hasFilter() {
        // Whitespace-only text counts as no filter. For example, "  " trims to length 0 and gives
        // false.
        return (this.getFilter() != null) && (this.getFilter().trim().length() > 0);
    }

    /**
     * Any parse failure, even an Error, is swallowed and leaves the expression null. A bad filter
     * therefore disables filtering without reporting anything.
     */
    private void evaluateFilter() {
        if (!this.hasFilter()) {
            this.filterQueryExp = null;
        }
        else {
            try {
                this.filterQueryExp = getJmxQL().asQueryExp(getFilter());
            }
            catch (Throwable t) {
                this.filterQueryExp = null;
            }
        }
    }

    @Hidden
    public QueryExp getMergedQueryExp(final QueryExp queryExp) {
        if (this.isFilterValid()) {
            if (queryExp == null)
                return this.filterQueryExp;
            else
                return Query.and(this.filterQueryExp, queryExp);
        }
        else {
            return queryExp;
        }
    }

    @JsonProperty
    public String getHostName() {
        // A local server reports this machine's host name. A bridged one needs both a live
        // connection and a link connector; otherwise it reports Not connected.
        if (this.isLocal())
            return Utils.getHostName();

        if (this.isConnected() && this.getServerLinkConnector() != null)
            return this.getServerLinkConnector().getSession().getRemoteHostName();
        else
            return "Not connected";
    }

    @JsonProperty
    public boolean isSystem() {
        return this.getServerType() != Type.User;
    }

    @Hidden
    public JMXServiceURL getJmxServiceUrl()
            throws StatementException {

        // A null or empty URL throws. A local URL returns null, so callers must handle a null
        // result for local servers.
        if (Strings.isNullOrEmpty(this.getUrl()))
            throw new StatementException("Null MBeanServer service url");

        if (TalbeTorConfig.isLocalUrl(this.getUrl()))
            return null;
        else
            return JmxUtils.newJmxServiceUrl(this.getUrl());
    }

    public void setUseAgent(final boolean newUseAgent)
            throws StatementException {
        // The old value is captured before update runs, so the notification reports the true
        // previous value.
        final boolean orig = useagent;

        // The action both stores the flag and forwards it to the connection. The notification goes
        // to the admin MXBean and this server's MXBean.
        update(USE_AGENT, newUseAgent, new UpdateAction() {
            @Override
            public void update() {
                MBeanServer.this.useagent = newUseAgent;
                MBeanServer.this.getJmxConnection().setUseAgent(newUseAgent);
            }

            @Override
            public void notification() {
                MBeanServer.this.fireAttributeChange(MBeanServer.class,
                                                     USE_AGENT,
                                                     orig,
                                                     newUseAgent,
                                                     MBeanServer.this.getAdminMXBean(),
                                                     MBeanServer.this.getMXBean());
            }
        });
    }

    public void setFilter(final String newFilter) throws StatementException {
        // Null is rejected, but an empty string is accepted and clears filtering, because
        // hasFilter then returns false.
        Utils.checkNotNull(newFilter, "Filter");

        final String origFilter = this.getFilter();

        update(FILTER, newFilter, new UpdateAction() {
            @Override
            public void update() {
                MBeanServer.this.filter = newFilter;
                // The filter is re-parsed immediately, so the next query uses the new expression,
                // or none if parsing fails.
                MBeanServer.this.evaluateFilter();
            }

            @Override
            public void notification() {
                MBeanServer.this.fireAttributeChange(MBeanServer.class,
                                                     FILTER,
                                                     origFilter,
                                                     newFilter,
                                                     MBeanServer.this.getAdminMXBean(),
                                                     MBeanServer.this.getMXBean());
            }
        });
    }

    public void setUrl(final String newUrl)
            throws StatementException {
        Utils.checkNotNullOrEmpty(newUrl, "Service URL");

        // Parsing happens before update, so a malformed URL throws without changing any state. The
        // parsed object is reused by the connection.
        final JMXServiceURL serviceURL = JmxUtils.newJmxServiceUrl(newUrl);
        final String origUrl = this.getUrl();

        update(new UpdateAction() {
            @Override
            public void update() {
                MBeanServer.this.url = newUrl;
                MBeanServer.this.getJmxConnection().setServiceUrl(newUrl, serviceURL);
            }

            @Override
            public void notification() {
                MBeanServer.this.fireAttributeChange(MBeanServer.class,
                                                     SERVICE_URL,
                                                     origUrl,
                                                     newUrl,
                                                     MBeanServer.this.getAdminMXBean(),
                                                     MBeanServer.this.getMXBean());
            }
        }, new UpdateArg(SERVICE_URL, newUrl));
    }


    /**
     * Changes URL and filter in a single update carrying two update arguments. Both values are
     * validated before anything changes.
     */
    public void updateServer(final String newUrl, final String newFilter)
            throws StatementException {
        Utils.checkNotNullOrEmpty(newUrl, "Service URL");
        Utils.checkNotNull(newFilter, "Filter");

        final JMXServiceURL serviceURL = JmxUtils.newJmxServiceUrl(newUrl);
        final String origUrl = this.getUrl();
        final String origFilter = this.getFilter();

        update(new UpdateAction() {
            @Override
            public void update() {
                MBeanServer.this.url = newUrl;
                MBeanServer.this.filter = newFilter;
                MBeanServer.this.getJmxConnection().setServiceUrl(newUrl, serviceURL);
                MBeanServer.this.evaluateFilter();
            }

            @Override
            public void notification() {
                // Notifications are fired URL first, then filter, each with the value captured
                // before the update.
                MBeanServer.this.fireAttributeChange(MBeanServer.class,
                                                     SERVICE_URL,
                                                     origUrl,
                                                     newUrl,
                                                     MBeanServer.this.getAdminMXBean(),
                                                     MBeanServer.this.getMXBean());
                MBeanServer.this.fireAttributeChange(MBeanServer.class,
                                                     FILTER,
                                                     origFilter,
                                                     newFilter,
                                                     MBeanServer.this.getAdminMXBean(),
                                                     MBeanServer.this.getMXBean());
            }
        }, new UpdateArg(SERVICE_URL, newUrl), new UpdateArg(FILTER, newFilter));
    }

    @Hidden
    public JmxConnection getJmxConnection() {
        return this.jmxConnection;
    }

    @Override
    @Hidden
    @SuppressWarnings("unchecked")
    public MBeanServerAdmin getAdmin() {
        return getMBeanServerAdmin();
    }

    @Override
    @Hidden
    public MBeanServerAdminMBean getAdminMXBean() {
        return this.getAdmin().getMBeanServerAdminMXBean();
    }

    @Override
    @Hidden
    public MBeanServerMBean getMXBean() {
        return this.getMBeanServerMXBean();
    }

    public String getDefaultDomainName()
            throws StatementException {
        try {
            // getDefaultDomainName, getDomains, getMBeanCount and queryNames all rethrow
            // IOException from the connection as StatementException.
            return this.getJmxConnection().getDefaultDomain();
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    public String[] getDomains()
            throws StatementException {
        try {
            return this.getJmxConnection().getDomains();
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    @Hidden
    public List<String> getDomainList()
            throws StatementException {
        // Copies the domain array into a mutable list.
        return Lists.newArrayList(this.getDomains());
    }

    public int getMBeanCount()
            throws StatementException {
        try {
            return this.getJmxConnection().getMBeanCount();
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    @SuppressWarnings("UnnecessaryFullyQualifiedName")
    public Set<ObjectName> queryNames(final ObjectName objectName, final QueryExp queryExp)
            throws StatementException {
        try {
            return this.getJmxConnection().queryNames(objectName, queryExp);
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    private JmxQLGrammar getJmxQL() {
        return this.jmxql;
    }

    public MBean[] getMBeans(final String objectName, final String jmxqlQuery)
            throws StatementException {
        return this.getMBeans(this.getJmxConnection(), objectName, jmxqlQuery);
    }

    public MBean[] getMBeans()
            throws StatementException {
        // Uses the wildcard pattern string, so every MBean the connection exposes is queried,
        // subject to the stored filter.
        return this.getMBeans(ObjectName.WILDCARD.toString());
    }

    public MBean[] getMBeans(final String objectName)
            throws StatementException {
        return this.getMBeans(this.getJmxConnection(), objectName, null);
    }

    @Hidden
    public MBean[] getMBeans(final JmxConnection jmxConnection,
                             final String objectName)
            throws StatementException {
        return this.getMBeans(jmxConnection, objectName, null);
    }

    /**
     * The other getMBeans overloads and getMBean land here. The query runs on the supplied
     * connection, which need not be this server's own. Each result is still wrapped with this
     * server as owner.
     */
    @Hidden
    public MBean[] getMBeans(final JmxConnection jmxConnection,
                             final String objectName,
                             final String jmxqlQuery)
            throws StatementException {
        try {
            final ObjectName nameArg = getObjectNameArg(objectName);
            // The caller's JMXQL text becomes a QueryExp and is then merged with the stored filter
            // by getMergedQueryExp.
            final QueryExp queryExp = this.getJmxQL().asQueryExp(jmxqlQuery);
            final QueryExp mergedQueryExp = this.getMergedQueryExp(queryExp);

            final List<MBean> mbeanList = Lists.newArrayList();
            for (final ObjectName queriedName : jmxConnection.queryNames(nameArg, mergedQueryExp)) {
                final MBean mbean = new MBean(this, queriedName);
                mbeanList.add(mbean);
            }

            // Sorting by ObjectName's natural ordering gives a stable result order. getMBean
            // relies on it when it picks the first match.
            Collections.sort(mbeanList, new Comparator<MBean>() {
                @Override
                public int compare(final MBean mbean0, final MBean mbean1) {
                    return mbean0.getObjectName().compareTo(mbean1.getObjectName());
                }
            });

            return mbeanList.toArray(new MBean[mbeanList.size()]);
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
        catch (JmxQLException e) {
            // Grammar errors are passed on with only their message; the original exception is not
            // attached.
            throw new StatementException(e.getMessage());
        }
    }

    @Hidden
    public static ObjectName getObjectNameArg(final String name)
            throws StatementException {
        // A null name means the wildcard pattern, which matches every MBean.
        if (name == null)
            return ObjectName.WILDCARD;

        try {
            return new ObjectName(name);
        }
        catch (MalformedObjectNameException e) {
            throw new StatementException(e);
        }
    }


    @Hidden
    public MBean getMBean(final JmxConnection jmxConnection,
                          final String objectName)
            throws StatementException {
        final MBean[] mbeans = this.getMBeans(jmxConnection, objectName);

        // A pattern that matches several MBeans yields the first one in sorted order. No match
        // throws MBeanNotFoundException.
        if ((mbeans == null) || (mbeans.length == 0))
            throw new MBeanNotFoundException(objectName);
        else
            return mbeans[0];
    }

    public MBean getMBean(final String objectName)
            throws StatementException {
        return this.getMBean(this.getJmxConnection(), objectName);
    }

    @JsonProperty
    public boolean isConnected() {
        // False before init has created the connection, as well as when the connection reports it
        // is not connected.
        return ((this.getJmxConnection() != null) &&
                this.getJmxConnection().isJmxConnected());
    }

    @JsonProperty
    private String getStatus() {
        // Connected takes priority. Otherwise a non-empty failure message is shown in braces.
        // Otherwise the result is Not connected.
        if (this.isConnected())
            return "Connected at " + new Date(this.getJmxConnection().getLastConnectActionTime());

        if ((this.getJmxConnection() != null) &&
                !Strings.isNullOrEmpty(this.getJmxConnection().getJmxConnectFailureMsg()))
            return "Failed to connect " + Utils.braced(this.getJmxConnection().getJmxConnectFailureMsg());

        return "Not connected";
    }

    /**
     * Restores notification listeners stored for this server. The lookup uses a read-only session,
     * querying rows by this server's id and binding each to the MBean it names on the given
     * connection.
     */
    @Hidden
    public void initNotifListenersFromDbms(JmxConnection jmxConnection) {
        long serverId = this.getObjectId();

        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            List<MBeanListener> mbeanListeners =
                    session.newObjectQuery(MBeanListener.class, true)
                           .execute("select * from mbeanlisteners where server_ref = ?",
                                    new WhereArg(serverId));

            for (MBeanListener mbeanListener : mbeanListeners) {
                long listenerId = mbeanListener.getListenerRef();
                String name = mbeanListener.getName();
                String objectNameStr = mbeanListener.getObjectNameStr();

                // The owning NotifListener must already be in the admin's object-id map. A missing
                // one is logged and its row skipped.
                NotifListener notifListener =
                        getNotifListenerAdmin()
                                .getFromObjectIdMap(NotifListener.class, listenerId);

                if (notifListener == null) {
                    logger.error("Missing NotificationListener with listenerId = " + listenerId);
                    continue;
                }

                try {
                    GroupSessionContext groupSessionContext = notifListener.getGroupSessionContext();
                    NotifListenerAdmin notifListenerAdmin = groupSessionContext.getNotifListenerAdmin();
                    MBean mbean = this.getMBean(jmxConnection, objectNameStr);

                    if (mbean == null)
                        throw new MBeanNotFoundException(objectNameStr, this.toString());

                    // Clears any earlier registration of the same listener from the notification
                    // listener, the server and the admin id map. The re-init below then starts
                    // from a clean state.
                    if (notifListener.hasChild(MBeanListener.class, name))
                        notifListener.removeChild(mbeanListener);

                    if (mbean.getMBeanServer().hasChild(MBeanListener.class, name))
                        mbean.getMBeanServer().removeChild(mbeanListener);

                    if (notifListenerAdmin.hasObjectId(mbeanListener))
                        notifListenerAdmin.removeFromObjectIdMap(mbeanListener);

                    mbeanListener.init(notifListener, mbean, false);
                    notifListener.addMBeanListener(jmxConnection, mbeanListener);
                }
                catch (Throwable e) {
                    logger.error(String.format("Error starting %s - [%s]", mbeanListener, e.getMessage()), e);
                }
            }
        }
        catch (SQLException e) {
            logger.error("Error retrieving notification listener - " + e.getMessage());
        }
        finally {
            // The session is closed in finally, whether restoration succeeds or fails.
            Session.close(session);
        }
    }

    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        // The value must be non-null, since it is converted with toString.
        return val.toString();
    }

    @JsonProperty
    public String getServerLinkConnectorContextDesc() {
        // local for non-bridged servers, the link connector's MBean name description when one is
        // set, and otherwise No client session.
        if (this.isLocal())
            return "local";
        else if (this.getServerLinkConnector() != null)
            return this.getServerLinkConnector().getMBeanNameDesc();
        else
            return "No client session";
    }

    public MBean getClassLoadingMBean()
            throws StatementException {
        // These helpers use the standard java.lang platform MXBean names. Singletons go through
        // getMBean and throw if absent.
        return this.getMBean("java.lang:type=ClassLoading");
    }

    public MBean getMemoryMBean()
            throws StatementException {
        return this.getMBean("java.lang:type=Memory");
    }

    public MBean getThreadMBean()
            throws StatementException {
        return this.getMBean("java.lang:type=Threading");
    }

    public MBean getRuntimeMBean()
            throws StatementException {
        return this.getMBean("java.lang:type=Runtime");
    }

    public MBean getCompilationMBean()
            throws StatementException {
        return this.getMBean("java.lang:type=Compilation");
    }

    public MBean getOperatingSystemMBean()
            throws StatementException {
        return this.getMBean("java.lang:type=OperatingSystem");
    }

    public MBean[] getMemoryPoolMBeans()
            throws StatementException {
        // Patterns ending in ,* return every pool, manager or collector instance, possibly none.
        return this.getMBeans("java.lang:type=MemoryPool,*");
    }

    public MBean[] getMemoryManagerMBeans()
            throws StatementException {
        return this.getMBeans("java.lang:type=MemoryManager,*");
    }

    public MBean[] getGarbageCollectorMBeans()
            throws StatementException {
        return this.getMBeans("java.lang:type=GarbageCollector,*");
    }


    public String getDesc() {
        // Combines link context, quoted URL, filter text and status. Newlines in the status, such
        // as those in a multi-line connect failure message, become spaces so the description stays
        // on one line.
        return String.format("[%s] %s [%s] [%s]",
                             this.getServerLinkConnectorContextDesc(),
                             Utils.quote(this.getUrl()),
                             this.getFilterForReport(),
                             this.getStatus().replace('\n', ' '));
    }

    @Override
    public String toString() {
        // The simple class name and the quoted server name go before the description from getDesc.
        return String.format("%s %s %s", this.getClass().getSimpleName(), Utils.quote(this.getName()), this.getDesc());
    }
}
