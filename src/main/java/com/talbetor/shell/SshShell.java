package com.talbetor.shell;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.CommandLine;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.ssh.SshAgent;
import com.melrotia.polydsl.util.args.CommandLineOptionsWithProperties;

import java.io.IOException;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class SshShell extends DslShell {

    public static void main(final String[] argv)
            throws IOException, InterruptedException {
        CommandLineOptionsWithProperties options =
                new CommandLineOptionsWithProperties(SshShell.class, argv);
        options.processArgs(true, true);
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
                SshAgent.newDefaultSshAgent(CommandLine.class.getName(),
                        port,
                        hostKeyProvider,
                        propertyFileList));
        return this;
    }

    public static DslShellMXBean getShellMBean(CommandLineOptionsWithProperties options)
            throws Exception {
        ServerBridgeConnection bridGe = ServerBridgeConnection.getSingleton();
        MBeanServer mBeanServer = bridGe.getPlatform();
        DslShell shell = newDefaultShell(options);
        ObjectName shellName;
        String jmxObjectName;

        jmxObjectName = shell.getJmxServiceName("com.talbetor");
        shell.registerMBean(mBeanServer, jmxObjectName);
        shellName = new ObjectName(jmxObjectName);
        DslShellMXBean shellProxy =
                JMX.newMXBeanProxy(mBeanServer,
                        shellName,
                        DslShellMXBean.class,
                        true);

        return shellProxy;
    }
}
