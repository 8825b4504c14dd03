/*
 * User session for the client-proxy platform that can start a WebDAV server, a remote shell and
 * client-proxy connectors. The WebDAV and shell starters record a child session type at once but
 * return an InitAction that does the work later. When executed, that action creates the server or
 * command line, registers its management bean against the bridge connection's platform, and starts
 * it if it is not already running. The shell sends each line to the server for remote evaluation.
 * startClientProxy validates its arguments, builds a ClientProxyConnector and submits its
 * authentication.
 */
package com.talbetor.bridge.client;

import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.clientproxy.AuthenticateClientProxyRequest;
import com.talbetor.jmx.CommandLine;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.mbeans.client.RemoteShellMBean;
import com.talbetor.mbeans.client.WebDavServerMBean;
import com.talbetor.mbeanshell.webdav.WebDavRequestHandler;
import com.talbetor.mbeanshell.webdav.WebDavServer;
import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.doclets.Hidden;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.PromptSource;
import com.melrotia.polydsl.util.DslUtils;

import java.net.URI;
import java.util.List;

public class ClientProxySession
        extends UserSession<ClientProxyOptions> {

    public ClientProxySession(final ClientProxyOptions options, final URI argv) {
        super(MBeanServer.Type.ClientProxyPlatform, options, argv);
    }

    /********************************************************************************
     * MBeans
     ********************************************************************************/

    public InitAction startWebDavServer(final int port, final boolean runAsRoot) {

        // runAsRoot only picks the session type, RootWebDavInstance or UserWebDavInstance. The
        // type is recorded now and passed to the bean when execute runs.
        final SessionType sessionType = runAsRoot ? SessionType.RootWebDavInstance : SessionType.UserWebDavInstance;
        getUserSessionClient().addChildSessionType(sessionType);

        return new InitAction() {
            @Override
            public void execute() {

                ClientProxySession.this.webDavServer = new WebDavServer(port,
                                                                        ClientProxySession.this,
                                                                        new WebDavRequestHandler());

                ClientProxySession.this.webDavServerMBean = new WebDavServerMBean(ClientProxySession.this, sessionType);

                ClientProxySession.this.getWebDavServerMBean()
                                      .setMBeanServerHost(ClientProxySession.this.getBridgeConnection().getPlatform());
                ClientProxySession.this.getWebDavServerMBean().register();


                // The server is started only if it is not already running.
                if (!ClientProxySession.this.getWebDavServer().isRunning())
                    ClientProxySession.this.getWebDavServer().start();
            }
        };
    }

    private CommandLine newCommandLine(final URI uri, final boolean isMultiLine) {
        final PromptSource promptSource = new PromptSource() {
            @Override
            public String getPrompt() {
                // The prompt follows the active grammar name: "TalbeTor" only for that grammar,
                // otherwise "MBeanShell".
                if (getGrammarName().equals("TalbeTor"))
                    return "TalbeTor";
                else
                    return "MBeanShell";
            }
        };

        // The command line is built with a null first argument and the prompt source above.
        return new CommandLine(null, promptSource, isMultiLine) {

            /**
             * The loop ends at an exit command or at the end of input; then the connector is
             * closed and the process exits with status 1 whether or not the close worked.
             */
            @Override
            public void run() {
                super.run();
                try {
                    getUserSessionClient().closeConnector();
                }
                catch (ObjectBridgeException e) {
                    getJLineOutput().println(e.getBaseMessage());
                    getJLineOutput().flush();
                }
                System.exit(1);
            }

            // Without an authenticated bridge connection the input is not sent and false is
            // returned. Otherwise the trimmed line is evaluated remotely, an
            // ObjectBridgeException's base message becomes the output, and true is returned.
            protected boolean evaluate(final String input) {

                String output;

                if (!getBridgeConnection().isAuthenticated()) {
                    getJLineOutput().printf("Not connected to %s\n", uri);
                    getJLineOutput().flush();
                    return false;
                }

                try {
                    output = remoteEvaluateStatement(input.trim());
                }
                catch (ObjectBridgeException e) {
                    output = e.getBaseMessage();
                }

                getJLineOutput().println(output);
                getJLineOutput().flush();

                return true;
            }
        };
    }

    /**
     * Records the RemoteShellInstance child session type now; the command line and its bean are
     * created only when the returned action runs.
     */
    public InitAction startShell(final URI uri, final boolean isMultiLine, final List<String> scriptFileList) {
        getUserSessionClient().addChildSessionType(SessionType.RemoteShellInstance);

        return new InitAction() {
            public void execute() {

                ClientProxySession.this.commandLine = newCommandLine(uri, isMultiLine);
                ClientProxySession.this.remoteShellMBean = new RemoteShellMBean(ClientProxySession.this,
                                                                                SessionType.RemoteShellInstance);

                ClientProxySession.this.getRemoteShellMBean()
                                      .setMBeanServerHost(ClientProxySession.this.getBridgeConnection().getPlatform());

                ClientProxySession.this.getRemoteShellMBean().register();

                // With script files, they are processed and the process exits with status 1, so
                // the interactive command line is never started.
                if (scriptFileList.size() > 0) {
                    processScriptFiles(scriptFileList);
                    System.exit(1);
                }

                if (!ClientProxySession.this.getCommandLine().isRunning())
                    ClientProxySession.this.getCommandLine().start();
            }
        };
    }

    public void startClientProxy(final String mbeanServerName, final int port)
            throws StatementException {

        // Short form for dynamic proxies: it passes no config name and sets isDynamic to true, so
        // the session must allow dynamic proxies.
        startClientProxy(null, mbeanServerName, port, true);
    }

    @Hidden
    public void startClientProxy(final String configName,
                                 final String mbeanServerName,
                                 final int port,
                                 final boolean isDynamic)
            throws StatementException {

        // Rejects a null or empty name, then any port below 1, such as 0 or -5; no upper limit is
        // checked here.
        DslUtils.checkNotNullOrEmptyWithException(mbeanServerName, "MBeanServer name");

        if (port < 1)
            throw new StatementException("Invalid port: %d", port);

        // Only dynamic calls need the session's permission; config members start without it.
        if (isDynamic && !getOptions().isDynamicClientProxyAllowed())
            throw new StatementException("Dynamic ClientProxy not allowed for this session");

        // Constructing the connector registers its bean and its authentication listener, so a
        // successful response below starts the RMI server. A failed authentication surfaces here
        // as a StatementException.
        final ClientProxyConnector clientProxy = new ClientProxyConnector(this,
                                                                          mbeanServerName,
                                                                          port,
                                                                          configName,
                                                                          isDynamic);

        // The request carries the connector's client id, its config name ("Dynamic" for dynamic
        // proxies), MBean server name, port and dynamic flag, plus the user session's MBean server
        // name and session name.
        clientProxy
                .submitAuthentication(new AuthenticateClientProxyRequest(getClientSideUserSessionMBeanServerName(),
                                                                         clientProxy.getClientSideClientId(),
                                                                         getUserSessionSessionName(),
                                                                         clientProxy.getConfigName(),
                                                                         clientProxy.getMBeanServerName(),
                                                                         clientProxy.getPort(),
                                                                         clientProxy.isDynamicConnector()));
    }
}
