/*
 * Gives path resolution read access to the objects of the current user session, through the
 * UserSessionContext supplied at construction. Every getter goes back to that context on each
 * call, so results follow the session's current state. Most query methods share one pattern:
 * convert the wildcard query to a regex and copy the relevant admin's collection. They then keep
 * the elements whose name matches the whole regex and return them as a HashSet. The MBean methods
 * ask a named server for MBeans matching an ObjectName pattern and derive domain names or a
 * key-property folder tree from them.
 */
package com.talbetor.mbeanshell.grammar;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.tree.folders.FolderTreeNode;
import com.talbetor.mbeanshell.tree.path.Path;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.BeaconAdmin;
import com.talbetor.shellobjects.ClientProxyAdmin;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.ClientProxyConfigAdmin;
import com.talbetor.shellobjects.ClientProxyConfigInstance;
import com.talbetor.shellobjects.ClientProxyConfigInstanceAdmin;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.ClientProxySession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.talbetor.shellobjects.ServerLinkAdmin;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.ServerLinkConfigAdmin;
import com.talbetor.shellobjects.ServerLinkConfigInstance;
import com.talbetor.shellobjects.ServerLinkConfigInstanceAdmin;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.ServerLinkSession;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserSession;
import com.talbetor.shellobjects.UserSessionAdmin;
import com.melrotia.dsji.ScopeType;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.List;
import java.util.Set;

import static com.google.common.base.Strings.isNullOrEmpty;
import static com.google.common.collect.Iterables.filter;
import static com.google.common.collect.Iterables.transform;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Sets.newHashSet;

