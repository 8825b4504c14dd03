/*
 * User session for the server-link platform that starts ServerLinkConnectors in four ways: by
 * MBean server name, JMX URL, process id or process-name regex. Each start method first checks its
 * inputs and that the session options allow that kind of link. It then picks the MBean server name
 * and constructs the connector, which registers its MBean. Finally it submits the matching
 * authentication request. Generated names take a number from the shared startCounter. Failures
 * after validation are wrapped in StatementException. The URL, PID and regex methods return the
 * name they chose.
 */
package com.talbetor.bridge.client;

import com.google.common.base.Strings;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLinkByNameRequest;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLinkByPidRequest;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLinkByUrlRequest;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.ReservedNameException;
import com.talbetor.launcher.ServerLinkOptions;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.ServerLinkConfigMember;
import com.talbetor.util.JmxUtils;
import com.talbetor.util.VirtualMachineDescription;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.DslUtils;
import com.melrotia.util.Utils;

import java.net.URI;

public class ServerLinkSession
        extends UserSession<ServerLinkOptions> {

    public ServerLinkSession(final ServerLinkOptions options,
                             final URI uri) {
        super(MBeanServer.Type.ServerLinkPlatform, options, uri);
    }

    public void startServerLinkByName(final String mbeanServerName,
                                      final boolean isDynamic)
            throws StatementException {
        // Checks run in this order: non-empty name, option allows it, name not reserved as a local
        // name. The name is used unchanged, with no counter suffix.
        DslUtils.checkNotNullOrEmptyWithException(mbeanServerName, "MBeanServer name");

        if (!this.getOptions().isDynamicNameAllowed())
            throw new StatementException("Dynamic ServerLink by name not allowed for this session");

        if (TalbeTorConfig.isLocalName(mbeanServerName))
            throw new ReservedNameException(mbeanServerName);

        try {
            // No config name is given, so this connector is tied to no config.
            final ServerLinkConnector serverLink = new ServerLinkConnector(null, mbeanServerName, isDynamic);

            serverLink.submitAuthentication(
                    new AuthenticateServerLinkByNameRequest(this.getClientSideUserSessionMBeanServerName(),
                                                            serverLink.getClientSideClientId(),
                                                            this.getUserSessionSessionName(),
                                                            null,
                                                            serverLink.getMBeanServerName(),
                                                            serverLink.isDynamicConnector()));
        }
        catch (Throwable e) {
            throw new StatementException(e);
        }
    }

    private static String getMBeanName(final boolean isDynamic,
                                       final String ident) {
        // Every call consumes one number from the shared counter, so numbers rise across URL, PID
        // and regex names alike. Example: with the counter at 6, a dynamic link with no ident
        // becomes "Dynamic-URL-7"; an ident "web" gives "web-7" and the prefix is dropped.
        final long id = startCounter.incrementAndGet();
        final String prefix = isDynamic ? "Dynamic" : "Unnamed";
        return Strings.isNullOrEmpty(ident) ? String.format("%s-URL-%d", prefix, id) : String.format("%s-%d", ident,
                                                                                                     id);
    }

    public String startServerLinkByUrl(final String configName,
                                       final String url,
                                       final String ident,
                                       final boolean isDynamic)
            throws StatementException {
        DslUtils.checkNotNullOrEmptyWithException(url, "JMX service Url");
        // The ident is validated before the option check, whereas startServerLinkByPid checks the
        // option first.
        TalbeTorConfig.validateNameChars(ident);

        if (!this.getOptions().isDynamicUrlAllowed())
            throw new StatementException("Dynamic ServerLink by URL not allowed for this session");

        // Platform URLs skip the JMX service URL parse. Any other URL must parse, and a parse
        // failure is thrown here before the try, so it is not wrapped.
        if (!TalbeTorConfig.isPlatformUrl(url))
            // If we can't make a JMXServiceUrl from the url, an exception will be thrown
            JmxUtils.newJmxServiceUrl(url);

        try {
            // The counter is consumed before the connector is built, so a failed construction
            // leaves a gap in the numbering.
            final String mbeanName = getMBeanName(isDynamic, ident);
            final ServerLinkConnector serverLink = new ServerLinkConnector(configName, mbeanName, isDynamic);

            serverLink.submitAuthentication(
                    new AuthenticateServerLinkByUrlRequest(this.getClientSideUserSessionMBeanServerName(),
                                                           MBeanServer.Type.User,
                                                           false,
                                                           serverLink.getClientSideClientId(),
                                                           this.getUserSessionSessionName(),
                                                           configName,
                                                           serverLink.getMBeanServerName(),
                                                           url,
                                                           serverLink.isDynamicConnector()));
            return serverLink.getMBeanServerName();
        }
        catch (Throwable e) {
            throw new StatementException(e);
        }
    }

    private static String getMBeanNameForPid(final int pid,
                                             final String ident) {
        // The prefix is always "Dynamic", whatever the isDynamic flag. Example: pid 4321 with the
        // counter at 7 gives "Dynamic-PID-4321-8", or "db-8" with ident "db".
        final long id = startCounter.incrementAndGet();
        return Strings.isNullOrEmpty(
                ident) ? String.format("%s-PID-%d-%d", "Dynamic", pid, id) : String.format("%s-%d", ident, id);
    }

    public String startServerLinkByPid(final String configName,
                                       final int pid,
                                       final String ident,
                                       final boolean isDynamic)
            throws StatementException {

        if (!this.getOptions().isDynamicPidAllowed())
            throw new StatementException("Dynamic ServerLink by PID not allowed for this session");

        TalbeTorConfig.validateNameChars(ident);

        // Zero and negative ids are rejected before any process lookup.
        if (pid < 1)
            throw new StatementException("Invalid PID: %d", pid);

        try {
            String vmdesc;
            try {
                final VirtualMachineDescription desc = JmxUtils.getVirtualMachineDescription(pid);
                vmdesc = desc.getDescription();
            }
            catch (StatementException e) {
                // A failed lookup is replaced by a "No matches" message. Because this throw is
                // inside the outer try, the outer catch wraps it once more in a
                // StatementException.
                throw new StatementException(String.format("No matches for PID: %d", pid));
            }

            // The name is built only after the lookup succeeds, so an unknown pid consumes no
            // counter number.
            final String mbeanName = getMBeanNameForPid(pid, ident);
            final ServerLinkConnector serverLink = new ServerLinkConnector(configName, mbeanName, isDynamic);

            serverLink.submitAuthentication(
                    new AuthenticateServerLinkByPidRequest(this.getClientSideUserSessionMBeanServerName(),
                                                           serverLink.getClientSideClientId(),
                                                           this.getUserSessionSessionName(),
                                                           serverLink.getMBeanServerName(),
                                                           pid,
                                                           vmdesc,
                                                           getPidDesc(pid)));
            return serverLink.getMBeanServerName();
        }
        catch (Throwable e) {
            throw new StatementException(e);
        }
    }

    private static String getMBeanNameForRegex(final String ident) {
        final long id = startCounter.incrementAndGet();
        // Example: with the counter at 8 and no ident, this gives "Dynamic-Regex-9".
        return Strings.isNullOrEmpty(ident) ? String.format("%s-Regex-%d", "Dynamic", id) : String.format("%s-%d",
                                                                                                          ident,
                                                                                                          id);
    }

    public static String getNameDesc(final ServerLinkConfigMember configMember,
                                     final String configName,
                                     final MBeanServer mbeanServer) {
        // Only a null config member selects the dynamic form, in which configName is unused.
        // Example: server "app" at url U gives "Dynamic app [U]" when null, or "Config prod:app
        // [U]" with config "prod".
        return (configMember == null) ? String.format("Dynamic %s [%s]",
                                                      mbeanServer.getName(),
                                                      mbeanServer.getUrl()) : String.format("Config %s:%s [%s]",
                                                                                            configName,
                                                                                            mbeanServer.getName(),
                                                                                            mbeanServer.getUrl());
    }

    public static String getUrlDesc(final ServerLinkConfigMember configMember,
                                    final String configName,
                                    final String url) {
        // As in getNameDesc, a null config member gives "Dynamic url [U]", otherwise "Config name
        // [U]".
        return (configMember == null) ? String.format("Dynamic url [%s]", url) : String.format("Config %s [%s]",
                                                                                               configName,
                                                                                               url);
    }

    public static String getPidDesc(final int pid) {
        return String.format("Dynamic pid (%d)", pid);
    }

    public static String getRegexDesc(final String regex,
                                      final int pid) {
        return String.format("Dynamic regex %s pid (%d)", Utils.quote(regex), pid);
    }


    public String startServerLinkByRegex(final String configName,
                                         final String regex,
                                         final String ident,
                                         final boolean isDynamic)
            throws StatementException {
        DslUtils.checkNotNullOrEmptyWithException(regex, "Regex");
        TalbeTorConfig.validateNameChars(ident);

        if (!this.getOptions().isDynamicRegexAllowed())
            throw new StatementException("Dynamic ServerLink by process name regex not allowed for this session");

        try {
            // The regex lookup yields a single description, and its pid is used for the request. A
            // failed lookup is wrapped directly by the outer catch and consumes no counter number.
            final VirtualMachineDescription desc = JmxUtils.getVirtualMachineDescription(regex);

            final String mbeanName = getMBeanNameForRegex(ident);
            final ServerLinkConnector serverLink = new ServerLinkConnector(configName, mbeanName, isDynamic);

            serverLink.submitAuthentication(
                    new AuthenticateServerLinkByPidRequest(this.getClientSideUserSessionMBeanServerName(),
                                                           serverLink.getClientSideClientId(),
                                                           this.getUserSessionSessionName(),
                                                           serverLink.getMBeanServerName(),
                                                           desc.getPid(),
                                                           desc.getDescription(),
                                                           getRegexDesc(regex, desc.getPid())));
            return serverLink.getMBeanServerName();
        }
        catch (Throwable e) {
            throw new StatementException(e);
        }
    }
}
