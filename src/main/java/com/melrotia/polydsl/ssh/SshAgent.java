/*
 * Serves an SSH endpoint with Apache MINA SSHD, where each shell session launches a separate JVM
 * running a given main class. The constructor sets the server's port, host key, authenticators and
 * the process command for shells. run starts listening, and stop shuts the server down gracefully.
 */
package com.melrotia.polydsl.ssh;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.shell.DslAgent;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.security.PublicKey;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.sshd.SshServer;
import org.apache.sshd.server.PasswordAuthenticator;
import org.apache.sshd.server.PublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ProcessShellFactory;

public class SshAgent
    implements DslAgent {
  private static final Logger  logger  = Logger.getLogger(SshAgent.class);
  /**
   * Points at the running JVM's own launcher, so the child processes use the same Java
   * installation.
   */
  private static final String  javabin = System.getProperty("java.home") + "/bin/java";
  private static final String  classpath = System.getProperty("java.class.path");
  /**
   * ICrNl turns incoming carriage returns into newlines and ONlCr turns outgoing newlines into
   * CR-LF pairs, matching what a terminal client sends and expects.
   */
  private static final EnumSet<ProcessShellFactory.TtyOptions> ttyOptions = EnumSet.of(ProcessShellFactory.TtyOptions.ICrNl, ProcessShellFactory.TtyOptions.ONlCr);
  private final SshServer sshd;

  // Rejects every password and public key; use the constructor to supply real authenticators
  public static SshAgent newDefaultSshAgent(final String className, final int port, final String hostKeyProvider, final List<String> propertyFileList) {
    return new SshAgent(className, port, hostKeyProvider, propertyFileList, new PasswordAuthenticator() {
      @Override
      public boolean authenticate(final String username, final String password, final ServerSession session) {
        return false;
      }
    }, new PublickeyAuthenticator() {
      @Override
      public boolean authenticate(final String username, final PublicKey key, final ServerSession session) {
        return false;
      }
    });
  }

  public SshAgent(final String className,
                  final int port,
                  final String hostKeyProvider,
                  final List<String> propertyFileList,
                  final PasswordAuthenticator passwdAuthenticator,
                  final PublickeyAuthenticator pkAuthenticator) {

    // Both of these are required, while port and className are passed on unchecked.
    Utils.checkNotNull(hostKeyProvider, "Host key provider");
    Utils.checkNotNull(propertyFileList, "Properties file list");

    this.sshd = SshServer.setUpDefaultServer();
    this.sshd.setPort(port);
    // sshd signs with SHA1withDSA, which Java 17 refuses for DSA keys over 1024 bits
    this.sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKeyProvider, "DSA", 1024));

    // A null authenticator leaves that method as setUpDefaultServer configured it.
    if (passwdAuthenticator != null) {
      this.sshd.setPasswordAuthenticator(passwdAuthenticator);
    }

    if (pkAuthenticator != null) {
      this.sshd.setPublickeyAuthenticator(pkAuthenticator);
    }

    // Each ssh session runs className in a new JVM with the same classpath
    final List<String> command = Lists.newArrayList(javabin, "-cp", classpath, className);
    // e.g. files a.properties and b.properties yield java -cp <classpath> className --prop
    // a.properties --prop b.properties.
    for (final String prop : propertyFileList) {
      command.add("--prop");
      command.add(prop);
    }

    final String[] args = command.toArray(new String[command.size()]);

    // The factory runs this same argument array for every session.
    final ProcessShellFactory factory = new ProcessShellFactory(args, ttyOptions);
    this.sshd.setShellFactory(factory);
  }

  @Override
  public void run() {
    try {
      // start binds the port; an IOException here, such as a port already in use, is only logged,
      // so run returns normally.
      this.sshd.start();
    }
    catch (final IOException e) {
      logger.error("SshAgent.run()", e);
    }

    logger.info("Started sshd listening on port " + this.sshd.getPort());
  }

  @Override
  public void stop() {
    // false asks for a graceful stop rather than cutting open sessions off at once.
    this.stop(false);

    logger.info("Stopped sshd listening on port " + this.sshd.getPort());
  }

  public void stop(final boolean immediately) {
    try {
      this.sshd.stop(immediately);
    }
    catch (final InterruptedException e) {
      // An interrupt while waiting for the server to stop is logged and not rethrown.
      logger.error(e);
    }
  }
}
