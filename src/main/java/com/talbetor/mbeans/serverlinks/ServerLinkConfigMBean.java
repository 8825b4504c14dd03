/*
 * Wraps one ServerLinkConfig as an MBean of type "ServerLinkConfigs", named after the config. Its
 * operations delete the whole config, or add and remove members by name or URL; each returns a
 * confirmation message and reports failures as OperationsException. Its getters list the config's
 * ServerLinkConfigMember children, either all of them or only those whose member type matches one
 * of four connector types, each as Data rows or plain strings.
 */
package com.talbetor.mbeans.serverlinks;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.ServerLinkConfigMember;
import com.talbetor.util.MBeanUtils;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.management.OperationsException;

public class ServerLinkConfigMBean extends GenericMBean implements ServerLinkConfigMXBean {

    /**
     * Rows and text entries both come from the member's toString, so the two forms of each getter
     * differ only in wrapping.
     */
    private static final ValueTransformer<ServerLinkConfigMember, Data> DataTransformer =
            ValueTransformer.newValueTransformer(new Function<ServerLinkConfigMember, Data>() {
                public Data apply(ServerLinkConfigMember member) {
                    return new Data(member.toString());
                }
            });
    
    private static final ValueTransformer<ServerLinkConfigMember, String> TextTransformer =
            ValueTransformer.newValueTransformer(new Function<ServerLinkConfigMember, String>() {
                public String apply(ServerLinkConfigMember member) {
                    return member.toString();
                }
            });
    
    /**
     * Set once at construction; names, members and the owning admin are all read from this object
     * at call time.
     */
    private final ServerLinkConfig serverLinkConfig;

    public ServerLinkConfigMBean(final ServerLinkConfig serverLinkConfig) {
        this.serverLinkConfig = serverLinkConfig;
    }

    private ServerLinkConfig getServerLinkConfig() {
        return this.serverLinkConfig;
    }

    /**
     * Both this and getConfigName() return the config's getName(), so the MBean name and the
     * config name always agree.
     */
    public String getMBeanName() {
        return getServerLinkConfig().getName();
    }

    protected String getMBeanType() {
        return "ServerLinkConfigs";
    }

    public String getConfigName() {
        return getServerLinkConfig().getName();
    }

    public String getDescription() {
        return getServerLinkConfig().toString();
    }

    @Override
    public String deleteConfig(final String areYouSure) throws OperationsException {
        // The confirmation string is checked before the config's admin is asked to delete
        // anything.
        MBeanUtils.verifyDeletion(areYouSure);

        getServerLinkConfig().getAdmin().deleteConfig(getServerLinkConfig());
        // The message uses the simple class name followed by the quoted config name, e.g. for a
        // config named prod it reads ServerLinkConfig, then prod as Utils.quote renders it, then
        // "deleted.".
        return String.format("%s %s deleted.",
                             ServerLinkConfig.class.getSimpleName(),
                             Utils.quote(getServerLinkConfig().getName()));
    }

    @Override
    public String addServerLinkByName(final String name) throws OperationsException {
        try {
            getServerLinkConfig().addServerLinkByName(name);
            return String.format("ServerLink %s created.", Utils.quote(name));
        }
        catch (Throwable throwable) {
            throw new OperationsException(throwable.getMessage());
        }
    }

    @Override
    public String deleteServerLinkByName(final String name) throws OperationsException {
        try {
            getServerLinkConfig().deleteServerLinkByName(name);
            return String.format("ServerLink %s deleted.", Utils.quote(name));
        }
        catch (Throwable throwable) {
            throw new OperationsException(throwable.getMessage());
        }
    }

    @Override
    public String addServerLinkByUrl(final String url) throws OperationsException {
        try {
            getServerLinkConfig().addServerLinkByUrl(url);
            return String.format("ServerLink %s created.", Utils.quote(url));
        }
        catch (Throwable throwable) {
            throw new OperationsException(throwable.getMessage());
        }
    }

    @Override
    public String deleteServerLinkByUrl(final String url) throws OperationsException {
        try {
            getServerLinkConfig().deleteServerLinkByUrl(url);
            return String.format("ServerLink %s deleted.", Utils.quote(url));
        }
        catch (Throwable throwable) {
            throw new OperationsException(throwable.getMessage());
        }
    }

    /**
     * Members are asked of the config on every call, selected by the ServerLinkConfigMember class.
     */
    private List<ServerLinkConfigMember> getMembers() {
        return getServerLinkConfig().getChildren(ServerLinkConfigMember.class);
    }

    /**
     * Keeps members whose member info reports exactly this connector type, compared with ==, and
     * copies them into a new list; when none match, the list is empty and the getters return empty
     * arrays.
     */
    private List<ServerLinkConfigMember> getMembersByType(final ConnectorType connectorType) {
        return Lists.newArrayList(Iterables.filter(getMembers(), new Predicate<ServerLinkConfigMember>() {
            public boolean apply(final ServerLinkConfigMember member) {
                return member.getMemberInfo().getMemberType() == connectorType;
            }
        }));
    }

    public Data[] getAllServerLinks() {
        return DataTransformer.transform(getMembers(), Data.class);
    }

    public String[] getAllServerLinksAsText() {
        return TextTransformer.transform(getMembers(), String.class);
    }

    /**
     * The four typed getters differ only in the ConnectorType they filter on: ServerLinkByName,
     * ServerLinkByPid, ServerLinkByUrl or ServerLinkByRegex; members of any other type show up
     * only in getAllServerLinks.
     */
    public Data[] getNamedServerLinks() {
        return DataTransformer.transform(getMembersByType(ConnectorType.ServerLinkByName), Data.class);
    }

    public String[] getNamedServerLinksAsText() {
        return TextTransformer.transform(getMembersByType(ConnectorType.ServerLinkByName), String.class);
    }

    public Data[] getPidServerLinks() {
        return DataTransformer.transform(getMembersByType(ConnectorType.ServerLinkByPid), Data.class);
    }

    public String[] getPidServerLinksAsText() {
        return TextTransformer.transform(getMembersByType(ConnectorType.ServerLinkByPid), String.class);
    }

    public Data[] getUrlServerLinks() {
        return DataTransformer.transform(getMembersByType(ConnectorType.ServerLinkByUrl), Data.class);
    }

    public String[] getUrlServerLinksAsText() {
        return TextTransformer.transform(getMembersByType(ConnectorType.ServerLinkByUrl), String.class);
    }

    public Data[] getRegexServerLinks() {
        return DataTransformer.transform(getMembersByType(ConnectorType.ServerLinkByRegex), Data.class);
    }

    public String[] getRegexServerLinksAsText() {
        return TextTransformer.transform(getMembersByType(ConnectorType.ServerLinkByRegex), String.class);
    }

    public static class Data {
        private final String description;

        @ConstructorProperties({"Description"})
        public Data(final String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }
    }
}
