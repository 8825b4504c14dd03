/*
 * Parses command-line flags into one shared ClientProxyOptions instance, then builds a launcher
 * from it and connects to a TalbeTor server. Every option action, the init action and the usage
 * action close over that same options object, so parsing only fills it in. Nothing connects until
 * processArgs has run, defaults are assigned and the minimum-values check passes. The connection
 * itself is inherited from GenericLauncher. init here creates the ClientProxySession, then queues
 * an init action for the shell and one for the WebDAV proxy when each is requested, plus one for
 * each named client proxy config.
 */
package com.talbetor;

import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.bridge.client.InitAction;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.launcher.GenericLauncher;
import com.talbetor.launcher.LauncherException;
import com.melrotia.polydsl.util.args.CommandLineArgumentException;
import com.melrotia.polydsl.util.args.CommandLineOption;
import com.melrotia.polydsl.util.args.CommandLineOptions;
import com.melrotia.polydsl.util.properties.SystemProperties;

import java.net.MalformedURLException;
import java.net.URI;

/**
 * Command-line entry point that connects a client proxy session to a TalbeTor server, optionally
 * starting a shell, a WebDAV proxy and named client proxy configs once connected.
 */
public class ClientProxyLauncher
    extends GenericLauncher<ClientProxyOptions>
{

    /**
     * Ends with System.exit(1) when the --usage action runs or the server URL is malformed; a
     * LauncherException is rethrown as an InternalError instead.
     */
    public static void main(final String[] argv)
        throws CommandLineArgumentException
    {
        // The parser is bound to this class and the raw argument array; every option is registered
        // on it below before processArgs reads argv.
        final CommandLineOptions clOptions = new CommandLineOptions(ClientProxyLauncher.class, argv);

        // Every action below writes into this one instance, and after parsing it decides whether
        // to connect and how init sets up the session.
        final ClientProxyOptions cpOptions = new ClientProxyOptions();

        // Registered as an init action rather than as an option, so it runs whenever the parser
        // invokes init actions and can only load files already added to the list by then.
        clOptions.addInitAction(new CommandLineOption.Action()
        {
            public void invoke(final String... next)
                throws CommandLineArgumentException
            {
                // With no property files given the list is empty and SystemProperties is not
                // initialised here.
                if (cpOptions.getPropFileList().size() > 0)
                    SystemProperties.init(cpOptions.getPropFileList());
            }
        });

        // The first eight options come from GenericLauncher factories bound to cpOptions; the
        // flags after them read nothing from next and only set a setting to true, so repeating one
        // changes nothing.
        clOptions.addCommandLineOption(VersionOption,
                                       newPropertyOption(cpOptions),
                                       newUserNameOption(cpOptions),
                                       newPasswordOption(cpOptions),
                                       newServerOption(cpOptions),
                                       newLoggingOption(cpOptions),
                                       newNameOption(cpOptions),
                                       newFileOption(cpOptions),

                                       new CommandLineOption(new String[] { "--root", "-r" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Only consulted when WebDAV is enabled, since init
                                                                     // passes it to startWebDavServer inside that branch.
                                                                     cpOptions.setWebDavRunAsRoot(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--webdav", "-wd" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Makes init queue the WebDAV proxy start on the
                                                                     // port taken from TalbeTorConfig.
                                                                     cpOptions.setWebDavEnabled(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--webdavlogging", "-wdl" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // init never reads this flag itself; it reaches the
                                                                     // session only through the options object handed to
                                                                     // ClientProxySession.
                                                                     cpOptions.setWebDavLoggingEnabled(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--webdavanalytics", "-wda" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Like the logging flag, this only travels to the
                                                                     // session inside the options object.
                                                                     cpOptions.setWebDavAnalyticsEnabled(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--shell", "-sh" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Makes init queue a shell start that receives the
                                                                     // script files collected by the file option.
                                                                     cpOptions.setShellEnabled(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--dynamicclientproxy", "-dc" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Carried to the session through the options; init
                                                                     // does not branch on it.
                                                                     cpOptions.setDynamicClientProxyAllowed(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--config", "-cn" }, false, 1, false,
                                                             new CommandLineOption.Action()
                                                             {
                                                                 // Takes one value, read as next[0]; each occurrence
                                                                 // appends another name, and init queues one config
                                                                 // start for each entry.
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     cpOptions.getClientProxyConfigNameList()
                                                                              .add(next[0]);
                                                                 }
                                                             }),
                                       new CommandLineOption("--usage", false, 0, false, new CommandLineOption.Action()
                                       {
                                           // Prints help using the version and console inherited
                                           // from GenericLauncher, then exits with status 1, so
                                           // code after a call to this action does not run.
                                           public void invoke(final String... next)
                                           {
                                               console.printf("Usage: java -jar talbetor-client-%s.jar [-options] com.talbetor.ClientProxyLauncher\n",
                                                              version);
                                               console.println("where options include:");
                                               console.println("\t--usage                  print this message");
                                               console.println("\t-v,--version             print version info and exit");
                                               console.println("\t-pr,--prop    <filename> properties file name");
                                               console.println("\t-u,--username <value>    username value");
                                               console.println("\t-p,--password <value>    password value");
                                               console.println("\t-s,--server   <url>      talbetor server url");
                                               console.println("\t-f,--file     <filename> script file name");
                                               console.println("\t-n,--name     <value>    alternate host name");
                                               console.println("\t-wd,--webdav             enable webdav proxy");
                                               console.println("\t-wdl,--webdavlogging     enable webdav proxy logging");
                                               console.println("\t-sh,--shell              enable shell");
                                               console.println("\t-dc,--dynamicclientproxy enable dynamic client proxies");
                                               console.println("\t-cn,--config             client proxy config name");
                                               console.flush();
                                               // Status 1 is used both for an explicit --usage and
                                               // for the missing-values path in main.
                                               System.exit(1);
                                           }
                                       }));

        // Once this returns, cpOptions holds whatever the option actions set.
        clOptions.processArgs(true, true);

        // Defaults are filled before the minimum check so that values supplied by defaults count
        // toward it.
        cpOptions.assignDefaultValues();

        // When required values are still missing, the parser's usage action prints help; the
        // return keeps main from connecting if that action comes back.
        if (!cpOptions.areMinimumValuesAssigned())
        {
            clOptions.getUsageOption().getAction().invoke();
            return;
        }

        try
        {
            // The private constructor is used because cpOptions is already parsed and defaulted.
            final ClientProxyLauncher client = new ClientProxyLauncher(cpOptions);

            // connect is inherited and may throw MalformedURLException or LauncherException, both
            // handled below.
            client.connect();
        }
        catch (MalformedURLException e)
        {
            console.printf("Invalid url: %s", cpOptions.getServerUrl());
            System.exit(1);
        }
        catch (LauncherException e)
        {
            // The launcher failure becomes an unchecked InternalError with the same message, so
            // main needs no throws clause for it.
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Used by main, where the options are already filled; they are passed straight up to
     * GenericLauncher.
     */
    private ClientProxyLauncher(final ClientProxyOptions options)
    {
        super(options);
    }

    /**
     * Builds a launcher from credentials and a URL without command-line parsing; unlike main, it
     * calls neither assignDefaultValues nor the minimum-values check.
     */
    public ClientProxyLauncher(final String username, final String password, final String url)
        throws MalformedURLException
    {
        this(new ClientProxyOptions());
        // The setters chain, so all three values land on the options object created just above.
        getOptions().setUserName(username)
                    .setPassword(password)
                    .setServerUrl(url);
    }

    /**
     * Narrows the inherited session so init can call startShell, startWebDavServer and
     * startConfig; the cast relies on init in this class having stored a ClientProxySession.
     */
    protected ClientProxySession getUserSession()
    {
        return (ClientProxySession) super.getUserSession();
    }

    /**
     * The session is created first because every later step reaches it through getUserSession; the
     * services are queued as init actions instead of being run here.
     */
    protected void init(final ClientProxyOptions options, final URI uri)
    {
        setUserSession(new ClientProxySession(options, uri));

        if (options.isShellEnabled())
        {
            // The shell gets the server URI, a false flag and the script file list; the returned
            // action is queued, not run.
            final InitAction initAction = getUserSession().startShell(uri, false, options.getScriptFileList());
            getUserSession().addInitAction(initAction);
        }

        if (options.isWebDavEnabled())
        {
            // The port comes from TalbeTorConfig, not from the command line.
            final int port = TalbeTorConfig.getWebDavProxyPort();
            final InitAction initAction = getUserSession().startWebDavServer(port, options.isWebDavRunAsRoot());
            getUserSession().addInitAction(initAction);
        }

        // An empty name list starts no configs; each name becomes its own queued action of type
        // ClientProxyConfigInstance.
        for (final String configName : options.getClientProxyConfigNameList())
        {
            final InitAction initAction = getUserSession().startConfig(configName, SessionType.ClientProxyConfigInstance);
            getUserSession().addInitAction(initAction);
        }
    }
}
