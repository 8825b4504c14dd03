/*
 * A user group that is stored as a row of the usergroups table and acts as a shell object with its
 * own JMX MBean server and MBeans. Every group, new or loaded, runs init, which creates the group
 * session context and the group MXBeans, registers the MBean set, then fires the
 * constructor-complete event. The listener added in each constructor inserts new rows, enters the
 * group in the admin's name and object-id maps, and initialises the session context. Deletion runs
 * the reverse path through the same listener. Members are not stored here but filtered by group id
 * from the bridge's user admin on each call.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.talbetor.bridge.common.MessageScoreBoard;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.admin.UserGroupAdminMBean;
import com.talbetor.mbeans.logging.UserGroupLoggingMBean;
import com.talbetor.mbeans.statistics.MessageStatisticsMBean;
import com.talbetor.mbeans.system.TalbeTorServerMBean;
import com.talbetor.mbeans.system.UserGroupMBean;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.management.MBeanServerFactory;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;

@SuppressWarnings("UnusedDeclaration")
@Entity
@Table(name = "usergroups")
@IncludeInDocs
public class UserGroup
        extends ShellObject<UserGroup>
        implements ReportOutput, MessageStatisticsMBean.ScoreBoardSource, Serializable {
    private static final long serialVersionUID = -3002651996843558878L;

    /**
     * Each group gets its own MBean server from MBeanServerFactory.createMBeanServer, which also
     * keeps a reference to it in the factory; transient keeps this and the other runtime fields
     * out of serialization and the table mapping.
     */
    private final transient javax.management.MBeanServer systemMBeanServer = MBeanServerFactory.createMBeanServer();
    private final transient MessageScoreBoard messageScoreBoard = new MessageScoreBoard();
    private final transient UserGroupLoggingMBean userGroupLoggingMXBean = new UserGroupLoggingMBean(this);

    /**
     * Null until init runs, so their getters and loadUserGroupMBeans see null before then.
     */
    private transient GroupSessionContext groupSessionContext = null;
    private transient TalbeTorServerMBean talbeTorServerMXBean = null;
    private transient UserGroupMBean userGroupMXBean = null;

    /**
     * Primary key drawn from the usergroups_usergroup_id_seq sequence; -1 is its value before one
     * is assigned, and getObjectId returns it.
     */
    @Id
    @SequenceGenerator(name = "usergroups_seq",
                       sequenceName = "usergroups_usergroup_id_seq")
    @GeneratedValue(generator = "usergroups_seq", strategy = GenerationType.SEQUENCE)
    private long usergroup_id = -1L;

    /**
     * The name is the key of the admin's name map and is checked for uniqueness in the
     * two-argument constructor.
     */
    private String name = null;
    private String domain = null;

    @Hidden
    public UserGroup() {
        super(null);
        // Ties the group's lifecycle to storage and to the admin maps; the two-argument
        // constructor adds the same listener.
        this.addListener(new ShellObjectListener<UserGroup>() {
            @Override
            public void onConstructorComplete(final boolean newInstance,
                                              final DsjiSessionContext dsjiSessionContext,
                                              final UserGroup shellObject) throws StatementException {
                // Only a new group is inserted and gets its local servers, so a group loaded from
                // the table is not inserted again.
                if (newInstance) {
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), dsjiSessionContext, shellObject);
                    shellObject.getMBeanServerAdmin().createLocalServers(shellObject);
                }
                // New and loaded groups alike enter both maps, then have their session context
                // initialised.
                shellObject.getAdmin().addToNameMap(shellObject);
                shellObject.getAdmin().addToObjectIdMap(shellObject);
                shellObject.getGroupSessionContext().init();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final UserGroup shellObject) throws
                    StatementException {
                // Map removal comes first, then the row is deleted and the MBeans are
                // unregistered.
                shellObject.getAdmin().removeFromNameMap(shellObject);
                shellObject.getAdmin().removeFromObjectIdMap(shellObject);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, shellObject);
                shellObject.unregisterMBeans();
            }
        });
    }

    @Hidden
    public UserGroup(final String name, final String domain) throws StatementException {
        super(null);
        this.addListener(new ShellObjectListener<UserGroup>() {
            @Override
            public void onConstructorComplete(final boolean newInstance,
                                              final DsjiSessionContext dsjiSessionContext,
                                              final UserGroup shellObject) throws StatementException {
                if (newInstance) {
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), dsjiSessionContext, shellObject);
                    shellObject.getMBeanServerAdmin().createLocalServers(shellObject);
                }
                shellObject.getAdmin().addToNameMap(shellObject);
                shellObject.getAdmin().addToObjectIdMap(shellObject);
                shellObject.getGroupSessionContext().init();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final UserGroup shellObject) throws
                    StatementException {
                shellObject.getAdmin().removeFromNameMap(shellObject);
                shellObject.getAdmin().removeFromObjectIdMap(shellObject);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, shellObject);
                shellObject.unregisterMBeans();
            }
        });
        this.name = name;
        this.domain = domain;
        TalbeTorDbmsUtils.checkForUniqueName(SessionPoolProvider.getDefault(), this);
        init(true);
    }

    @Hidden
    public void init(final boolean newInstance) throws StatementException {
        // Order matters: loadUserGroupMBeans reads the context and the MXBeans set here,
        // registration follows the load, and the event fires last so the listener sees a
        // registered group.
        this.groupSessionContext = new GroupSessionContext(this);
        this.talbeTorServerMXBean = new TalbeTorServerMBean(this);
        this.userGroupMXBean = new UserGroupMBean(this);
        this.loadUserGroupMBeans();
        this.registerMBeans();
        this.fireConstructorCompleteEvent(newInstance);
    }


    @Hidden
    public void loadUserGroupMBeans() {

        // Passes fifteen MXBeans, twelve from the session context's admins and three held by this
        // group, to addMBean with this group's own server; without init first,
        // getGroupSessionContext returns null here.
        final GroupSessionContext sessionContext = this.getGroupSessionContext();

        this.addMBean(this.getSystemMBeanServer(),
                      sessionContext.getServerLinkAdmin().getServerLinkAdminMXBean(),
                      sessionContext.getClientProxyAdmin().getClientProxyAdminMXBean(),
                      sessionContext.getClientProxyConfigInstanceAdmin().getClientProxyAdminMXBean(),
                      sessionContext.getServerLinkConfigInstanceAdmin().getServerLinkAdminMXBean(),
                      sessionContext.getUserSessionAdmin().getUserSessionAdminMXBean(),
                      sessionContext.getClientProxyConfigAdmin().getClientProxyConfigAdminMXBean(),
                      sessionContext.getServerLinkConfigAdmin().getServerLinkConfigAdminMXBean(),
                      sessionContext.getNotifListenerAdmin().getNotifListenerAdminMXBean(),
                      sessionContext.getBeaconAdmin().getBeaconAdminMXBean(),
                      sessionContext.getTimerAdmin().getTimerAdminMXBean(),
                      sessionContext.getMBeanServerAdmin().getMBeanServerAdminMXBean(),
                      sessionContext.getMBeanServerGroupAdmin().getMBeanServerGroupAdminMXBean(),
                      this.getUserGroupLoggingMXBean(),
                      this.getTalbeTorServerMXBean(),
                      this.getUserGroupMXBean());
    }

    @Override
    protected boolean isLifeCycleLogged() { return true; }

    @Hidden
    public GroupSessionContext getGroupSessionContext() { return this.groupSessionContext; }

    /**
     * MBeanServer here is the package's own server type, reached through the session context, not
     * the javax.management server in systemMBeanServer.
     */
    private MBeanServerAdmin getMBeanServerAdmin() { return this.getGroupSessionContext().getMBeanServerAdmin(); }

    private MBeanServer getSystem() { return this.getMBeanServerAdmin().getSystem(); }

    @Override
    @Hidden
    public long getObjectId() { return this.getUserGroupId(); }

    @Hidden
    public long getUserGroupId() { return this.usergroup_id; }

    @Override
    public String getName() { return this.name; }

    @Hidden
    public String getDomainName() { return this.domain; }

    @Hidden
    public javax.management.MBeanServer getSystemMBeanServer() {return this.systemMBeanServer; }

    @Hidden
    @Override
    public MessageScoreBoard getMessageScoreBoard() { return this.messageScoreBoard; }

    @Hidden
    public TalbeTorServerMBean getTalbeTorServerMXBean() { return this.talbeTorServerMXBean; }

    @Hidden
    public UserGroupMBean getUserGroupMXBean() { return this.userGroupMXBean; }

    @Hidden
    public UserGroupLoggingMBean getUserGroupLoggingMXBean() { return this.userGroupLoggingMXBean; }

    /**
     * Each of these three looks up, on the package's system server, the MBean whose object name
     * the matching MXBean reports; init must have run.
     */
    public MBean getTalbeTorServerMBean() throws StatementException {
        return this.getSystem().getMBean(this.getTalbeTorServerMXBean().getMBeanObjectName());
    }

    public MBean getUserGroupLoggingMBean() throws StatementException {
        return this.getSystem().getMBean(this.getUserGroupLoggingMXBean().getMBeanObjectName());
    }

    public MBean getUserGroupMBean() throws StatementException {
        return this.getSystem().getMBean(this.getUserGroupMXBean().getMBeanObjectName());
    }

    @Hidden
    public List<User> getUserList() {
        final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        return Lists.newArrayList(Iterables.filter(userAdmin.getAllUsers(), new Predicate<User>() {
            @Override
            public boolean apply(final User user) {
                return user.getGroupId() == getUserGroupId();
            }
        }));
    }

    public User[] getUsers() {
        final Collection<User> users = this.getUserList();
        return users.toArray(new User[users.size()]);
    }

    @Hidden
    public javax.management.MBeanServer getLocalJmxConnection(final String url) {
        if (url.equalsIgnoreCase("service:platform"))
            return ServerBridgeConnection.getSingleton().getPlatform();
        else if (url.equalsIgnoreCase("service:system"))
            return this.getSystemMBeanServer();
        else
            throw new IllegalArgumentException("Invalid local jmx url: " + url);
    }

    @Hidden
    @Override
    public UserGroupAdmin getAdmin() { return ServerBridgeConnection.getSingleton().getUserGroupAdmin(); }

    @Hidden
    @Override
    public UserGroupAdminMBean getAdminMXBean() { return this.getAdmin().getUserGroupAdminMXBean(); }

    @Hidden
    @Override
    public UserGroupMBean getMXBean() { return this.getUserGroupMXBean(); }

    @Hidden
    @Override
    public void addLogEntry(final Logger logger, final LogLevel level, final boolean logToXMPP, final String message) {
        final UserGroupLoggingMBean groupLoggingMBean = this.getUserGroupLoggingMXBean();
        groupLoggingMBean.addLogEntry(logger, logToXMPP, new LogEntry(level, null, message));
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return String.format("%s - %s", Utils.quote(((UserGroup)val).getName()), ((UserGroup)val).getDomainName());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + Utils.quote(this.getName());
    }

}
