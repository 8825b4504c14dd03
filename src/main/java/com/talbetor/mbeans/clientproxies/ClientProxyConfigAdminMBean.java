/*
 * Lists client-proxy configurations for JMX on top of SessionConfigAdminMBean, which keeps the
 * GenericConfigAdmin passed in and returns it from getConfigAdmin. getConfigs and getConfigsAsText
 * each read the config collection afresh and pass it through a static transformer. Both views
 * render each config with toString, one wrapped in a Data object and one as a bare string.
 * Notification metadata names the config and config-member kinds.
 */
package com.talbetor.mbeans.clientproxies;

import com.google.common.base.Function;
import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.connectors.SessionConfigAdminMBean;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.GenericConfigAdmin;
import com.melrotia.util.ValueTransformer;

import java.util.Collection;

import javax.management.MBeanNotificationInfo;

public class ClientProxyConfigAdminMBean
        extends SessionConfigAdminMBean
        implements ClientProxyConfigAdminMXBean {

    /**
     * Data carries only the config's toString text, so the structured view and the text view hold
     * the same content.
     */
    private static final ValueTransformer<ClientProxyConfig, SessionConfigAdminMBean.Data> DataTransformer
            = ValueTransformer.newValueTransformer(new Function<ClientProxyConfig, SessionConfigAdminMBean.Data>() {
        @Override
        public Data apply(ClientProxyConfig config) {
            return new Data(config.toString());
        }
    });

    private static final ValueTransformer<ClientProxyConfig, String> TextTransformer
            = ValueTransformer.newValueTransformer(new Function<ClientProxyConfig, String>() {
        @Override
        public String apply(ClientProxyConfig config) {
            return config.toString();
        }
    });

    public ClientProxyConfigAdminMBean(GenericConfigAdmin configAdmin) {
        super(configAdmin);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.ClientProxyConfig,
                                                      Notifications.ClientProxyConfigMember);
    }

    @Override
    public SessionConfigAdminMBean.Data[] getConfigs() {
        // Each call reads the collection anew, so two calls may differ if configs are added or
        // deleted in between.
        Collection<ClientProxyConfig> configs = getConfigAdmin().getConfigCollection();
        return DataTransformer.transform(configs, SessionConfigAdminMBean.Data.class);
    }

    @Override
    public String[] getConfigsAsText() {
        Collection<ClientProxyConfig> configs = getConfigAdmin().getConfigCollection();
        return TextTransformer.transform(configs, String.class);
    }


}
