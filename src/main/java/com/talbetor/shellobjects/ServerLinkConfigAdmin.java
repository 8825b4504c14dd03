/*
 * Manages the server-link configs of one group session: creating, finding by name or id, listing,
 * deleting, and initialising them through the inherited initFromDbms. Nothing here adds a config
 * to the maps. A new ServerLinkConfig's construction listener puts itself into the name and id
 * maps of the admin its getAdmin returns, so newConfig only has to construct.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.serverlinks.ServerLinkConfigAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collection;

@IncludeInDocs
public class ServerLinkConfigAdmin
    extends GenericConfigAdmin<ServerLinkConfig>
{
    /**
     * Built with a reference to this admin. ServerLinkConfig.getAdminMXBean returns it when firing
     * notifications.
     */
    private final ServerLinkConfigAdminMBean serverLinkConfigAdminMXBean = new ServerLinkConfigAdminMBean(this);

    @Hidden
    public ServerLinkConfigAdmin(final GroupSessionContext groupSessionContext)
    {
        super(groupSessionContext);
    }

    @Hidden
    public ServerLinkConfigAdminMBean getServerLinkConfigAdminMXBean()
    {
        return this.serverLinkConfigAdminMXBean;
    }

    public MBean getServerLinkConfigAdminMBean()
        throws StatementException
    {
        return this.getSystem()
                   .getMBean(this.getServerLinkConfigAdminMXBean()
                                 .getMBeanObjectName());
    }

    /**
     * The single id map holds both configs and their members. The class argument selects which of
     * the two types is looked up.
     */
    public ServerLinkConfig getConfigById(final long configId)
    {
        return this.getFromObjectIdMap(ServerLinkConfig.class,
                                       configId);
    }

    public ServerLinkConfigMember getConfigMemberById(final long configMemberId)
    {
        return this.getFromObjectIdMap(ServerLinkConfigMember.class,
                                       configMemberId);
    }

    /**
     * Never deletes an existing config with the same name.
     */
    @Override
    public ServerLinkConfig newConfig(final String configName)
        throws StatementException
    {
        return this.newConfig(configName,
                              false);
    }

    /**
     * With deleteExisting set, an existing config of that name is deleted first. The new config is
     * then built for the group session's current user group.
     */
    public ServerLinkConfig newConfig(final String configName,
                                      final boolean deleteExisting)
        throws StatementException
    {
        if(deleteExisting && this.hasConfig(configName)) {
            this.deleteConfig(configName);
        }

        final UserGroup userGroup = this.getGroupSessionContext()
                                        .getUserGroup();
        return new ServerLinkConfig(this.getGroupSessionContext(),
                                     userGroup,
                                     configName);
    }

    public ServerLinkConfig getConfig(final String configName)
        throws StatementException
    {
        return this.getFromNameMap(configName);
    }

    public ServerLinkConfig[] getConfigs()
    {
        final Collection<ServerLinkConfig> configs = this.getNameMapValues();
        return configs.toArray(new ServerLinkConfig[configs.size()]);
    }

    public void deleteConfig(final ServerLinkConfig config)
    {
        // A null config is rejected here, before the inherited internal delete runs.
        Utils.checkNotNull(config,
                           "ServerLinkConfig");
        this.internalDeleteConfig(config);
    }

    @Override
    @Hidden
    public Collection<ServerLinkConfig> getConfigCollection()
    {
        return this.getNameMapValues();
    }

    /**
     * Uses the same ServerLinkConfigInstance type that the name-based ServerLinkConfig constructor
     * gives its SessionConfigInfo.
     */
    @Hidden
    public void initFromDbms()
    {
        this.initFromDbms(Type.ServerLinkConfigInstance);
    }
}
