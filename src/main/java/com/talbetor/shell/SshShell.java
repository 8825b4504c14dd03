/*
 * Runs the DSL command line behind an SSH server and checks each login against the stored users.
 * main parses the command-line options and loads server state from the database before it builds
 * the shell, then starts the shell and blocks until it terminates. getShellMBean builds the same
 * shell, registers it on the bridge's MBean server and returns an MXBean proxy to it.
 */
package com.talbetor.shell;

import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.CommandLine;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.ssh.SshAgent;
import com.melrotia.polydsl.util.args.CommandLineOptionsWithProperties;

import java.io.IOException;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.sshd.server.PasswordAuthenticator;
import org.apache.sshd.server.session.ServerSession;

public class SshShell extends DslShell {

    public static void main(final String[] argv)
            throws IOException, InterruptedException, StatementException {
        CommandLineOptionsWithProperties options =
                new CommandLineOptionsWithProperties(SshShell.class, argv);
        options.processArgs(true, true);
        // The logins are checked against the users
        TalbeTorServer.getSingleton().initFromDbms();
        // The property file list from the parsed options is handed to the SSH agent together with
        // the configured port and host key provider.
        DslShell shell = newDefaultShell(options);
        shell.start();
        shell.waitForTermination();
    }

    private static DslShell newDefaultShell(CommandLineOptionsWithProperties options) {
        SshShell shell = new SshShell();
        return shell.init(DslConfig.getSshdPort(),
                DslConfig.getSshdHostKeyProvider(),
                options.getPropFileList());
    }

    private SshShell() {
        super();
    }

    private SshShell init(int port, String hostKeyProvider, List<String> propertyFileList) {
        this.addAgent(
                new SshAgent(CommandLine.class.getName(),
                        port,
                        hostKeyProvider,
                        propertyFileList,
                        new PasswordAuthenticator() {
                            @Override
                            public boolean authenticate(final String username, final String password, final ServerSession session) {
                                // The login name is a user's ssh name, as CommandLine finds the user
                                final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
                                // The first user whose ssh name equals the login decides the
                                // result, and the password is then checked against that user's own
                                // name; for example, login "ops" for a user named "admin" checks
                                // the password given for "admin". A login that matches no user is
                                // refused.
                                for (final User user : userAdmin.getAllUsers()) {
                                    if (username.equals(user.getSsh()))
                                        return userAdmin.isValidUserName(user.getName(), password);
                                }
                                return false;
                            }
                        },
                        null));
        return this;
    }

    public static DslShellMXBean getShellMBean(CommandLineOptionsWithProperties options)
            throws Exception {
        ServerBridgeConnection bridge = ServerBridgeConnection.getSingleton();
        MBeanServer mBeanServer = bridge.getPlatform();
        DslShell shell = newDefaultShell(options);
        ObjectName shellName;
        String jmxObjectName;

        // Each call builds and registers a new shell, and registration comes before the proxy so
        // that calls made through the proxy reach the shell by this name.
        jmxObjectName = shell.getJmxServiceName("com.talbetor");
        shell.registerMBean(mBeanServer, jmxObjectName);
        shellName = new ObjectName(jmxObjectName);
        return JMX.newMXBeanProxy(mBeanServer,
                        shellName,
                        DslShellMXBean.class,
                        true);
    }
}
