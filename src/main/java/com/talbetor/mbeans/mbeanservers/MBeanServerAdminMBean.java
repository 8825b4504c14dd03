/*
 * Exposes server administration over JMX by forwarding to the MBeanServerAdmin passed in at
 * construction. A StatementException is rethrown as an OperationsException with the same message.
 * Creation has three overloads that differ in whether a filter and a delete-existing flag are
 * passed, and deletion takes one name or several. Listings read the base class's shell admin at
 * call time and convert each server through a static transformer into a Data row or its toString
 * text. mbeanServersAsJson builds a JSON string from those same Data rows. Notification metadata
 * comes from the MBeanServer entry of the shared Notifications configuration.
 */
package com.talbetor.mbeans.mbeanservers;

import com.google.common.base.Function;
import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.MBeanNotificationInfo;
import javax.management.OperationsException;

import org.codehaus.jackson.annotate.JsonProperty;

public class MBeanServerAdminMBean extends AdminMBean implements MBeanServerAdminMXBean {

    /**
     * Builds one Data row per server. The row names differ from the source accessors:
     * bridgeDescription comes from getServerLinkConnectorContextDesc, serviceUrl from getUrl,
     * filter from getFilterForReport and named from isPersisted.
     */
    private static final ValueTransformer<MBeanServer, Data>
                      DataTransformer = ValueTransformer.newValueTransformer(new Function<MBeanServer, Data>() {
                                                                                 public Data apply(final MBeanServer mbeanServer) {
                                                                                     return new Data(mbeanServer.getName(),
                                                                                                     mbeanServer.getServerLinkConnectorContextDesc(),
                                                                                                     mbeanServer.getUrl(),
                                                                                                     mbeanServer.getFilterForReport(),
                                                                                                     mbeanServer.isConnected(),
                                                                                                     mbeanServer.isPersisted(),
                                                                                                     mbeanServer.isSystem());
                                                                                 }
                                                                             });

    private static final ValueTransformer<MBeanServer, String>
                      TextTransformer = ValueTransformer.newValueTransformer(new Function<MBeanServer, String>() {
                                                                                 public String apply(final MBeanServer mbeanServer) {
                                                                                     return mbeanServer.toString();
                                                                                 }
                                                                             });

    private final MBeanServerAdmin mbeanServerAdmin;

    /**
     * The admin goes to the base class and is also kept here with its specific type. That lets the
     * server operations below call it without a cast.
     */
    public MBeanServerAdminMBean(final MBeanServerAdmin mbeanServerAdmin) {
        super(mbeanServerAdmin);
        this.mbeanServerAdmin = mbeanServerAdmin;
    }

    private MBeanServerAdmin getMBeanServerAdmin() {
        return this.mbeanServerAdmin;
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.MBeanServer);
    }

    public String newServer(final String name, final String url) throws OperationsException {
        try {
            getMBeanServerAdmin().newServer(name, url);
            return String.format("%s %s created.", MBeanServer.class.getSimpleName(), Utils.quote(name));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * The reply quotes both values: for name a and filter f it reads MBeanServer, the quoted a,
     * the quoted f in square brackets, then created.
     */
    public String newServer(final String name, final String url, final String filter) throws OperationsException {
        try {
            getMBeanServerAdmin().newServer(name, url, filter);
            return String.format("%s %s [%s] created.", MBeanServer.class.getSimpleName(), Utils.quote(name),
                                 Utils.quote(filter));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * deleteExisting is passed straight to the admin, which decides what happens to an existing
     * server of the same name.
     */
    public String newServer(final String name, final boolean deleteExisting, final String url,
                            final String filter) throws OperationsException {
        try {
            getMBeanServerAdmin().newServer(name, deleteExisting, url, filter);
            return String.format("%s %s [%s] created.", MBeanServer.class.getSimpleName(), Utils.quote(name),
                                 Utils.quote(filter));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public boolean hasServer(final String mbeanServerName) throws OperationsException {
        try {
            return getMBeanServerAdmin().hasServer(mbeanServerName);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String deleteServer(final String mbeanServerName) throws OperationsException {
        try {
            getMBeanServerAdmin().deleteServer(mbeanServerName);
            return String.format("%s %s deleted.", MBeanServer.class.getSimpleName(), Utils.quote(mbeanServerName));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * Deletes in the given order and stops at the first StatementException, so names earlier in
     * the array stay deleted when a later one fails. For exactly one name the reply quotes that
     * name. Otherwise it gives a count: three names yield "3 MBeanServers deleted.", and an empty
     * array deletes nothing and yields "0 MBeanServers deleted.".
     */
    public String deleteServers(final String... names) throws OperationsException {
        try {
            for (final String name : names) {
                getMBeanServerAdmin().deleteServer(name);
            }
            if (names.length == 1) {
                return String.format("%s %s deleted.", MBeanServer.class.getSimpleName(), Utils.quote(names[0]));
            }
            else {
                return String.format("%d %ss deleted.", names.length, MBeanServer.class.getSimpleName());
            }
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String mbeanServersAsJson() {
        return JsonSupport.asJson(getMBeanServers());
    }

    /**
     * Each call re-reads the shell admin's name map values, so the array reflects the servers
     * present at that moment.
     */
    public Data[] getMBeanServers() {
        return DataTransformer.transform(getShellAdmin().getNameMapValues(), Data.class);
    }

    public String[] getMBeanServersAsText() {
        return TextTransformer.transform(getShellAdmin().getNameMapValues(), String.class);
    }

    public static class Data {

        private final String  name;
        private final String  bridgeDescription;
        private final String  serviceUrl;
        private final String  filter;
        private final boolean connected;
        private final boolean named;
        private final boolean system;

        @ConstructorProperties({"name", "bridgeDescription", "serviceUrl", "filter", "connected", "named", "system"})
        public Data(final String name, final String bridgeDescription, final String serviceUrl, final String filter,
                    final boolean connected, final boolean named, final boolean system) {
            this.name = name;
            this.bridgeDescription = bridgeDescription;
            this.serviceUrl = serviceUrl;
            this.filter = filter;
            this.connected = connected;
            this.named = named;
            this.system = system;
        }

        @JsonProperty
        public String getName() {
            return this.name;
        }

        @JsonProperty
        public String getBridgeDescription() {
            return this.bridgeDescription;
        }

        @JsonProperty
        public String getServiceUrl() {
            return this.serviceUrl;
        }

        @JsonProperty
        public String getFilter() {
            return this.filter;
        }

        @JsonProperty
        public boolean isConnected() {
            return this.connected;
        }

        @JsonProperty
        public boolean isNamed() {
            return this.named;
        }

        @JsonProperty
        public boolean isSystem() {
            return this.system;
        }
    }
}
