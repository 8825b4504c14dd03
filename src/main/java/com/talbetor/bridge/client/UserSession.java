/*
 * Abstract base for a client-side user session that, once constructed, owns a bridge connection, a
 * UserSessionClient and a registered session MBean whose kind depends on whether the instance is a
 * ClientProxySession. Work that needs an authenticated session is queued as InitAction objects and
 * runs only from the user-authentication success callback, after the session name, auth token and
 * client-side MBean server name from the response are stored. The constructor queues a server link
 * start first; startConfig builds further actions that register a config MBean and submit its own
 * authentication. remoteEvaluateStatement either switches the shared grammarName locally or sends
 * the statement to the server with that grammar, and processScriptFiles feeds script files through
 * it.
 */
package com.talbetor.bridge.client;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.client.AuthenticateStartConfigRequest;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLinkByUrlRequest;
import com.talbetor.bridge.msgs.usershell.AuthenticateUserSessionRequest;
import com.talbetor.bridge.msgs.usershell.ShellStatementRequest;
import com.talbetor.bridge.msgs.usershell.ShellStatementResponse;
import com.talbetor.jmx.CommandLine;
import com.talbetor.launcher.GenericOptions;
import com.talbetor.mbeans.client.ClientProxySessionMBean;
import com.talbetor.mbeans.client.ConfigInstanceMBean;
import com.talbetor.mbeans.client.RemoteShellMBean;
import com.talbetor.mbeans.client.ServerLinkSessionMBean;
import com.talbetor.mbeans.client.UserSessionMBean;
import com.talbetor.mbeans.client.WebDavServerMBean;
import com.talbetor.mbeanshell.MBeanShellGrammar;
import com.talbetor.mbeanshell.webdav.WebDavServer;
import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.DslUtils;
import com.melrotia.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public abstract class UserSession<T extends GenericOptions> implements UserSessionClientSource {

    private static final Logger logger = Logger.getLogger(UserSession.class);

    protected static final AtomicLong startCounter = new AtomicLong(0);


    /**
     * Assigned by every constructor, so it holds the most recently constructed session and stays
     * null until one is built.
     */
    private static UserSession          singleton                            = null;
    /**
     * Executed in insertion order by the success callback each time user-session authentication
     * succeeds; the constructor's server-link action is always first.
     */
    private List<InitAction>            initActionList                      = Lists.newArrayList();
    /**
     * Null until the user-session authentication response arrives; the queued server-link action
     * and startSystemServerLink read it.
     */
    private String                      clientSideUserSessionMBeanServerName= null;
    protected WebDavServer              webDavServer                        = null;
    protected WebDavServerMBean         webDavServerMBean                   = null;
    protected final AtomicBoolean       exitCommandLine                     = new AtomicBoolean(false);
    protected CommandLine               commandLine                         = null;
    protected RemoteShellMBean          remoteShellMBean                    = null;
    /**
     * Sent with every ShellStatementRequest and changed only when remoteEvaluateStatement sees a
     * grammar-switch command.
     */
    protected String                    grammarName                         = "TalbeTor";

    /**
     * Holds config MBeans registered by startConfig actions; an entry is removed when its own
     * config authentication fails.
     */
    private final List<ConfigInstanceMBean> configInstanceMBeanList         = Lists.newArrayList();
    private final UserSessionClient<T>  userSessionClient;
    private final ClientBridgeConnection bridgeConnection;
    private final UserSessionMBean      userSessionMBean;


    /**
     * Field order matters: userSessionClient is built through getBridgeConnection(), so
     * bridgeConnection must be assigned first. The instanceof test behind isClientProxyUserSession
     * sees the subclass even inside this constructor.
     */
    protected UserSession(final MBeanServer.Type type, final T options, final URI uri) {
        singleton               = this;
        bridgeConnection        = ClientBridgeConnection.newConnection(this, uri);
        userSessionClient       = new UserSessionClient<T>(getBridgeConnection(), this, options);
        userSessionMBean        = isClientProxyUserSession()
                                  ? new ClientProxySessionMBean(this, SessionType.ClientProxyUserSession)
                                  : new ServerLinkSessionMBean(this, SessionType.ServerLinkUserSession);

        // The host is set before register() so the MBean is registered with it.
        getUserSessionMBean().setMBeanServerHost(getBridgeConnection().getPlatform());
        getUserSessionMBean().register();

        // Runs after the success callback has stored clientSideUserSessionMBeanServerName; a
        // StatementException is only logged, so the remaining init actions still run.
        addInitAction(new InitAction() {
            @Override
            public void execute() {
                try {
                    startSystemServerLink(getClientSideUserSessionMBeanServerName(),
                                          "service:platform",
                                          type);
                }
                catch (StatementException e) {
                    logger.error(e);
                }
            }
        });

        // Register callback for user authentication
        getUserSessionClient().addBridgeListener(
            new ClientBridgeConnectionListener(String.format("%s user authentication", this.getClass().getSimpleName())) {

                @Override
                public void onAuthenticateSuccess(final ChannelHandlerContext ctx,
                                                  final MessageEvent event,
                                                  final AuthenticateResponse response) {
                    // These values are stored before the actions run because the actions read the
                    // session name and MBean server name.
                    getUserSessionClient().setSessionName(response.getSessionName());
                    getUserSessionClient().setAuthToken(response.getSessionAuthToken());
                    clientSideUserSessionMBeanServerName = response.getClientSideUserSessionMBeanServerName();
                    for (final InitAction initAction : getInitActionList())
                        initAction.execute();
                }

                @Override
                public void onAuthenticateFailure(final ChannelHandlerContext ctx,
                                                  final MessageEvent event,
                                                  final AuthenticateResponse response) {
                    // Waits five seconds, then ends the JVM with status 1.
                    Utils.secondsOfSleep(5);
                    System.exit(1);
                }

                @Override
                public Class<? extends AuthenticateRequest> getAuthenticateClass() {
                    // Marks this listener as the handler for user-session authentication rather
                    // than for config or server link requests.
                    return AuthenticateUserSessionRequest.class;
                }
            });
    }

    public static UserSession getSingleton() {
        return singleton;
    }

    public WebDavServer getWebDavServer() {
        return webDavServer;
    }

    private List<InitAction> getInitActionList() {
        return initActionList;
    }

    public UserSessionClient<T> getUserSessionClient() {
        return userSessionClient;
    }

    public String getUserSessionSessionName() {
        return getUserSessionClient().getSessionName();
    }

    public ClientBridgeConnection getBridgeConnection() {
        return bridgeConnection;
    }

    public List<ConfigInstanceMBean> getConfigInstanceMBeanList() {
        return configInstanceMBeanList;
    }

    public UserSessionMBean getUserSessionMBean() {
        return userSessionMBean;
    }

    public WebDavServerMBean getWebDavServerMBean() {
        return webDavServerMBean;
    }

    protected CommandLine getCommandLine() {
        return commandLine;
    }

    protected String getGrammarName() {
        return grammarName;
    }

    private void setGrammarName(final String grammarName) {
        this.grammarName = grammarName;
    }

    public String getClientSideUserSessionMBeanServerName() {
        return clientSideUserSessionMBeanServerName;
    }

    protected RemoteShellMBean getRemoteShellMBean() {
        return remoteShellMBean;
    }

    protected AtomicBoolean getExitCommandLine() {
        return exitCommandLine;
    }

    /**
     * Shared by the MBean choice in the constructor and by getSessionType, so the two always
     * agree.
     */
    private boolean isClientProxyUserSession() {
        return (this instanceof ClientProxySession);
    }

    public SessionType getSessionType() {
        return isClientProxyUserSession() ? SessionType.ClientProxyUserSession : SessionType.ServerLinkUserSession;
    }

    /**
     * Null or empty arguments are ignored; duplicates are kept, and a duplicated action runs once
     * per copy.
     */
    public void addInitAction(final InitAction... initActions) {
        if ((initActions == null) || (initActions.length == 0))
            return;
        getInitActionList().addAll(Lists.newArrayList(initActions));
    }

    public void connect() {
        getBridgeConnection().connect();
    }

    public void disconnect() {
        getBridgeConnection().disconnect();
    }

    public T getOptions() {
        return getUserSessionClient().getOptions();
    }

    /**
     * The session type is recorded on the client at once, so it is part of the next
     * AuthenticateUserSessionRequest. Nothing else happens until the returned action executes, and
     * this method does not queue it; callers pass it to addInitAction.
     */
    public InitAction startConfig(final String configName, final SessionType sessionType) {
        getUserSessionClient().addChildSessionType(sessionType);
        return new InitAction() {
                   @Override
                   public void execute() {
                       // A new MBean is created on every execution of this action, so running it
                       // twice registers two config instances.
                       final ConfigInstanceMBean configInstanceMBean;
                       configInstanceMBean = new ConfigInstanceMBean(sessionType,
                                                                     configName,
                                                                     getUserSessionClient());

                       configInstanceMBean.setMBeanServerHost(getBridgeConnection().getPlatform());
                       configInstanceMBean.register();

                       getConfigInstanceMBeanList().add(configInstanceMBean);

                       // Built at execution time, so the session name set by the
                       // user-authentication response is already present.
                       final AuthenticateStartConfigRequest request =
                           new AuthenticateStartConfigRequest(getUserSessionClient().getClientSideClientId(),
                                                              getUserSessionClient().getSessionName(),
                                                              getUserSessionClient().getOptions(),
                                                              configName,
                                                              sessionType);

                       // Register a callback for config authentication
                       getUserSessionClient().addBridgeListener(
                           new ClientBridgeConnectionListener(String.format("%s config authentication", UserSession.class.getSimpleName())) {
                               // Only logs; the MBean was registered before the request was sent.
                               @Override
                               public void onAuthenticateSuccess(final ChannelHandlerContext ctx,
                                                                 final MessageEvent event,
                                                                 final AuthenticateResponse response) {
                                   logger.info(String.format("Authenticated %s config %s", sessionType, configName));
                               }

                               @Override
                               public void onAuthenticateFailure(final ChannelHandlerContext ctx,
                                                                 final MessageEvent event,
                                                                 final AuthenticateResponse response) {
                                   // Every config's listener hears each config failure, so
                                   // only the one whose request failed unregisters its MBean and
                                   // drops it from the list.
                                   if (response.getRequestId() != request.getRequestId())
                                       return;
                                   // Undoes the registration and list entry made above for this
                                   // config.
                                   configInstanceMBean.unregister();
                                   getConfigInstanceMBeanList().remove(configInstanceMBean);
                               }

                               @Override
                               public Class<? extends AuthenticateRequest> getAuthenticateClass() {
                                   // Marks this listener as the handler for config authentication
                                   // responses.
                                   return AuthenticateStartConfigRequest.class;
                               }
                           });
                       // If submission throws, only the message is logged and the MBean registered
                       // above stays in the list.
                       try {
                           getUserSessionClient().submitAuthentication(request);
                       }
                       catch (StatementException e) {
                           logger.error(e.getMessage());
                       }
                   }
               };
    }

    /**
     * Files run in list order: each is read with the platform default charset, trimmed, evaluated
     * remotely, and the output or error message is printed. The loop stops after the first failing
     * file, once its message is printed. Example: for files a, b and c, where b cannot be read,
     * a's output and b's IOException message are printed and c is never evaluated.
     */
    protected void processScriptFiles(final List<String> scriptFileList) {

        boolean hadException = false;

        for (String filename : scriptFileList) {
            File f = new File(filename);
            String output;
            try {
                final String contents = Files.toString(f, Charset.defaultCharset());
                output = remoteEvaluateStatement(contents.trim());
            }
            catch (ObjectBridgeException e) {
                // Prints the base message, not the full exception text.
                output = e.getBaseMessage();
                hadException = true;
            }
            catch (IOException e) {
                output = e.getMessage();
                hadException = true;
            }

            System.out.println(output);
            System.out.flush();

            if (hadException)
                break;
        }
    }

    /**
     * Creates a ServerLinkConnector under the given MBean server name and submits a URL-based
     * server link authentication that names this user session. The constructor's init action calls
     * it with "service:platform".
     */
    public void startSystemServerLink(final String mbeanServerName,
                                      final String url,
                                      final MBeanServer.Type serverType) throws StatementException {

        final ServerLinkConnector serverLink = new ServerLinkConnector(null, mbeanServerName, true);
        serverLink.submitAuthentication(
            new AuthenticateServerLinkByUrlRequest(getClientSideUserSessionMBeanServerName(),
                                                   serverType,
                                                   true,
                                                   serverLink.getClientSideClientId(),
                                                   getUserSessionSessionName(),
                                                   null,
                                                   serverLink.getMBeanServerName(),
                                                   url,
                                                   serverLink.isDynamicConnector()));
    }

    /**
     * Null or empty input is rejected, with its StatementException rewrapped as
     * ObjectBridgeException. Grammar-switch commands are handled locally and nothing is sent. Any
     * other input is sent with the current grammar. Example: after an input matching
     * MBeanShellGrammar.COMMANDS, grammarName is "MBeanShell" and every later statement is sent
     * with it until a DsjiGrammar command resets it to "TalbeTor".
     */
    public String remoteEvaluateStatement(final String input) throws ObjectBridgeException {

        try {
            DslUtils.checkNotNullOrEmptyWithException(input, "Statement");
        }
        catch (StatementException e) {
            throw new ObjectBridgeException(e.getMessage());
        }
        
        if (Utils.isEqualToOne(input, DsjiGrammar.COMMANDS)) {
            setGrammarName("TalbeTor");
            return DslGrammar.getSwitchedMsg("TalbeTor");
        }
        
        if (Utils.isEqualToOne(input, MBeanShellGrammar.COMMANDS)) {
            setGrammarName("MBeanShell");
            return DslGrammar.getSwitchedMsg("MBean shell");
        }

        final ShellStatementRequest request = new ShellStatementRequest(input, getGrammarName());
        // The cast assumes the server answers a ShellStatementRequest with a
        // ShellStatementResponse.
        final ShellStatementResponse response = (ShellStatementResponse)getUserSessionClient().submit(request);

        return response.getOutput();
    }
}
