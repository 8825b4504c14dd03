/*
 * Exposes one ClientProxyConfig as an MBean. The MBean is named after the config and described by
 * its toString, and it forwards requests to add, remove or delete to that config. Members are the
 * config's ClientProxyConfigMember children. A filter on each member's type selects the
 * ClientProxy ones, and two static transformers render members either as Data objects or as
 * strings. Any failure from adding or removing a client proxy reaches JMX clients as an
 * OperationsException that carries only the original message.
 */
package com.talbetor.mbeans.clientproxies;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.ClientProxyConfigMember;
import com.talbetor.util.MBeanUtils;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.management.OperationsException;

public class ClientProxyConfigMBean
        extends GenericMBean
        implements ClientProxyConfigMXBean {

    private static final ValueTransformer<ClientProxyConfigMember, Data> DataTransformer =
            ValueTransformer.newValueTransformer(new Function<ClientProxyConfigMember, Data>() {
                @Override
                public Data apply(ClientProxyConfigMember configMember) {
                    return new Data(configMember.toString());
                }
            });

    private static final ValueTransformer<ClientProxyConfigMember, String> TextTransformer =
            ValueTransformer.newValueTransformer(new Function<ClientProxyConfigMember, String>() {
                @Override
                public String apply(ClientProxyConfigMember configMember) {
                    return configMember.toString();
                }
            });

    /**
     * Fixed at construction; every getter and operation reads this one config.
     */
    private final ClientProxyConfig clientProxyConfig;

    public ClientProxyConfigMBean(ClientProxyConfig clientProxyConfig) {
        this.clientProxyConfig = clientProxyConfig;
    }

    private ClientProxyConfig getClientProxyConfig() {return this.clientProxyConfig;}

    @Override
    public String getMBeanName() {return getClientProxyConfig().getName();}

    /**
     * The same fixed type string serves every instance of this class.
     */
    @Override
    protected String getMBeanType() {return "ClientProxyConfigs";}

    @Override
    public String getConfigName() {return getClientProxyConfig().getName();}

    @Override
    public String getDescription() {return getClientProxyConfig().toString();}

    @Override
    public String deleteConfig(String confirmation) throws OperationsException {
        // verifyDeletion runs first, so the delete happens only if it returns normally.
        MBeanUtils.verifyDeletion(confirmation);
        // Deletion goes through the config's own admin; the config's name is still read afterwards
        // from the same object to build the reply.
        getClientProxyConfig().getAdmin().deleteConfig(getClientProxyConfig());
        return String.format("%s %s deleted.",
                             ClientProxyConfig.class.getSimpleName(),
                             Utils.quote(getClientProxyConfig().getName()));
    }

    @Override
    public String newClientProxy(String name, int port)
            throws OperationsException {
        try {
            getClientProxyConfig().addClientProxy(name, port);
            return String.format("ClientProxy %s created.", Utils.quote(name));
        } catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteClientProxy(String name, int port) throws OperationsException {
        try {
            getClientProxyConfig().deleteClientProxy(name, port);
            return String.format("ClientProxy %s deleted.", Utils.quote(name));
        } catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * Each call re-reads the config's children of type ClientProxyConfigMember, so the lists built
     * from it reflect the current membership.
     */
    private List<ClientProxyConfigMember> getMembers() {
        return getClientProxyConfig().getChildren(ClientProxyConfigMember.class);
    }

    /**
     * Keeps members whose member-info type is the given ConnectorType, compared with ==. The
     * filtered view is copied into a new ArrayList, so the result is a fixed list rather than a
     * lazy view. Members typed ClientProxy, another type, ClientProxy yield a list of two.
     */
    private List<ClientProxyConfigMember> getMembersByType(final ConnectorType connectorType) {
        return Lists.newArrayList(Iterables.filter(getMembers(), new Predicate<ClientProxyConfigMember>() {
            @Override
            public boolean apply(ClientProxyConfigMember configMember) {
                return configMember.getMemberInfo().getMemberType() == connectorType;
            }
        }));
    }

    /**
     * Unlike getClientProxies, lists every member whatever its type.
     */
    public Data[] getAllConnectors() {
        return DataTransformer.transform(getMembers(), Data.class);
    }

    public String[] getAllConnectorsAsText() {
        return TextTransformer.transform(getMembers(), String.class);
    }

    @Override
    public Data[] getClientProxies() {
        return DataTransformer.transform(getMembersByType(ConnectorType.ClientProxy), Data.class);
    }

    @Override
    public String[] getClientProxiesAsText() {
        return TextTransformer.transform(getMembersByType(ConnectorType.ClientProxy), String.class);
    }

    public static class Data {
        private final String              description;

        @ConstructorProperties("Description")
        public Data(String description) { this.description = description; }

        public String getDescription() { return this.description; }
    }
}
