/*
 * Gives the tree and WebDAV code access to one user's server-side state: the group, credentials,
 * current navigation path and the admin objects for each kind of shell object. Most lookups take a
 * name or host name and return a set of matching objects. Several of them take expressions that
 * pick MBean servers or MBean names, and may throw StatementException. PathQuery reads
 * getCurrentPath to resolve relative paths, and Path reads it back as text.
 */
package com.talbetor.mbeanshell.tree.path;

import com.talbetor.mbeanshell.tree.folders.FolderTreeNode;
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
import com.talbetor.shellobjects.UserSessionAdmin;
import com.melrotia.dsji.ScopeType;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;

public interface ServerResource
{
    public UserGroup getUserGroup();

    /**
     * Current working path; a relative path given to PathQuery is appended to its string form.
     */
    public Path getCurrentPath();

    /**
     * Replaces the current working path that later relative lookups resolve against.
     */
    public void setCurrentPath(final Path path);

    public String getUserName();

    public String getPassword();

    public BeaconAdmin getBeaconAdmin();

    public NotifListenerAdmin getNotifListenerAdmin();

    public TimerAdmin getTimerAdmin();

    public ClientProxyConfigAdmin getClientProxyConfigAdmin();

    public ServerLinkConfigAdmin getServerLinkConfigAdmin();

    public ClientProxyAdmin getClientProxyAdmin();

    public ServerLinkAdmin getServerLinkAdmin();

    public UserSessionAdmin getUserSessionAdmin();

    public ClientProxyConfigInstanceAdmin getClientProxyConfigInstanceAdmin();

    public ServerLinkConfigInstanceAdmin getServerLinkConfigInstanceAdmin();

    public MBeanServerAdmin getMBeanServerAdmin();

    public MBeanServerGroupAdmin getMBeanServerGroupAdmin();

    public Set<Beacon> getBeacons(String name);

    public Set<NotifListener> getListeners(String name);

    public Set<Timer> getTimers(String name);

    public Set<ClientProxyConfig> getClientProxyConfigs(String name);

    public Set<ServerLinkConfig> getServerLinkConfigs(String name);

    public Set<ClientProxyConnector> getClientProxyConnectors(String name);

    /**
     * Unlike the other connector lookup, this one also takes an active flag alongside the name.
     */
    public Set<ServerLinkConnector> getServerLinkConnectors(boolean active, String name);

    /**
     * Filters variables by name, by an array of classes and by any number of scope types.
     */
    public Set<VariableInfo> getVariables(String name, Class<?>[] classes, ScopeType... types);

    public Set<ClientProxySession> getClientProxyUserSessions(String hostName);

    public Set<ServerLinkSession> getServerLinkUserSessions(String hostName);

    public Set<ClientProxyConfigInstance> getClientProxyConfigInstances(String hostName);

    public Set<ServerLinkConfigInstance> getServerLinkConfigInstances(String hostName);

    /**
     * Looks up MBean server groups by host name; getMBeanServerGroupElements then lists a group's
     * servers.
     */
    public Set<MBeanServerGroup> getMBeanServerGroups(final String hostname);

    /**
     * Lists the servers in a given group for a host name, and may throw StatementException.
     */
    public Set<MBeanServer> getMBeanServerGroupElements(final MBeanServerGroup group, final String hostname) throws StatementException;

    /**
     * Filters the servers of a user context by zero or more MBean server types.
     */
    public Set<MBeanServer> getMBeanServers(final String userContextName, final MBeanServer.Type... types);

    /**
     * Returns the domain names for the servers picked by an expression, narrowed by a filter.
     */
    public Set<String> getMBeanDomains(final String mbeanServerExpr, final String filter) throws StatementException;

    /**
     * Builds a folder tree from an MBean server expression and an MBean name expression.
     */
    public FolderTreeNode getPropertyFolderTree(final String mbeanServerExpr, final String mbeanNameExpr) throws StatementException;
}
