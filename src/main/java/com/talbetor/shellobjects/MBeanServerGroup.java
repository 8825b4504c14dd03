/*
 * A persisted, named group of MBeanServers whose members are chosen by a lambda rather than stored
 * as a list. Each time the group is read, the lambda runs against every server the
 * MBeanServerAdmin holds, and those for which it returns true form the group. A constructor
 * listener inserts the row on fresh construction and registers the group with its user group, its
 * admin's maps and the MBean server. A delete listener undoes these steps. init must run after
 * construction or loading, because it sets the session context, fires the listener and parses the
 * lambda. Server, domain, count and MBean queries are all built on getServerList.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.mbeanservergroups.MBeanServerGroupAdminMBean;
import com.talbetor.mbeans.mbeanservergroups.MBeanServerGroupMBean;
import com.talbetor.util.HasNameForGroup;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.LambdaEvaluationException;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.LambdaResults;
import com.melrotia.dsji.shellobjects.LambdaOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;

@Entity
@Table(name = "mbeanservergroups")
@IncludeInDocs
public class MBeanServerGroup
    extends GroupShellObject<MBeanServerGroup>
    implements HasNameForGroup {
    private static final long serialVersionUID = -8622455125376128384L;

    private static final Logger logger = Logger.getLogger(MBeanServerGroup.class);

    /**
     * Transient fields are neither persisted nor serialised; they are rebuilt when the object is
     * created.
     */
    private final transient MBeanServerGroupMBean mbeanServerGroupMXBean = new MBeanServerGroupMBean(
        this);
    private final transient JmxQLGrammar jmxql = new JmxQLGrammar();
    private final transient LambdaOutput output = new LambdaOutput(100);
    /**
     * Parsed form of lambda; it stays null until a parse in init or setLambda succeeds, and
     * getServerList checks it before running.
     */
    private transient LambdaExpr lambdaExpr = null;
    /**
     * Stays -1 until the sequence assigns an id when the row is inserted.
     */
    @Id
    @SequenceGenerator(name = "mbeanservergroups_seq",
                       sequenceName = "mbeanservergroups_group_id_seq")
    @GeneratedValue(generator = "mbeanservergroups_seq",
                    strategy = GenerationType.SEQUENCE)
    private long group_id = -1;
    private long usergroup_ref = -1;
    private String name = null;
    private String lambda = null;

    /**
     * Starts with a null context and null fields; init supplies the context later, as initFromDbms
     * in MBeanServerGroupAdmin does for loaded rows.
     */
    @Hidden
    public MBeanServerGroup() {
        super(null);

        addListener(new ShellObjectListener<MBeanServerGroup>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final MBeanServerGroup group)
                throws StatementException {
                // A row is inserted only when init was called with constructorCall true, so groups
                // loaded from the database are not inserted again.
                if (constructorCall) {
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, group);
                }
                // Registration order is user group, name map, object-id map, then MBeans.
                group.getUserGroup().addChild(group);
                group.getAdmin().addToNameMap(group);
                group.getAdmin().addToObjectIdMap(group);
                group.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final MBeanServerGroup group)
                throws StatementException {
                // Reverses the constructor steps: detach from the maps, delete the row, then
                // unregister the MBeans.
                group.getUserGroup().removeChild(group);
                group.getAdmin().removeFromNameMap(group);
                group.getAdmin().removeFromObjectIdMap(group);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, group);
                group.unregisterMBeans();
            }
        });
    }

    @Hidden
    public MBeanServerGroup(final GroupSessionContext sessionContext,
                            final String name)
        throws StatementException {
        super(sessionContext);

        addListener(new ShellObjectListener<MBeanServerGroup>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final MBeanServerGroup group)
                throws StatementException {
                if (constructorCall) {
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, group);
                }
                group.getUserGroup().addChild(group);
                group.getAdmin().addToNameMap(group);
                group.getAdmin().addToObjectIdMap(group);
                group.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final MBeanServerGroup group)
                throws StatementException {
                group.getUserGroup().removeChild(group);
                group.getAdmin().removeFromNameMap(group);
                group.getAdmin().removeFromObjectIdMap(group);
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, group);
                group.unregisterMBeans();
            }
        });

        // Name checks come after the listener is added, so the listener is in place before init
        // fires the constructor event.
        Utils.checkNotNullOrEmpty(name, "MBeanServerGroup name");
        this.usergroup_ref = sessionContext.getUserGroupId();
        this.name = name;
        // Default lambda returns true for every server, so a new group covers all of the admin's
        // servers.
        this.lambda = "#{MBeanServer mbeanServer -> return true;}";

        // Uniqueness is checked before init, which is where the row is inserted.
        TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);
        // Passing true makes the constructor listener insert the new row.
        init(sessionContext, true);
    }

    /**
     * Sets the context, registers the MXBean on the system MBean server, fires the constructor
     * event, then parses the stored lambda.
     */
    @Hidden
    public void init(final GroupSessionContext sessionContext,
                     final boolean constructorCall)
        throws StatementException {
        setGroupSessionContext(sessionContext);
        addMBean(getSystemMBeanServer(), getMBeanServerGroupMXBean());
        // The event fires before the lambda is parsed, so the group is registered even when its
        // lambda cannot be parsed.
        fireConstructorCompleteEvent(constructorCall);
        try {
            this.lambdaExpr = getGroupSessionContext().asLambdaExpr(getLambda());
            // Replaces the stored text with the parsed expression's indented form, so lambda holds
            // the formatted version from then on.
            this.lambda = getLambdaExpr().toIndentedString(0);
        }
        catch (StatementException e) {
            // An unparsable stored lambda leaves lambdaExpr unset
        }
    }

    @Override
    @Hidden
    public long getObjectId() {
        return this.group_id;
    }

    /**
     * Same value as getObjectId, the sequence-generated id.
     */
    public long getGroupId() {
        return getObjectId();
    }

    @Override
    @Hidden
    public long getUserGroupId() {
        return this.usergroup_ref;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getLambda() {
        return this.lambda;
    }

    public LambdaOutput getOutput() {
        return this.output;
    }

    public void setName(final String newName)
        throws StatementException {
        Utils.checkNotNullOrEmpty(newName, "Name");
        // update gets the column name and the raw new value; the action changes the fields held in
        // memory.
        update("name", newName, new UpdateAction() {
            @Override
            public void update() {
                // The entry is removed while name still holds the old value and re-added after the
                // change.
                getAdmin().removeFromNameMap(MBeanServerGroup.this);
                MBeanServerGroup.this.name = newName;
                getAdmin().addToNameMap(MBeanServerGroup.this);
            }

            @Override
            public void notification() {
            }
        });
    }

    public void setLambda(final String newLambda)
        throws StatementException {
        Utils.checkNotNullOrEmpty(newLambda, "Lambda");
        // Parsing comes first, so a lambda that will not parse throws before update is called.
        this.lambdaExpr = getGroupSessionContext().asLambdaExpr(newLambda);
        final String formattedLambda = getLambdaExpr().toIndentedString(0);
        // update gets the text as typed, while the field is set to the formatted form in the
        // action.
        update("lambda", newLambda, new UpdateAction() {
            @Override
            public void update() {
                MBeanServerGroup.this.lambda = formattedLambda;
            }

            @Override
            public void notification() {
            }
        });
    }

    private JmxQLGrammar getJmxql() {
        return this.jmxql;
    }

    private LambdaExpr getLambdaExpr() {
        return lambdaExpr;
    }

    @Hidden
    public MBeanServerGroupMBean getMBeanServerGroupMXBean() {
        return this.mbeanServerGroupMXBean;
    }

    /**
     * Looks this group's MXBean up on the system server by the MXBean's object name.
     */
    public MBean getMBeanServerGroupMBean()
        throws StatementException {
        return getSystem()
            .getMBean(getMBeanServerGroupMXBean().getMBeanObjectName());
    }

    @Override
    @Hidden
    public MBeanServerGroupAdmin getAdmin() {
        return getMBeanServerGroupAdmin();
    }

    @Override
    @Hidden
    public MBeanServerGroupAdminMBean getAdminMXBean() {
        return getAdmin().getMBeanServerGroupAdminMXBean();
    }

    @Override
    @Hidden
    public MBeanServerGroupMBean getMXBean() {
        return getMBeanServerGroupMXBean();
    }

    /**
     * Runs the lambda once for each of the admin's servers in the admin's order and keeps the
     * servers for which it returns true. Every method that reads the group's servers calls this,
     * so each such call evaluates the lambda again.
     */
    @Hidden
    public List<MBeanServer> getServerList()
        throws StatementException {
        final long startTime = System.currentTimeMillis();

        final List<MBeanServer> mbeanServers = getMBeanServerAdmin()
            .getServerList();
        final List<MBeanServer> serverLists = Lists.newArrayList();

        for (final MBeanServer mbeanServer : mbeanServers) {
            // lambdaExpr does not change inside the loop, so when it is null the first pass breaks
            // and the result is empty.
            if (getLambdaExpr() != null) {
                final LambdaResults
                    results = getLambdaExpr().executeLambda(getOutput(),
                                                            mbeanServer);

                final Object retval = results.getReturnValue();

                // A throwable from the lambda stops the whole listing; no partial result is
                // returned.
                if (results.getThrowable() != null) {
                    throw new LambdaEvaluationException(results.getThrowable()
                                                            .getMessage());
                }

                // Any non-Boolean return, for example a String "true", is an error rather than
                // being treated as false.
                if (retval == null || !(retval instanceof Boolean)) {
                    throw new LambdaEvaluationException(
                        "MBeanServerGroup lambda must return a boolean value");
                }

                if ((Boolean)retval) {
                    serverLists.add(mbeanServer);
                }
            }
            else {
                logger.warn(String.format("Invalid null lambda for %s [%s]",
                                          getName(),
                                          getLambda()));
                break;
            }
        }

        // Logs the group name, the number of matches and the elapsed milliseconds for each
        // evaluation.
        logger.info(String.format("MBeanServerGroup.getServerList() for %s %d values in %dms",
                                  Utils.quote(getName()),
                                  serverLists.size(),
                                  System.currentTimeMillis() - startTime));

        return serverLists;
    }

    /**
     * Same ordering as MBeanServerAdmin.getServers: case-sensitive String.compareTo on names.
     */
    public MBeanServer[] getServers()
        throws StatementException {
        final List<MBeanServer> serverList = getServerList();
        Collections.sort(serverList, new Comparator<MBeanServer>() {
            @Override
            public int compare(final MBeanServer first,
                               final MBeanServer second) {
                return first.getName().compareTo(second.getName());
            }
        });
        return serverList.toArray(new MBeanServer[serverList.size()]);
    }

    public int getServerCount()
        throws StatementException {
        return getServerList().size();
    }

    /**
     * Only servers that pass the lambda are searched; a server the admin holds but the lambda
     * rejects is reported as not found.
     */
    public MBeanServer getServer(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        final List<MBeanServer> serverList = getServerList();
        for (final MBeanServer server : serverList) {
            if (server.getName().equals(name)) {
                return server;
            }
        }
        // A missing server throws here, where hasServer returns false.
        throw new StatementException("MBeanServer %s not found in group.", Utils.quote(name));
    }

    public boolean hasServer(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "MBeanServer name");
        final List<MBeanServer> serverList = getServerList();
        for (final MBeanServer server : serverList) {
            if (server.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public String[] getDomains()
        throws StatementException {
        final List<MBeanServer> serverList = getServerList();
        // The HashSet removes domains shared by servers: lists [A, B] and [B, C] give [A, B, C]
        // after sorting.
        final Set<String> domains = Sets.newHashSet();

        for (final MBeanServer server : serverList) {
            domains.addAll(server.getDomainList());
        }

        final List<String> domainList = Lists.newArrayList(domains);
        Collections.sort(domainList);

        return domainList.toArray(new String[domainList.size()]);
    }

    /**
     * Sums each member's own count, so an MBean on two servers is counted twice.
     */
    public Integer getMBeanCount()
        throws StatementException {
        final List<MBeanServer> serverList = getServerList();
        int cnt = 0;
        for (final MBeanServer server : serverList) {
            cnt += server.getMBeanCount();
        }
        return cnt;
    }

    public MBean[] getMBeans()
        throws StatementException {
        return getMBeans(null);
    }

    public MBean[] getMBeans(final String name)
        throws StatementException {
        return getMBeans(name, null);
    }

    /**
     * Converts the name pattern and JmxQL text once and then queries each member server with both.
     * An ObjectName found on two servers gives two MBean entries, one per server, in server-list
     * order.
     */
    public MBean[] getMBeans(final String name,
                             final String jmxqlQuery)
        throws StatementException {
        try {
            final ObjectName nameArg = MBeanServer.getObjectNameArg(name);
            final QueryExp queryArg = getJmxql().asQueryExp(jmxqlQuery);
            final List<MBean> mbeanList = Lists.newArrayList();
            final List<MBeanServer> serverList = getServerList();

            for (final MBeanServer server : serverList) {
                final Set<ObjectName> objectNames = server.queryNames(nameArg,
                                                                      queryArg);
                for (final ObjectName objectName : objectNames) {
                    mbeanList.add(new MBean(server, objectName));
                }
            }

            return mbeanList.toArray(new MBean[mbeanList.size()]);
        }
        catch (JmxQLException e) {
            throw new StatementException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + Utils.quote(getName());
    }
}
