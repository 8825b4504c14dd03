/*
 * Presents one server group as a JMX bean. Getters and setters forward to the wrapped
 * MBeanServerGroup, and a StatementException from the group is rethrown as an OperationsException
 * with the same message. Besides renaming and editing the lambda, it lists member servers through
 * two static transformers (Data rows or toString text) and exposes the group's bounded output
 * buffer. It can also delete the group through its admin after a typed confirmation. Its JMX name
 * is the group's current name and its type is the fixed string MBeanServerGroups; both reach
 * GenericMBean through the overrides.
 */
package com.talbetor.mbeans.mbeanservergroups;

import com.google.common.base.Function;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.util.MBeanUtils;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.List;

import javax.management.OperationsException;

public class MBeanServerGroupMBean extends GenericMBean implements MBeanServerGroupMXBean {

    /**
     * Maps each member server to its name and connection description. Nothing here throws a
     * checked exception, so unlike the admin-level transformer this function never returns null on
     * its own.
     */
    private static final ValueTransformer<MBeanServer, Data>
                      DataTransformer = ValueTransformer.newValueTransformer(new Function<MBeanServer, Data>() {
                                                                                 public Data apply(final MBeanServer server) {
                                                                                     return new Data(server.getName(),
                                                                                                     server.getConnectionDesc());
                                                                                 }
                                                                             });

    private static final ValueTransformer<MBeanServer, String>
                      TextTransformer = ValueTransformer.newValueTransformer(new Function<MBeanServer, String>() {
                                                                                 public String apply(final MBeanServer server) {
                                                                                     return server.toString();
                                                                                 }
                                                                             });

    private final MBeanServerGroup mbeanServerGroup;

    public MBeanServerGroupMBean(final MBeanServerGroup mbeanServerGroup) {
        this.mbeanServerGroup = mbeanServerGroup;
    }

    public MBeanServerGroup getMBeanServerGroup() {
        return this.mbeanServerGroup;
    }

    @Override protected String getMBeanType() {
        return "MBeanServerGroups";
    }

    /**
     * Returns the live group name, so a successful setName changes what this reports.
     */
    @Override public String getMBeanName() {
        return getName();
    }

    public String getName() {
        return getMBeanServerGroup().getName();
    }

    public void setName(final String name) throws OperationsException {
        try {
            getMBeanServerGroup().setName(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String getLambda() {
        return getMBeanServerGroup().getLambda();
    }

    public void setLambda(final String lambda) throws OperationsException {
        try {
            getMBeanServerGroup().setLambda(lambda);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * MBeanUtils.verifyDeletion runs before the admin is touched, so anything it throws prevents
     * the deletion. The group is removed through its own admin, and the name quoted in the reply
     * is read from the group after removal.
     */
    public String deleteGroup(final String confirmation) throws OperationsException {
        MBeanUtils.verifyDeletion(confirmation);
        getMBeanServerGroup().getAdmin()
                             .deleteGroup(getMBeanServerGroup());
        return String.format("%s %s deleted.", MBeanServerGroup.class.getSimpleName(),
                             Utils.quote(getMBeanServerGroup().getName()));
    }

    public boolean hasServer(final String name) throws OperationsException {
        try {
            return getMBeanServerGroup().hasServer(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String getDescription() {
        return getMBeanServerGroup().toString();
    }

    public String getOutput() {
        return getMBeanServerGroup().getOutput().toString();
    }

    public String[] getOutputAsArray() {
        return getMBeanServerGroup().getOutput().toArray();
    }

    /**
     * Empties the group's output buffer and replies with the clearing time, formatted by
     * Date.toString in the JVM's default time zone.
     */
    public String clearOutput() {
        getMBeanServerGroup().getOutput().clear();
        return String.format("Output cleared at %s", new Date());
    }

    /**
     * Reports the buffer's maximum size, not how many lines it currently holds; setOutputSize
     * changes that same limit.
     */
    public int getOutputSize() {
        return getMBeanServerGroup().getOutput().getMaxSize();
    }

    public void setOutputSize(final int size) {
        getMBeanServerGroup().getOutput().setMaxSize(size);
    }

    public int getMBeanServerCount() throws OperationsException {
        try {
            return getMBeanServerGroup().getServerCount();
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * The server list is fetched once per call, so the rows form a snapshot. getMBeanServerCount
     * reads the count in a separate call and can differ if membership changes in between.
     */
    public Data[] getMBeanServers() throws OperationsException {
        try {
            final List<MBeanServer> serverList = getMBeanServerGroup().getServerList();
            return DataTransformer.transform(serverList, Data.class);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String[] getMBeanServersAsText() throws OperationsException {
        try {
            final List<MBeanServer> serverList = getMBeanServerGroup().getServerList();
            return TextTransformer.transform(serverList, String.class);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public static class Data {

        private final String name;
        private final String connectionDesc;

        @ConstructorProperties({"name", "connectionDesc"})
        public Data(final String name, final String connectionDesc) {
            this.name = name;
            this.connectionDesc = connectionDesc;
        }

        public String getName() {
            return this.name;
        }

        public String getConnectionDesc() {
            return this.connectionDesc;
        }
    }
}
