/*
 * Abstract base for connector admin MBeans that only passes its shell admin up to AdminMBean, plus
 * an immutable Data row describing one connector by name, group, server, request and post counts,
 * remote address and status. The @ConstructorProperties on Data lets the JMX MXBean mapping
 * rebuild a Data from its open-type form by pairing each getter's property with a constructor
 * parameter.
 */
package com.talbetor.mbeans.connectors;

import com.talbetor.mbeans.common.AdminMBean;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;

import java.beans.ConstructorProperties;

public abstract class ConnectorAdminMBean
    extends AdminMBean {

    protected ConnectorAdminMBean(DsjiShellAdmin shellAdmin) {
        super(shellAdmin);
    }

    public static class Data {
        private final String name;
        private final String groupName;
        private final String serverName;
        private final long requestCount;
        private final long postCount;
        private final String remoteAddress;
        private final String status;

        /**
         * These names must stay in the same order as the constructor parameters and match the
         * getter properties (getGroupName gives groupName); reordering the parameters without this
         * list would swap values when a Data is rebuilt.
         */
        @ConstructorProperties({"name",
                               "groupName",
                               "serverName",
                               "requestCount",
                               "postCount",
                               "remoteAddress",
                               "status"})
        public Data(String name,
                    String groupName,
                    String serverName,
                    long requestCount,
                    long postCount,
                    String remoteAddress,
                    String status) {
            this.name = name;
            this.groupName = groupName;
            this.serverName = serverName;
            this.requestCount = requestCount;
            this.postCount = postCount;
            this.remoteAddress = remoteAddress;
            this.status = status;
        }

        public String getName() {
            return this.name;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public String getServerName() {
            return this.serverName;
        }

        public long getRequestCount() {
            return this.requestCount;
        }

        public long getPostCount() {
            return this.postCount;
        }

        public String getRemoteAddress() {
            return this.remoteAddress;
        }

        public String getStatus() {
            return this.status;
        }
    }
}
