/*
 * Exposes over JMX the server link configs held by a GenericConfigAdmin, as Data rows or plain
 * strings, and declares the ServerLinkConfig and ServerLinkConfigMember notification types. Both
 * getters take the same collection from getConfigAdmin() and differ only in the transformer they
 * apply.
 */
package com.talbetor.mbeans.serverlinks;

import com.google.common.base.Function;
import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.connectors.SessionConfigAdminMBean;
import com.talbetor.shellobjects.GenericConfigAdmin;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.melrotia.util.ValueTransformer;

import java.util.Collection;

import javax.management.MBeanNotificationInfo;

public class ServerLinkConfigAdminMBean extends SessionConfigAdminMBean implements ServerLinkConfigAdminMXBean {

    /**
     * The row carries only the config's toString output, so each row holds the same text as the
     * matching entry of getConfigsAsText().
     */
    private static final ValueTransformer<ServerLinkConfig, Data> DataTransformer =
            ValueTransformer.newValueTransformer(new Function<ServerLinkConfig, Data>() {
                public Data apply(ServerLinkConfig config) {
                    return new Data(config.toString());
                }
            });
    
    private static final ValueTransformer<ServerLinkConfig, String> TextTransformer =
            ValueTransformer.newValueTransformer(new Function<ServerLinkConfig, String>() {
                public String apply(ServerLinkConfig config) {
                    return config.toString();
                }
            });
    
    public ServerLinkConfigAdminMBean(final GenericConfigAdmin configAdmin) {
        super(configAdmin);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.ServerLinkConfig, Notifications.ServerLinkConfigMember);
    }

    public Data[] getConfigs() {
        // The collection is fetched from the admin on every call rather than kept in this bean.
        final Collection<ServerLinkConfig> configs = getConfigAdmin().getConfigCollection();
        return DataTransformer.transform(configs, Data.class);
    }

    public String[] getConfigsAsText() {
        final Collection<ServerLinkConfig> configs = getConfigAdmin().getConfigCollection();
        return TextTransformer.transform(configs, String.class);
    }
}
