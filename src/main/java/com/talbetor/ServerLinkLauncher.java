/*
 * Connects a ServerLinkSession to a TalbeTor server, reached either through main with command-line
 * flags or through premain when loaded as a Java agent. Both paths fill one ServerLinkOptions
 * object and build the launcher from it. main parses flags, assigns defaults and checks minimum
 * values before connecting. premain loads a single properties file and assigns defaults without
 * any minimum check. init creates the session and queues one config start per server link config
 * name.
 */
package com.talbetor;

import com.talbetor.bridge.client.InitAction;
import com.talbetor.bridge.client.ServerLinkSession;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.launcher.GenericLauncher;
import com.talbetor.launcher.LauncherException;
import com.talbetor.launcher.ServerLinkOptions;
import com.melrotia.polydsl.util.args.CommandLineArgumentException;
import com.melrotia.polydsl.util.args.CommandLineOption;
import com.melrotia.polydsl.util.args.CommandLineOptions;
import com.melrotia.polydsl.util.properties.InvalidPropertiesFile;
import com.melrotia.polydsl.util.properties.SystemProperties;
import com.melrotia.util.Utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.List;

/**
 * Entry point that connects a server link session to a TalbeTor server, either from the command
 * line or as a Java agent.
 */
public class ServerLinkLauncher
    extends GenericLauncher<ServerLinkOptions>
{

    /**
     * Ends with System.exit(1) when the --usage action runs or the server URL is malformed; a
     * LauncherException is rethrown as an InternalError.
     */
    public static void main(final String[] argv)
        throws CommandLineArgumentException
    {
        final CommandLineOptions clOptions = new CommandLineOptions(ServerLinkLauncher.class, argv);

        // Every action below closes over this instance; after parsing it decides whether to
        // connect and which configs init starts.
        final ServerLinkOptions cpOptions = new ServerLinkOptions();

        // Loads any property files the prop option has collected by the time the parser runs its
        // init actions; with none, SystemProperties is left alone.
        clOptions.addInitAction(new CommandLineOption.Action()
        {
            public void invoke(final String... next)
                throws CommandLineArgumentException
            {
                if (cpOptions.getPropFileList().size() > 0)
                    SystemProperties.init(cpOptions.getPropFileList());
            }
        });

        // The shared GenericLauncher options come first; the four dynamic flags read nothing from
        // next and only set their setting to true.
        clOptions.addCommandLineOption(VersionOption,
                                       newPropertyOption(cpOptions),
                                       newUserNameOption(cpOptions),
                                       newPasswordOption(cpOptions),
                                       newServerOption(cpOptions),
                                       newLoggingOption(cpOptions),
                                       newNameOption(cpOptions),
                                       newFileOption(cpOptions),

                                       new CommandLineOption(new String[] { "--dynamicname", "-dn" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // init never reads this flag; it reaches the
                                                                     // ServerLinkSession only inside the options object.
                                                                     cpOptions.setDynamicNameAllowed(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--dynamicurl", "-du" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Travels to the session through the options, like
                                                                     // the other dynamic flags.
                                                                     cpOptions.setDynamicUrlAllowed(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--dynamicpid", "-dp" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Travels to the session through the options;
                                                                     // nothing here branches on it.
                                                                     cpOptions.setDynamicPidAllowed(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--dynamicregex", "-dr" },
                                                             false, 0, true, new CommandLineOption.Action()
                                                             {
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     // Travels to the session through the options; init
                                                                     // does not read it.
                                                                     cpOptions.setDynamicRegexAllowed(true);
                                                                 }
                                                             }),
                                       new CommandLineOption(new String[] { "--serverlinkconfig", "-cn" }, false, 1,
                                                             false,
                                                             new CommandLineOption.Action()
                                                             {
                                                                 // Takes one value, read as next[0]; each occurrence
                                                                 // appends a name, and init queues a
                                                                 // ServerLinkConfigInstance start for each.
                                                                 public void invoke(final String... next)
                                                                 {
                                                                     cpOptions.getServerLinkConfigNameList()
                                                                              .add(next[0]);
                                                                 }
                                                             }),
                                       new CommandLineOption("--usage", false, 0, false, new CommandLineOption.Action()
                                       {
                                           // Prints help with the inherited version and exits with
                                           // status 1; -cn here fills the server link config list
                                           // of this class's options.
                                           public void invoke(final String... next)
                                           {
                                               console.printf("Usage: java -jar talbetor-client-%s.jar [-options] com.talbetor.ServerLinkLauncher\n",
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
                                               console.println("\t-dn,--dynamicname        enable dynamic serverlinks by name");
                                               console.println("\t-du,--dynamicurl         enable dynamic serverlinks by url");
                                               console.println("\t-dp,--dynamicpid         enable dynamic serverlinks by pid");
                                               console.println("\t-dr,--dynamicregex       enable dynamic serverlinks by process name regex");
                                               console.println("\t-cn,--serverlinkconfig   server link config name");
                                               console.flush();
                                               System.exit(1);
                                           }
                                       }));

        // Once this returns, cpOptions holds whatever the option actions set.
        clOptions.processArgs(true, true);

        // Defaults are filled before the minimum check so that values supplied by defaults count
        // toward it.
        cpOptions.assignDefaultValues();

        // When required values are missing, the usage action prints help; the return keeps main
        // from connecting if it comes back.
        if (!cpOptions.areMinimumValuesAssigned())
        {
            clOptions.getUsageOption().getAction().invoke();
            return;
        }

        try
        {
            final ServerLinkLauncher client = new ServerLinkLauncher(cpOptions);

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
            // The failure becomes an unchecked InternalError carrying the same message.
            throw new InternalError(e.getMessage());
        }
    }

    // Java agent entry point; the last space-separated token of the agent argument is the properties file
    public static void premain(final String arg)
        throws MalformedURLException
    {
        // No flags are parsed on this path, so only the properties file and the defaults fill
        // these options.
        final ServerLinkOptions options = new ServerLinkOptions();

        List<String> argv = null;

        if (arg != null)
            argv = Utils.split(arg, " ");

        // Anything other than one or two tokens prints usage and returns without connecting; a
        // null argument is treated the same way.
        if ((argv == null) || argv.isEmpty() || (argv.size() > 2))
        {
            // Prints the raw argument, as "null" when none was given, followed by the expected
            // agent syntax; nothing connects.
            console.printf("Method premain() invoked with args: [%s]\n", arg);
            console.printf("Usage: -javaagent:./TalbeTor-%s.jar=\"propertyFileName\"\n", version);
            console.flush();
        }
        else
        {
            // Converts the token list to an array so the last token can be taken by index.
            final String[] args = argv.toArray(new String[argv.size()]);
            // For example, "props.txt" and "x props.txt" both use props.txt; a leading token is ignored.
            options.getPropFileList().add(args[args.length - 1]);

            try
            {
                // Properties load before defaults are assigned; unlike main, no minimum-values
                // check runs before connecting.
                SystemProperties.init(options.getPropFileList());
                options.assignDefaultValues();
                final ServerLinkLauncher client = new ServerLinkLauncher(options);

                // A MalformedURLException from connect is not caught here and leaves premain
                // through its throws clause.
                client.connect();
            }
            catch (InvalidPropertiesFile invalidPropertiesFile)
            {
                // Names the file and returns without connecting; the exception itself is not
                // printed.
                console.printf("Invalid properties file %s\n", args[args.length - 1]);
                console.flush();
            }
            catch (LauncherException e)
            {
                // Same handling as in main: the launcher failure becomes an InternalError.
                throw new InternalError(e.getMessage());
            }

        }
    }

    /**
     * Used by main and premain once their options are filled; passes them to GenericLauncher.
     */
    private ServerLinkLauncher(final ServerLinkOptions options)
    {
        super(options);
    }

    /**
     * Builds options from three values with no parsing, defaults or minimum check.
     */
    public ServerLinkLauncher(final String username, final String password, final String url)
        throws MalformedURLException
    {
        this(new ServerLinkOptions());
        // The setters chain, so all three values go onto the options created just above.
        getOptions().setUserName(username)
                    .setPassword(password)
                    .setServerUrl(url);
    }

    /**
     * Narrows the session type so init can call startConfig; relies on init in this class storing
     * a ServerLinkSession.
     */
    protected ServerLinkSession getUserSession()
    {
        return (ServerLinkSession) super.getUserSession();
    }

    /**
     * The session is created before the loop because each startConfig call goes through
     * getUserSession; the configs are queued, not run here.
     */
    protected void init(final ServerLinkOptions options, final URI uri)
    {
        setUserSession(new ServerLinkSession(options, uri));

        // An empty name list starts no configs.
        for (final String configName : options.getServerLinkConfigNameList())
        {
            final InitAction initAction = getUserSession().startConfig(configName, SessionType.ServerLinkConfigInstance);
            getUserSession().addInitAction(initAction);
        }
    }
}
