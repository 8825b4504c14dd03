/*
 * Runs the TalbeTor server as a single DslThreadService instance. main parses flags straight onto
 * that singleton, hands it the parsed options and starts it. startUp connects the admin XMPP link
 * if enabled, loads user groups and users from the DBMS and opens the bridge listener. It then
 * optionally runs a local command-line shell, creates the SSH, IMAP and XMPP shell MBeans, starts
 * the enabled ones and registers the admin MXBeans. shutDown stops the base service and the
 * bridge, unregisters the MXBeans, releases each group's MBeanServer and exits, with the
 * ServerBridgeConnection singleton shared by both.
 */
package com.talbetor;

import com.google.common.base.Strings;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.CommandLine;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.launcher.GenericLauncher;
import com.talbetor.shell.ImapShell;
import com.talbetor.shell.SshShell;
import com.talbetor.shell.XmppShell;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.dbms.config.DbmsServerConfig;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.shell.DslThreadService;
import com.melrotia.polydsl.shell.PromptSource;
import com.melrotia.polydsl.util.args.CommandLineOption;
import com.melrotia.polydsl.util.args.CommandLineOptionsWithProperties;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;

import javax.management.MBeanServerFactory;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Roster;

/**
 * The constructor is private and the static singleton field is the only place it is called, so
 * getSingleton() and this always refer to the same object.
 */