public class ServerResourceImpl
        implements ServerResource {
    /**
     * The only state held; all admins, user data and the current path are read through it.
     */
    private final UserSessionContext sessionContext;

    public ServerResourceImpl(final UserSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    private UserSessionContext getSessionContext() {
        return this.sessionContext;
    }

    /**
     * Read from the session's user each time.
     */
    public String getUserName() {
        return this.getSessionContext().getUser().getName();
    }

    public String getPassword() {
        return this.getSessionContext().getUser().getPassword();
    }

    /**
     * Each admin getter delegates to the group session context on every call instead of caching
     * the admin.
     */
    public BeaconAdmin getBeaconAdmin() {
        return this.getSessionContext().getGroupSessionContext().getBeaconAdmin();
    }

    public NotifListenerAdmin getNotifListenerAdmin() {
        return this.getSessionContext().getGroupSessionContext().getNotifListenerAdmin();
    }

    public TimerAdmin getTimerAdmin() {
        return this.getSessionContext().getGroupSessionContext().getTimerAdmin();
    }

    public ClientProxyConfigAdmin getClientProxyConfigAdmin() {
        return this.getSessionContext().getGroupSessionContext().getClientProxyConfigAdmin();
    }

    public ServerLinkConfigAdmin getServerLinkConfigAdmin() {
        return this.getSessionContext().getGroupSessionContext().getServerLinkConfigAdmin();
    }

    public ClientProxyAdmin getClientProxyAdmin() {
        return this.getSessionContext().getGroupSessionContext().getClientProxyAdmin();
    }

    public ServerLinkAdmin getServerLinkAdmin() {
        return this.getSessionContext().getGroupSessionContext().getServerLinkAdmin();
    }

    public ClientProxyConfigInstanceAdmin getClientProxyConfigInstanceAdmin() {
        return this.getSessionContext().getGroupSessionContext().getClientProxyConfigInstanceAdmin();
    }

    public ServerLinkConfigInstanceAdmin getServerLinkConfigInstanceAdmin() {
        return this.getSessionContext().getGroupSessionContext().getServerLinkConfigInstanceAdmin();
    }

    public UserSessionAdmin getUserSessionAdmin() {
        return this.getSessionContext().getGroupSessionContext().getUserSessionAdmin();
    }

    public MBeanServerGroupAdmin getMBeanServerGroupAdmin() {
        return this.getSessionContext().getGroupSessionContext().getMBeanServerGroupAdmin();
    }

    public MBeanServerAdmin getMBeanServerAdmin() {
        return this.getSessionContext().getGroupSessionContext().getMBeanServerAdmin();
    }

    @Override
    public UserGroup getUserGroup() {
        return this.getSessionContext().getGroupSessionContext().getUserGroup();
    }

    /**
     * The current path lives in this shell context, so setCurrentPath changes what later relative
     * lookups in the same context see.
     */
    public MBeanShellContext getCurrentMBeanShellContext() {
        return this.getSessionContext().getCurrentMBeanShellContext();
    }

    public Path getCurrentPath() {
        return this.getCurrentMBeanShellContext().getPath();
    }

    public void setCurrentPath(final Path path) {
        this.getCurrentMBeanShellContext().setPath(path);
    }

    /**
     * String.matches needs the whole folder name to match. For example, if the regex is "b.*", the
     * names "b1" and "b2" are kept but "ab" is not.
     */
    public Set<Beacon> getBeacons(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        // Guava's filter is a lazy view over the copied list; newHashSet materializes it, so equal
        // elements collapse and the result has no order.
        return newHashSet(filter(Lists.newArrayList(this.getBeaconAdmin().getBeacons()),
                                 new Predicate<Beacon>() {
                                     public boolean apply(Beacon item) {
                                         return item.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Same pattern as getBeacons, matching notification listeners by folder name.
     */
    public Set<NotifListener> getListeners(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getNotifListenerAdmin().getListeners()),
                                 new Predicate<NotifListener>() {
                                     public boolean apply(NotifListener notifListener) {
                                         return notifListener.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Timers are matched by folder name.
     */
    public Set<Timer> getTimers(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getTimerAdmin().getTimers()),
                                 new Predicate<Timer>() {
                                     public boolean apply(Timer timer) {
                                         return timer.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Client proxy configs are matched by folder name.
     */
    public Set<ClientProxyConfig> getClientProxyConfigs(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getClientProxyConfigAdmin().getConfigs()),
                                 new Predicate<ClientProxyConfig>() {
                                     public boolean apply(ClientProxyConfig config) {
                                         return config.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Server link configs are matched by folder name.
     */
    public Set<ServerLinkConfig> getServerLinkConfigs(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getServerLinkConfigAdmin().getConfigs()),
                                 new Predicate<ServerLinkConfig>() {
                                     public boolean apply(ServerLinkConfig config) {
                                         return config.getFolderName().matches(regex);
                                     }
                                 }));
    }


    /**
     * Client proxy connectors are matched by folder name.
     */
    public Set<ClientProxyConnector> getClientProxyConnectors(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getClientProxyAdmin().getConnectors()),
                                 new Predicate<ClientProxyConnector>() {
                                     public boolean apply(ClientProxyConnector connector) {
                                         return connector.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Both conditions must hold. With systemConnector true, a user connector is dropped even if
     * its name matches, and the reverse applies when it is false.
     */
    public Set<ServerLinkConnector> getServerLinkConnectors(final boolean systemConnector, final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getServerLinkAdmin().getConnectors()),
                                 new Predicate<ServerLinkConnector>() {
                                     public boolean apply(ServerLinkConnector connector) {
                                         // The flag test comes first, so the regex is only tried
                                         // on connectors of the requested kind.
                                         return systemConnector == connector.isSystemConnector()
                                                && connector.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * The predicate is typed on UserSession, which compiles because filter accepts a predicate on
     * a supertype; each session is matched by folder name.
     */
    public Set<ClientProxySession> getClientProxyUserSessions(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getUserSessionAdmin().getClientProxySessions()),
                                 new Predicate<UserSession>() {
                                     public boolean apply(UserSession session) {
                                         return session.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Server link sessions use the same folder-name match as client proxy sessions.
     */
    public Set<ServerLinkSession> getServerLinkUserSessions(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getUserSessionAdmin().getServerLinkSessions()),
                                 new Predicate<UserSession>() {
                                     public boolean apply(UserSession session) {
                                         return session.getFolderName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Instances are matched on their session name, not a folder name.
     */
    public Set<ClientProxyConfigInstance> getClientProxyConfigInstances(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getClientProxyConfigInstanceAdmin().getInstancess()),
                                 new Predicate<ClientProxyConfigInstance>() {
                                     public boolean apply(ClientProxyConfigInstance instance) {
                                         return instance.getSessionName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Also matched on session name, like the client proxy instances.
     */
    public Set<ServerLinkConfigInstance> getServerLinkConfigInstances(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getServerLinkConfigInstanceAdmin().getInstancess()),
                                 new Predicate<ServerLinkConfigInstance>() {
                                     public boolean apply(ServerLinkConfigInstance instance) {
                                         return instance.getSessionName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Groups are matched by getName. The source is copied into a HashSet first, so duplicates are
     * dropped before filtering.
     */
    public Set<MBeanServerGroup> getMBeanServerGroups(final String query) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(newHashSet(this.getMBeanServerGroupAdmin().getMBeanServerGroups()),
                                 new Predicate<MBeanServerGroup>() {
                                     public boolean apply(MBeanServerGroup group) {
                                         return group.getName().matches(regex);
                                     }
                                 }));
    }

    /**
     * Only the given group's own server list is searched; the session is not consulted.
     */
    public Set<MBeanServer> getMBeanServerGroupElements(final MBeanServerGroup serverGroup, final String query)
            throws StatementException {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(newHashSet(serverGroup.getServerList()),
                                 new Predicate<MBeanServer>() {
                                     public boolean apply(MBeanServer mbeanServer) {
                                         return mbeanServer.getName().matches(regex);
                                     }
                                 }));
    }

    /**
     * A server must pass the isType check on the given types as well as match by name.
     */
    public Set<MBeanServer> getMBeanServers(final String query, final MBeanServer.Type ... types) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(newHashSet(this.getMBeanServerAdmin().getServers()),
                                 new Predicate<MBeanServer>() {
                                     public boolean apply(MBeanServer server) {
                                         return server.isType(types) && server.getName().matches(regex);
                                     }
                                 }));
    }

    /**
     * asList first narrows the session variables by class and scope; the name regex is applied
     * afterwards.
     */
    public Set<VariableInfo> getVariables(final String query, final Class<?>[] classTypes, final ScopeType ... scopeTypes) {
        final String regex = Utils.getWildcardAsRegex(query);
        return newHashSet(filter(Lists.newArrayList(this.getSessionContext().getVariables().asList(classTypes, scopeTypes)),
                                 new Predicate<VariableInfo>() {
                                     public boolean apply(VariableInfo variableInfo) {
                                         return variableInfo.getName().matches(regex);
                                     }
                                 }));
    }

    /**
     * The domain query becomes an ObjectName pattern over all keys: "java.*" gives "java.*:*".
     * Each MBean's domain is collected into a set, so ten MBeans in java.lang yield one entry.
     */
    @Override
    public Set<String> getMBeanDomains(final String server, final String domainQuery)
            throws StatementException {
        final String query = String.format("%s:*", domainQuery);
        // getServer is given the server name as passed, with no null check here.
        final MBean[] mbeans = this.getMBeanServerAdmin().getServer(server).getMBeans(query);
        return newHashSet(transform(Lists.newArrayList(mbeans),
                                    new Function<MBean, String>() {
                                        public String apply(final MBean mbean) {
                                            return mbean.getObjectName().getDomain();
                                        }
                                    }));
    }

    /**
     * Collects the distinct values of one key property over the MBeans that match the pattern.
     * MBeans without that key, or with an empty value, contribute defaultValue instead. So MBeans
     * with type=Memory, type=Thread and no type, with default "none", give {Memory, Thread, none}.
     */
    private Set<String> getPropertyValues(final String server,
                                          final String objectNameQuery,
                                          final String propertyName,
                                          final String defaultValue)
            throws StatementException {
        final MBean[] mbeans = this.getMBeanServerAdmin().getServer(server).getMBeans(objectNameQuery);
        return newHashSet(transform(Lists.newArrayList(mbeans),
                                    new Function<MBean, String>() {
                                        public String apply(final MBean mbean) {
                                            String val = mbean.getObjectName().getKeyProperty(propertyName);
                                            if (isNullOrEmpty(val))
                                                return defaultValue;
                                            else
                                                return val;
                                        }
                                    }));
    }

    /**
     * Builds a tree from every MBean in one domain, keyed by the ordered parts of its key property
     * list.
     */
    @Override
    public FolderTreeNode getPropertyFolderTree(final String server, final String domain)
            throws StatementException {

        // Matches every key property list in the domain.
        final String objectNameQuery = String.format("%s:*", domain);
        final FolderTreeNode root = new FolderTreeNode();
        final MBean[] mbeans = this.getMBeanServerAdmin().getServer(server).getMBeans(objectNameQuery);

        for (MBean mbean : mbeans) {
            // JMX gives the key properties in the order they were specified when the name was
            // created, so the tree follows that order.
            String propList = mbean.getObjectName().getKeyPropertyListString();
            // A list such as "type=Memory,name=heap" becomes ["type=Memory", "name=heap"].
            List<String> vals = newArrayList(propList.split(","));
            // addChild receives the full path of key-property parts together with the MBean it
            // leads to.
            root.addChild(vals, mbean);
        }

        return root;
    }

}
