/*
 * Exposes group administration over JMX. Each operation forwards to the MBeanServerGroupAdmin
 * given at construction. A StatementException is rethrown as an OperationsException carrying only
 * its message. Create and delete return a one-line confirmation. The listing methods read the
 * current groups from the base class's shell admin at call time and convert each one through a
 * shared static transformer, either into a Data row or into its toString text. Apart from the
 * admin reference the class keeps no state of its own, so every call reflects the admin's contents
 * at that moment.
 */
package com.talbetor.mbeans.mbeanservergroups;

import com.google.common.base.Function;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.OperationsException;

import org.apache.log4j.Logger;

public class MBeanServerGroupAdminMBean extends AdminMBean implements MBeanServerGroupAdminMXBean {

    private static final Logger logger = Logger.getLogger(MBeanServerGroupAdminMBean.class);

    /**
     * Builds one Data row per group from its name, its owning user group's name and its server
     * count. If any of these lookups throws StatementException, the error is logged and the
     * function yields null for that group rather than aborting the listing.
     */
    private static final ValueTransformer<MBeanServerGroup, Data>
                      DataTransformer = ValueTransformer.newValueTransformer(new Function<MBeanServerGroup, Data>() {
                                                                                 public Data apply(final MBeanServerGroup mbeanServerGroup) {
                                                                                     try {
                                                                                         return new Data(mbeanServerGroup.getName(),
                                                                                                         mbeanServerGroup.getUserGroup().getName(),
                                                                                                         mbeanServerGroup.getServerCount());
                                                                                     }
                                                                                     catch (StatementException e) {
                                                                                         logger.error(e);
                                                                                     }
                                                                                     return null;
                                                                                 }
                                                                             });

    private static final ValueTransformer<MBeanServerGroup, String>
                      TextTransformer = ValueTransformer.newValueTransformer(new Function<MBeanServerGroup, String>() {
                                                                                 public String apply(final MBeanServerGroup mbeanServerGroup) {
                                                                                     return mbeanServerGroup.toString();
                                                                                 }
                                                                             });

    private final MBeanServerGroupAdmin mbeanServerGroupAdmin;

    /**
     * The admin goes to the base class and is also kept here with its specific type. That lets
     * newGroup, hasGroup and deleteGroup be called on it directly without a cast.
     */
    public MBeanServerGroupAdminMBean(final MBeanServerGroupAdmin mbeanServerGroupAdmin) {
        super(mbeanServerGroupAdmin);
        this.mbeanServerGroupAdmin = mbeanServerGroupAdmin;
    }

    private MBeanServerGroupAdmin getMBeanServerGroupAdmin() {
        return this.mbeanServerGroupAdmin;
    }

    /**
     * Counts through the base class's shell admin rather than the typed field.
     */
    public int getGroupCount() {
        return getShellAdmin().getCount();
    }

    public String deleteGroup(final String name) throws OperationsException {
        try {
            getMBeanServerGroupAdmin().deleteGroup(name);
            // The reply is built from the class's simple name, the name passed through
            // Utils.quote, and "deleted.", for example MBeanServerGroup, then the quoted "web",
            // then deleted.
            return String.format("%s %s deleted.", MBeanServerGroup.class.getSimpleName(), Utils.quote(name));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String newGroup(final String name) throws OperationsException {
        try {
            getMBeanServerGroupAdmin().newGroup(name);
            return String.format("%s %s created.", MBeanServerGroup.class.getSimpleName(), Utils.quote(name));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public boolean hasGroup(final String name) throws OperationsException {
        try {
            return getMBeanServerGroupAdmin().hasGroup(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * Reads the admin's named values at call time; the transformer produces an array of the
     * requested element type from them.
     */
    public Data[] getGroups() {
        return DataTransformer.transform(getShellAdmin().getNameMapValues(), Data.class);
    }

    public String[] getGroupsAsText() {
        return TextTransformer.transform(getShellAdmin().getNameMapValues(), String.class);
    }

    public static class Data {

        private final String name;
        private final String groupName;
        private final int    serverCount;

        @ConstructorProperties({"name", "groupName", "serverCount"})
        public Data(final String name, final String groupName, final int serverCount) {
            this.name = name;
            this.groupName = groupName;
            this.serverCount = serverCount;
        }

        public String getName() {
            return this.name;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public int getServerCount() {
            return this.serverCount;
        }
    }
}
