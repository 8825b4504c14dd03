/*
 * Admin for ClientProxyConfig objects within one group session. It creates, finds, lists and
 * deletes configs by name through the inherited name map, and finds configs or their members by
 * object id. newConfig can first delete an existing config of the same name, then builds a new
 * config in the context's user group. initFromDbms restores the stored configs of type
 * ClientProxyConfigInstance.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.clientproxies.ClientProxyConfigAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collection;

@IncludeInDocs
public class ClientProxyConfigAdmin
        extends GenericConfigAdmin<ClientProxyConfig> {

    /**
     * Built once with this admin; getClientProxyConfigAdminMBean finds the shell MBean by this
     * MXBean's object name.
     */
    private final ClientProxyConfigAdminMBean clientProxyConfigAdminMXBean = new ClientProxyConfigAdminMBean(this);

    @Hidden
    public ClientProxyConfigAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public ClientProxyConfigAdminMBean getClientProxyConfigAdminMXBean() {
        return this.clientProxyConfigAdminMXBean;
    }

    public MBean getClientProxyConfigAdminMBean()
            throws StatementException {
        return getSystem().getMBean(getClientProxyConfigAdminMXBean().getMBeanObjectName());
    }

    public ClientProxyConfig getConfigById(final long serverConfigId) {
        return getFromObjectIdMap(ClientProxyConfig.class, serverConfigId);
    }

    public ClientProxyConfigMember getConfigMemberById(final long serverConfigMemberId) {
        // Members share the same object-id map as configs, so the class argument selects the type
        // being asked for.
        return getFromObjectIdMap(ClientProxyConfigMember.class, serverConfigMemberId);
    }

    @Override
    public ClientProxyConfig newConfig(final String serverConfigName)
            throws StatementException {
        // The single-argument form never deletes first, so an existing name is left to the config
        // constructor to handle.
        return newConfig(serverConfigName, false);
    }

    public ClientProxyConfig newConfig(final String serverConfigName, final boolean deleteExisting)
            throws StatementException {

        // Deletes only when asked to and when the name exists; with deleteExisting true and no
        // such name, it simply creates.
        if (deleteExisting && hasConfig(serverConfigName))
            deleteConfig(serverConfigName);

        final UserGroup userGroup = getGroupSessionContext().getUserGroup();
        // The new config is built in the group context's user group.
        return new ClientProxyConfig(getGroupSessionContext(), userGroup, serverConfigName);
    }

    public ClientProxyConfig getConfig(final String serverConfigName)
            throws StatementException {
        return getFromNameMap(serverConfigName);
    }

    public ClientProxyConfig[] getConfigs() {
        final Collection<ClientProxyConfig> configList = getNameMapValues();
        // Copies the name map values into a new array.
        return configList.toArray(new ClientProxyConfig[configList.size()]);
    }

    public void deleteConfig(final ClientProxyConfig clientProxyConfig) {
        // Null is rejected before the internal delete runs.
        Utils.checkNotNull(clientProxyConfig, "ClientProxyConfig");
        internalDeleteConfig(clientProxyConfig);
    }

    @Override
    @Hidden
    public Collection<ClientProxyConfig> getConfigCollection() {
        return getNameMapValues();
    }

    @Hidden
    public void initFromDbms() {
        // Restores only configs stored under the ClientProxyConfigInstance type.
        initFromDbms(Type.ClientProxyConfigInstance);
    }
}
