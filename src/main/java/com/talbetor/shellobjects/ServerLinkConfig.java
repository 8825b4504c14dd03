/*
 * A named set of server-link targets owned by a user group. Each target is a
 * ServerLinkConfigMember child, keyed either by a server name or by a JMX service URL with an
 * optional ident. Both constructors attach the same listener and then call init, which adds this
 * config's MBean and fires the construction-complete event that runs that listener. The listener
 * links the config into its user group and its admin's name and id maps, and registers its MBeans;
 * its delete hook undoes these steps. When a ServerLinkConfigInstance session starts,
 * launchAllServerLinks walks the members by connector type and asks the instance to start each
 * link.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.ReservedNameException;
import com.talbetor.jmx.ReservedUrlException;
import com.talbetor.mbeans.serverlinks.ServerLinkConfigAdminMBean;
import com.talbetor.mbeans.serverlinks.ServerLinkConfigMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.talbetor.util.JmxUtils;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.List;

@IncludeInDocs
public class ServerLinkConfig
    extends GenericConfig<ServerLinkConfig>
    implements FolderSource
{
    private static final long                 serialVersionUID       = -990922057651034827L;
    /**
     * The field is transient, so Java serialization leaves it out. The wrapper holds a reference
     * to this config, and its object name is what getServerLinkConfigMBean resolves.
     */
    private final transient ServerLinkConfigMBean serverLinkConfigMXBean = new ServerLinkConfigMBean(
                                                                                                       this);

    /**
     * Builds a config around an existing SessionConfigInfo. It passes false to init, so the
     * creation notification is skipped, but group membership, map entries and MBean registration
     * still happen.
     */
    @Hidden
    public ServerLinkConfig(final DsjiSessionContext sessionContext,
                            final SessionConfigInfo sessionConfigInfo)
        throws StatementException
    {
        super(sessionContext,
              sessionConfigInfo);

        // This listener must stay in step with the one in the other constructor. Both link the
        // config into its group and into both admin maps before registering MBeans, so lookups by
        // name or id already work when the MBeans appear.
        this.addListener(new ShellObjectListener<ServerLinkConfig>()
        {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final ServerLinkConfig config)
                throws StatementException
            {
                config.getUserGroup()
                      .addChild(config);
                config.getAdmin()
                      .addToNameMap(config);
                config.getAdmin()
                      .addToObjectIdMap(config);

                // The flag comes from init: it is false from the SessionConfigInfo constructor and
                // true from the name-based one. Only configs built through the name-based
                // constructor send this notification.
                if(constructorCall) {
                    config.fireNotification(Notifications.ServerLinkConfig,
                                            0,
                                            config,
                                            ServerLinkConfig.this.getAdminMXBean(),
                                            ServerLinkConfig.this.getMXBean());
                }

                config.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final ServerLinkConfig config)
            {
                // The delete notification goes out first, while the config is still in its group
                // and the admin maps.
                config.fireNotification(Notifications.ServerLinkConfig,
                                        1,
                                        config,
                                        ServerLinkConfig.this.getAdminMXBean(),
                                        ServerLinkConfig.this.getMXBean());
                config.getUserGroup()
                      .removeChild(config);
                config.getAdmin()
                      .removeFromNameMap(config);
                config.getAdmin()
                      .removeFromObjectIdMap(config);
                // Passes the delete on to the backing SessionConfigInfo after the in-memory links
                // are gone.
                config.getSessionConfigInfo()
                      .fireDeleteEvent();
                // MBeans are unregistered last, mirroring their registration as the final step of
                // construction.
                config.unregisterMBeans();
            }
        });
        this.init(this.getSessionConfigInfo(),
                  false);
    }

    /**
     * Creates a new config for the given group and name, with a fresh SessionConfigInfo of type
     * ServerLinkConfigInstance. This is the type ServerLinkConfigAdmin.initFromDbms also uses. It
     * passes true to init, so the creation notification fires.
     */
    @Hidden
    public ServerLinkConfig(final DsjiSessionContext sessionContext,
                            final UserGroup userGroup,
                            final String name)
        throws StatementException
    {
        super(sessionContext,
              new SessionConfigInfo(sessionContext,
                                    userGroup,
                                    name,
                                    GenericConfigAdmin.Type.ServerLinkConfigInstance));

        this.addListener(new ShellObjectListener<ServerLinkConfig>()
        {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final ServerLinkConfig config)
                throws StatementException
            {
                config.getUserGroup()
                      .addChild(config);
                config.getAdmin()
                      .addToNameMap(config);
                config.getAdmin()
                      .addToObjectIdMap(config);

                if(constructorCall) {
                    config.fireNotification(Notifications.ServerLinkConfig,
                                            0,
                                            config,
                                            ServerLinkConfig.this.getAdminMXBean(),
                                            ServerLinkConfig.this.getMXBean());
                }

                config.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final ServerLinkConfig config)
            {
                config.fireNotification(Notifications.ServerLinkConfig,
                                        1,
                                        config,
                                        ServerLinkConfig.this.getAdminMXBean(),
                                        ServerLinkConfig.this.getMXBean());
                config.getUserGroup()
                      .removeChild(config);
                config.getAdmin()
                      .removeFromNameMap(config);
                config.getAdmin()
                      .removeFromObjectIdMap(config);
                config.getSessionConfigInfo()
                      .fireDeleteEvent();
                config.unregisterMBeans();
            }
        });
        this.init(this.getSessionConfigInfo(),
                  true);
    }

    /**
     * Runs as the last step of each constructor, after the listener is attached; firing the event
     * earlier would skip the listener's linking and registration. The group session context is set
     * first, so it is in place when the MBean is added and the listener runs.
     */
    private void init(final SessionConfigInfo configInfo,
                      final boolean constructorCall)
        throws StatementException
    {
        this.setGroupSessionContext(configInfo.getGroupSessionContext());

        this.addMBean(this.getSystemMBeanServer(),
                      this.getServerLinkConfigMXBean());

        this.fireConstructorCompleteEvent(constructorCall);
    }

    private ServerLinkConfigMBean getServerLinkConfigMXBean()
    {
        return this.serverLinkConfigMXBean;
    }

    public MBean getServerLinkConfigMBean()
        throws StatementException
    {
        return this.getSystem()
                   .getMBean(this.getServerLinkConfigMXBean()
                                 .getMBeanObjectName());
    }

    @Override
    @Hidden
    public ServerLinkConfigAdmin getAdmin()
    {
        // Delegates to the inherited getServerLinkConfigAdmin. The listener uses this admin for
        // its name-map and id-map updates.
        return this.getServerLinkConfigAdmin();
    }

    @Override
    @Hidden
    public ServerLinkConfigAdminMBean getAdminMXBean()
    {
        return this.getAdmin()
                   .getServerLinkConfigAdminMXBean();
    }

    @Override
    @Hidden
    public ServerLinkConfigMBean getMXBean()
    {
        return this.getServerLinkConfigMXBean();
    }

    @Override
    @Hidden
    public String getLifeCycleName()
    {
        // Lifecycle name, folder name and config name are the same string.
        return this.getFolderName();
    }

    @Override
    @Hidden
    public String getFolderName()
    {
        return this.getName();
    }

    @Override
    @Hidden
    public String getFolderDesc()
    {
        return "";
    }

    @Override
    @Hidden
    public MBean getMBean()
        throws StatementException
    {
        return this.getServerLinkConfigMBean();
    }

    /**
     * The checks run in order: non-null and non-empty, not a reserved local name, not already
     * present, then legal characters. For example, adding "alpha" twice makes the second call
     * throw "ServerLink name already exists: alpha" before any character check. The new member is
     * not stored here. Later lookups through getChildren and hasServerMember rely on its
     * construction linking it to this config. The method returns this so calls can be chained.
     */
    public ServerLinkConfig addServerLinkByName(final String name)
        throws StatementException
    {
        Utils.checkNotNullOrEmpty(name,
                                  "Name");

        if(TalbeTorConfig.isLocalName(name)) {
            throw new ReservedNameException(name);
        }

        if(this.hasServerLinkByName(name)) {
            throw new StatementException("ServerLink name already exists: %s",
                                         name);
        }

        TalbeTorConfig.validateNameChars(name);

        new ServerLinkConfigMember(this.getGroupSessionContext(),
                                   this,
                                   ConnectorType.ServerLinkByName,
                                   name,
                                   null);

        return this;

    }

    /**
     * Reserved local names are rejected here as on add, so they can never be removed through this
     * method. Removal goes through the member's delete event, not by editing the children
     * directly. A missing name throws with the name quoted.
     */
    public ServerLinkConfig deleteServerLinkByName(final String name)
        throws StatementException
    {
        Utils.checkNotNullOrEmpty(name,
                                  "Name");

        if(TalbeTorConfig.isLocalName(name)) {
            throw new ReservedNameException(name);
        }

        final ServerLinkConfigMember member = this.getServerLinkConfigMember(name);

        if(member == null) {
            throw new StatementException("ServerLink name %s not present.",
                                         Utils.quote(name));
        }

        member.fireDeleteEvent();

        return this;
    }

    /**
     * Uses the same hasServerMember lookup as hasServerLinkByUrl. The connector type plays no
     * part, so a name and a URL are checked against the same set of members.
     */
    public boolean hasServerLinkByName(final String name)
        throws StatementException
    {
        Utils.checkNotNullOrEmpty(name,
                                  "Name");

        return this.hasServerMember(name);
    }

    public ServerLinkConfig addServerLinkByUrl(final String url)
        throws StatementException
    {
        // Adds a URL link with a null ident.
        return this.addServerLinkByUrl(url,
                                        null);
    }

    /**
     * Order of checks: non-null and non-empty, not a reserved local URL, accepted by
     * JmxUtils.newJmxServiceUrl, not already present. The parsed URL is discarded; the call is
     * made only so that an exception from it stops the add before the duplicate check.
     */
    public ServerLinkConfig addServerLinkByUrl(final String url,
                                                final String ident)
        throws StatementException
    {
        Utils.checkNotNullOrEmpty(url,
                                  "Url");

        if(TalbeTorConfig.isLocalUrl(url)) {
            throw new ReservedUrlException(url);
        }

        JmxUtils.newJmxServiceUrl(url);

        if(this.hasServerLinkByUrl(url)) {
            throw new StatementException("ServerLink url already exists: %s",
                                         url);
        }

        // Only the ident's characters are validated here; the URL itself was checked only by the
        // JMX URL parse above.
        TalbeTorConfig.validateNameChars(ident);

        new ServerLinkConfigMember(this.getGroupSessionContext(),
                                   this,
                                   ConnectorType.ServerLinkByUrl,
                                   url,
                                   ident);

        return this;
    }

    /**
     * Mirrors deleteServerLinkByName, with the URL as the member key and reserved local URLs
     * refused.
     */
    public ServerLinkConfig deleteServerLinkByUrl(final String url)
        throws StatementException
    {
        Utils.checkNotNullOrEmpty(url,
                                  "Url");

        if(TalbeTorConfig.isLocalUrl(url)) {
            throw new ReservedUrlException(url);
        }

        final ServerLinkConfigMember configMember = this.getServerLinkConfigMember(url);

        if(configMember == null) {
            throw new StatementException("ServerLink url %s not present.",
                                         Utils.quote(url));
        }

        configMember.fireDeleteEvent();

        return this;
    }

    public boolean hasServerLinkByUrl(final String url)
        throws StatementException
    {
        Utils.checkNotNullOrEmpty(url,
                                  "Url");

        return this.hasServerMember(url);
    }

    /**
     * Runs through the connector types in argument order, so the instance's listener starts name
     * links before URL links. Each member is started with its type, the instance's config name,
     * its server reference value, -1 and its ident. No types means nothing is started.
     */
    @Hidden
    public void launchAllServerLinks(final ServerLinkConfigInstance instance,
                                     final ConnectorType... connectorTypes)
    {
        for(final ConnectorType connectorType : connectorTypes) {
            final Collection<ServerLinkConfigMember> members = getServerMemberList(connectorType);
            for(final ServerLinkConfigMember member : members) {
                final SessionConfigMemberInfo info = member.getMemberInfo();
                instance.startServerLinkPost(info.getMemberType(),
                                             instance.getConfig()
                                                     .getName(),
                                             info.getServerReferenceValue(),
                                             -1,
                                             info.getIdent());
            }
        }
    }

    /**
     * Keeps only the children whose member type matches. Lists.newArrayList copies the lazy
     * filtered view, so callers get a fixed snapshot.
     */
    @Hidden
    private List<ServerLinkConfigMember> getServerMemberList(final ConnectorType connectorType)
    {
        final List<ServerLinkConfigMember> children = this.getChildren(ServerLinkConfigMember.class);

        return Lists.newArrayList(Iterables.filter(children,
                                                   new Predicate<ServerLinkConfigMember>()
                                                   {
                                                       @Override
                                                       public boolean apply(final ServerLinkConfigMember member)
                                                       {
                                                           return member.getMemberInfo()
                                                                        .getMemberType() == connectorType;
                                                       }
                                                   }));
    }

    /**
     * Prints a header line with the class's simple name and the quoted config name. Then one line
     * for name links and one for URL links, each either a "No ... defined." message or the
     * members' toString values joined by ", " in brackets.
     */
    @Override
    public String toString()
    {
        final PrintString ps = new PrintString();

        ps.printf("%s %s\n",
                  this.getClass()
                      .getSimpleName(),
                  Utils.quote(this.getName()));

        // ServerLinkByName
        final Collection<ServerLinkConfigMember> membersByName = getServerMemberList(ConnectorType.ServerLinkByName);

        if(membersByName.size() == 0) {
            ps.println("No server name links defined.");
        }
        else {
            ps.printf("Server name links: [%s]\n",
                      Joiner.on(", ")
                            .join(membersByName));
        }

        // ServerLinkByUrl
        final Collection<ServerLinkConfigMember> membersByUrl = getServerMemberList(ConnectorType.ServerLinkByUrl);

        if(membersByUrl.size() == 0) {
            ps.println("No server url links defined.");
        }
        else {
            ps.printf("Server url links: [%s]\n",
                      Joiner.on(", ")
                            .join(membersByUrl));
        }

        return ps.toString();
    }
}