public class TalbeTorServer
    extends DslThreadService
{
    private static final Logger       logger    = Logger.getLogger(TalbeTorServer.class);
    private static final PrintWriter  console   = new PrintWriter(System.out);
    /**
     * Created eagerly during class initialisation, after logger and console above it have been
     * set.
     */
    private static final TalbeTorServer singleton = new TalbeTorServer();

    /**
     * Fixed when the singleton is built at class initialisation, not when start is called.
     */
    private long                     startTime = System.currentTimeMillis();

    /**
     * Each option action writes onto the singleton, so every setting is in place before setOptions
     * and start run.
     */
    public static void main(final String[] argv)
        throws SQLException, InterruptedException
    {
        // The same parser object is later handed to the server through setOptions.
        final CommandLineOptionsWithProperties opts = new CommandLineOptionsWithProperties(TalbeTorServer.class, argv);

        final TalbeTorServer server = TalbeTorServer.getSingleton();

        // VersionOption is shared with the launchers; username and password take one value read
        // from next[0], and the other flags only switch a feature on.
        opts.addCommandLineOption(GenericLauncher.VersionOption,
                                  new CommandLineOption(new String[] { "--consolelogging", "-cl" },
                                                        false, 0, true, new CommandLineOption.Action()
                                                        {
                                                            public void invoke(final String... next)
                                                            {
                                                                // When this stays false, startUp removes the log4j
                                                                // root appender named stdout.
                                                                server.setConsoleLoggingEnabled(true);
                                                            }
                                                        }),
                                  new CommandLineOption(new String[] { "--ssh", "-ssh" },
                                                        false, 0, true, new CommandLineOption.Action()
                                                        {
                                                            public void invoke(final String... next)
                                                            {
                                                                // Only decides whether the SSH shell MBean is
                                                                // started; the MBean is created either way.
                                                                server.setSshEnabled(true);
                                                            }
                                                        }),
                                  new CommandLineOption(new String[] { "--imap", "-imap" },
                                                        false, 0, true, new CommandLineOption.Action()
                                                        {
                                                            public void invoke(final String... next)
                                                            {
                                                                // Only decides whether the IMAP shell MBean is
                                                                // started; it is created and listed regardless.
                                                                server.setImapEnabled(true);
                                                            }
                                                        }),
                                  new CommandLineOption(new String[] { "--xmpp", "-xmpp" },
                                                        false, 0, true, new CommandLineOption.Action()
                                                        {
                                                            public void invoke(final String... next)
                                                            {
                                                                // Read twice in startUp: once for the admin XMPP
                                                                // connection before the DBMS load, and once to start
                                                                // the XMPP shell MBean.
                                                                server.setXmppEnabled(true);
                                                            }
                                                        }),
                                  new CommandLineOption(new String[] { "--shell", "-sh" },
                                                        false, 0, true, new CommandLineOption.Action()
                                                        {
                                                            public void invoke(final String... next)
                                                            {
                                                                // Takes effect only when a non-empty username and
                                                                // password are also given.
                                                                server.setCommandLineEnabled(true);
                                                            }
                                                        }),
                                  new CommandLineOption(new String[] { "--username", "-u" },
                                                        false, 1, true, new CommandLineOption.Action()
                                                        {
                                                            public void invoke(final String... next)
                                                            {
                                                                // These credentials authenticate the user of the
                                                                // local command-line shell in startUp.
                                                                server.setUserName(next[0]);
                                                            }
                                                        }),
                                  new CommandLineOption(new String[] { "--password", "-p" },
                                                        false, 1, true, new CommandLineOption.Action()
                                                        {
                                                            public void invoke(final String... next)
                                                            {
                                                                server.setPassword(next[0]);
                                                            }
                                                        }),
                                  new CommandLineOption("--usage", false, 0, false, new CommandLineOption.Action()
                                  {
                                      // Prints help only; unlike the launchers' usage actions, it
                                      // does not exit the JVM.
                                      public void invoke(final String... next)
                                      {
                                          console.println("Usage: java " + opts.getCommandClass().getName() + " [-options]");
                                          console.println("where options include:");
                                          console.println("\t--usage                  print this message");
                                          console.println("\t-v,--version             print version info and exit");
                                          console.println("\t-pr,--prop <filename>    properties file");
                                          console.println("\t-ssh                     starts ssh shell");
                                          console.println("\t-xmpp                    starts xmpp shell");
                                          console.println("\t-imap                    starts imap shell");
                                          console.println("\t-sh,--shell              enable shell");
                                          console.println("\t-u,--username <value>    username value");
                                          console.println("\t-p,--password <value>    password value");
                                          console.flush();
                                      }
                                  }));

        opts.processArgs(true, true);

        // The options handed over here are also what startUp passes to SshShell for its MBean.
        server.setOptions(opts).start();
    }

    private TalbeTorServer()
    {
    }

    /**
     * Returns the eagerly created instance; there is no lazy creation or locking.
     */
    public static TalbeTorServer getSingleton()
    {
        return singleton;
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Installs the default DBMS session provider, then has the bridge connection's group and user
     * admins load their objects; startUp calls it after the optional XMPP connect.
     */
    public void initFromDbms()
        throws StatementException
    {
        final String sessionSource = DbmsServerConfig.getDefaultSessionSourceClassName();
        try
        {
            // The provider class is set before any object is loaded; if it fails, the SQLException
            // is wrapped in a StatementException and nothing is read.
            SessionPoolProvider.setDefaultSessionProviderClassName(sessionSource);
        }
        catch (SQLException e)
        {
            throw new StatementException(e);
        }

        logger.info("Started retrieving objects.");

        final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();

        serverConnection.getUserGroupAdmin().initFromDbms();
        serverConnection.getUserAdmin().initFromDbms();

        logger.info("Finished retrieving objects.");
    }

    /**
     * Inside the try, a throw skips every later step, gets logged and counts down the shutdown
     * latch; the admin MXBeans are still registered after the catch.
     */
    protected void startUp()
    {
        // server and this are the same object, so the flags set by main are read here.
        final TalbeTorServer server = TalbeTorServer.getSingleton();
        final ServerBridgeConnection connection = ServerBridgeConnection.getSingleton();

        final UserGroupAdmin userGroupAdmin = connection.getUserGroupAdmin();
        final UserAdmin userAdmin = connection.getUserAdmin();

        // Without --consolelogging, the root logger loses its stdout appender before any service
        // starts.
        if (!server.isConsoleLoggingEnabled())
        {
            final Logger rootLogger = Logger.getRootLogger();
            rootLogger.removeAppender("stdout");
        }

        logger.info("Starting services.");

        try
        {
            if (server.isXmppEnabled())
            {
                // Connected before the DBMS load; Smack's reject_all mode rejects every incoming
                // roster subscription request.
                connection.createAdminXmppConnection();
                connection.getAdminXmppConnection()
                          .connect(Roster.SubscriptionMode.reject_all);
            }

            this.initFromDbms();

            // The port is set before start; the log line reads the same config value again.
            connection.setPort(TalbeTorConfig.getTalbeTorServerPort());
            connection.start();
            logger.info("Started TalbeTor server listening on port " + TalbeTorConfig.getTalbeTorServerPort());

            // A local command-line shell needs both credentials to authenticate
            if (server.isCommandLineEnabled() &&
                !Strings.isNullOrEmpty(getUserName()) &&
                !Strings.isNullOrEmpty(getPassword()))
            {
                // If authentication throws, the catch below ends the try block and no shell MBeans
                // are created.
                final User user = userAdmin.authenticate(this.getUserName(), this.getPassword());
                final UserSessionContext sessionContext = user.getSessionContext();
                final DsjiEvaluationContext evalContext = new DsjiEvaluationContext(sessionContext);

                final PromptSource promptSource = new PromptSource()
                {
                    public String getPrompt()
                    {
                        return "TalbeTor";
                    }
                };

                // The shell evaluates statements in the authenticated user's session context and
                // shows the fixed prompt above.
                final CommandLine shell = new CommandLine(evalContext, promptSource, false);

                // Listed with the service's other services before it is started.
                this.getServiceList().add(shell);

                shell.start();
            }

            // All three shell MBeans are created and listed whatever the flags say, and only the
            // enabled ones are started; the SSH one alone is built from the parsed options.
            final DslShellMXBean sshMBean = SshShell.getShellMBean(getOptions());
            this.getMBeanList().add(sshMBean);

            if (server.isSshEnabled())
                sshMBean.start();

            final DslShellMXBean imapMBean = ImapShell.getShellMBean();
            this.getMBeanList().add(imapMBean);

            if (server.isImapEnabled())
                imapMBean.start();

            final DslShellMXBean xmppMBean = XmppShell.getShellMBean();
            this.getMBeanList().add(xmppMBean);

            if (server.isXmppEnabled())
                xmppMBean.start();
        }
        catch (Throwable e)
        {
            // Any Throwable, including Errors, stops the start-up steps here; it is logged and
            // printed, and the shutdown latch is counted down.
            logger.error(e);
            e.printStackTrace();
            getShutdownLatch().countDown();
        }


        // Outside the try, so these registrations happen even after a start-up failure; shutDown
        // unregisters them from the same platform.
        userGroupAdmin.getUserGroupAdminMXBean().register(connection.getPlatform());
        userAdmin.getUserAdminMXBean().register(connection.getPlatform());
    }

    @Override
    protected void shutDown()
        throws Exception
    {
        // The base service shuts down first; if it throws, none of the cleanup below runs.
        super.shutDown();

        final ServerBridgeConnection serverConnection = ServerBridgeConnection.getSingleton();
        final UserGroupAdmin userGroupAdmin = serverConnection.getUserGroupAdmin();
        final UserAdmin userAdmin = serverConnection.getUserAdmin();

        // The bridge stops before its admin MXBeans are unregistered.
        serverConnection.stop();

        userGroupAdmin.getUserGroupAdminMXBean().unregister(serverConnection.getPlatform());
        userAdmin.getUserAdminMXBean().unregister(serverConnection.getPlatform());

        // Each group's release is guarded on its own, so a failure is logged and the loop moves on
        // to the next group.
        for (final UserGroup userGroup : userGroupAdmin.getNameMapValues())
        {
            logger.info("Releasing System MBeanServer for " + userGroup);
            try
            {
                // releaseMBeanServer drops the JMX factory's reference to that group's server.
                MBeanServerFactory.releaseMBeanServer(userGroup.getSystemMBeanServer());
            }
            catch (Throwable e)
            {
                logger.error(e);
            }
        }

        logger.info("All services shut down.");

        // Ends the JVM with status 1 once cleanup finishes, whether or not any release failed.
        System.exit(1);
    }
}
