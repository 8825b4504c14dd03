/*
 * Keeps one user group's MBeanServer shell objects and lets shell commands create, list, look up
 * and delete them. The platform and system servers are built by createLocalServers or picked up
 * from stored rows in initFromDbms. User servers come from the newServer overloads, which fill in
 * defaults and meet in one private method. Lookups by name and id go through the name and
 * object-id maps inherited from GroupShellAdmin. Deletion is done by firing the server's delete
 * event. The system server must be set before getMBeanServerAdminMBean can work, because that
 * method looks up this admin's MBean on it.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.RemoteConnection;
import com.talbetor.mbeans.mbeanservers.MBeanServerAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

@IncludeInDocs
public class MBeanServerAdmin
    extends GroupShellAdmin<MBeanServer> {
    private static final Logger logger = Logger.getLogger(MBeanServerAdmin.class);

    /**
     * MXBean for this admin, built with a reference back to it; getMBeanServerAdminMBean finds it
     * on the system server by its object name.
     */
    private final MBeanServerAdminMBean mbeanServerAdminMXBean = new MBeanServerAdminMBean(this);

    /**
     * The platform and system fields stay null until createLocalServers or initFromDbms sets them,
     * and getPlatform and getSystem return them as they are.
     */
    private MBeanServer platform = null;
    private MBeanServer system = null;

    @Hidden
    public MBeanServerAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public MBeanServerAdminMBean getMBeanServerAdminMXBean() {
        return this.mbeanServerAdminMXBean;
    }

    public MBeanServer getPlatform() {
        return platform;
    }

    @Override
    public MBeanServer getSystem() {
        return system;
    }

    private void setPlatform(final MBeanServer platform) {
        this.platform = platform;
    }

    private void setSystem(final MBeanServer system) {
        this.system = system;
    }

    /**
     * Needs the system server to be set first, since getSystem() returns null before
     * createLocalServers or initFromDbms has run.
     */
    public MBean getMBeanServerAdminMBean()
        throws StatementException {
        return getSystem()
            .getMBean(getMBeanServerAdminMXBean().getMBeanObjectName());
    }

    public MBeanServer getMBeanServerById(final long mbeanServerId) {
        return getFromObjectIdMap(MBeanServer.class, mbeanServerId);
    }

    /**
     * Defaults: an existing server of the same name is kept, the agent flag comes from
     * TalbeTorConfig and the MBean filter is empty.
     */
    public MBeanServer newServer(final String mbeanServerName, final String url)
        throws StatementException {
        return newServer(mbeanServerName, false, url);
    }

    /**
     * With deleteExisting true, a server already holding the name is deleted before the new one is
     * built, and the agent flag still comes from TalbeTorConfig.useJmxAgent().
     */
    public MBeanServer newServer(final String mbeanServerName,
                                 final boolean deleteExisting,
                                 final String url)
        throws StatementException {
        return newServer(mbeanServerName, deleteExisting, url, TalbeTorConfig
            .useJmxAgent(), "");
    }

    public MBeanServer newServer(final String mbeanServerName,
                                 final String url,
                                 final String mbeanFilter)
        throws StatementException {
        return newServer(mbeanServerName,
                         false,
                         url,
                         TalbeTorConfig.useJmxAgent(),
                         mbeanFilter);
    }

    public MBeanServer newServer(final String mbeanServerName,
                                 final boolean deleteExisting,
                                 final String url,
                                 final String mbeanFilter)
        throws StatementException {
        return newServer(mbeanServerName,
                         deleteExisting,
                         url,
                         TalbeTorConfig.useJmxAgent(),
                         mbeanFilter);
    }

    /**
     * All public newServer overloads end here, and each builds a server of Type.User in the
     * current user group.
     */
    private MBeanServer newServer(final String mbeanServerName,
                                  final boolean deleteExisting,
                                  final String url,
                                  final boolean useAgent,
                                  final String mbeanFilter)
        throws StatementException {
        // Deletion runs before the name is checked and the server is built, so a stored server
        // with that name is gone even if construction later throws.
        if (deleteExisting) {
            if (hasServer(mbeanServerName)) {
                deleteServer(mbeanServerName);
            }
        }

        final UserGroup userGroup = this.getGroupSessionContext()
            .getUserGroup();
        // Only the characters of the name are checked here; when deleteExisting is false, this
        // method does not look for an existing server of the same name.
        TalbeTorConfig.validateNameChars(mbeanServerName);

        return new MBeanServer(MBeanServer.Type.User,
                               userGroup,
                               mbeanServerName,
                               true,
                               true,
                               url,
                               useAgent,
                               mbeanFilter);
    }

    /**
     * Unsorted copy of the name map's values; changing the returned list leaves the map as it is.
     */
    @Hidden
    public List<MBeanServer> getServerList() {
        return Lists.newArrayList(getNameMapValues());
    }

    public MBeanServer[] getServers() {
        final List<MBeanServer> serverList = Lists
            .newArrayList(getNameMapValues());
        // Sorting uses String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha"
        // because upper-case letters have lower char values.
        Collections.sort(serverList, new Comparator<MBeanServer>() {
            @Override
            public int compare(final MBeanServer first,
                               final MBeanServer second) {
                return first.getName().compareTo(second.getName());
            }
        });
        return serverList.toArray(new MBeanServer[serverList.size()]);
    }

    public MBeanServer getServer(final String name)
        throws StatementException {
        // Null or empty names are rejected before the map is read.
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        return getFromNameMap(name);
    }

    public boolean hasServer(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        return containsName(name);
    }

    public void deleteServer(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        // Resolves the name through getServer and hands the object to the overload below, which
        // does the read-only check.
        deleteServer(getServer(name));
    }

    public void deleteServer(final MBeanServer mbeanServer)
        throws StatementException {
        Utils.checkNotNull(mbeanServer, "MBeanServer");
        // Read-only servers cannot be deleted; the message gives the class simple name and the
        // quoted server name.
        if (mbeanServer.isReadonly()) {
            throw new StatementException("%s %s is read-only.",
                                         mbeanServer.getClass()
                                             .getSimpleName(),
                                         Utils.quote(mbeanServer.getName()));
        }
        // Removal itself is done by the listeners of the server's delete event.
        mbeanServer.fireDeleteEvent();
    }

    /**
     * Opens a connection to the URL without the agent flag, reads the default domain as a probe,
     * then closes it. It returns a message naming the URL, and any exception along the way becomes
     * a StatementException carrying the URL.
     */
    private static String verifyLocalJmxUrl(final String jmxUrl)
        throws StatementException {
        try {
            final RemoteConnection conn = new RemoteConnection(jmxUrl, false);
            conn.connect();
            // A successful connect alone is not treated as proof; the default-domain call has to
            // succeed too.
            conn.getDefaultDomain();
            conn.closeJmxConnection();
            return "Valid Local JMX url: " + jmxUrl;
        }
        catch (Exception e) {
            throw new StatementException(e, "Invalid Local JMX url: %s", jmxUrl);
        }
    }

    /**
     * Builds the two fixed local servers for the group, "platform" and "system", each with its own
     * Type, a fixed service URL, the agent flag off and an empty filter.
     */
    @Hidden
    public void createLocalServers(final UserGroup group)
        throws StatementException {
        setPlatform(new MBeanServer(MBeanServer.Type.ServerPlatform,
                                    group,
                                    "platform",
                                    false,
                                    true,
                                    "service:platform",
                                    false,
                                    ""));

        setSystem(new MBeanServer(MBeanServer.Type.ServerSystem,
                                  group,
                                  "system",
                                  false,
                                  true,
                                  "service:system",
                                  false,
                                  ""));
    }

    /**
     * Loads this user group's stored servers from a read-only session and initialises each with
     * constructorCall false. Errors are logged, not thrown.
     */
    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault()
                .getReadOnlySession();

            // Only rows whose usergroup_ref matches this admin's user group are returned.
            final List<MBeanServer> mbeanServers =
                session.newObjectQuery(MBeanServer.class, true)
                    .
                        execute("select * from mbeanservers where usergroup_ref = ?",
                                new WhereArg(getUserGroupId()));

            for (final MBeanServer mbeanServer : mbeanServers) {
                // Each server has its own try, so one that fails init is logged and the loop goes
                // on to the next.
                try {
                    final String name = mbeanServer.getName();

                    // A stored "platform" or "system" row fills the matching field only if that
                    // field is still null.
                    if (TalbeTorConfig.isLocalName(name)) {
                        if (name.equals("platform")) {
                            // When the field is already set, for example by createLocalServers or
                            // by an earlier row, this row is skipped completely and is never
                            // initialised.
                            if (getPlatform() != null) {
                                continue;
                            }
                            setPlatform(mbeanServer);
                        }

                        if (name.equals("system")) {
                            if (getSystem() != null) {
                                continue;
                            }
                            setSystem(mbeanServer);
                        }
                    }

                    // Passing false tells init that this is a load rather than a fresh
                    // construction.
                    mbeanServer.init(getGroupSessionContext(), false);
                    logger.info(mbeanServer + " retrieved.");
                }
                catch (StatementException e) {
                    logger.error(getRetrieveError(mbeanServer, e), e);
                }
            }
        }
        catch (SQLException e) {
            // A query failure logs only the message, and the admin is left with no stored servers.
            logger.error("Error retrieving MBeanServers - " + e.getMessage());
        }
        finally {
            // Runs on every path so the read-only session is handed back even after an error.
            Session.close(session);
        }
    }
}
