/*
 * Runs a DSL shell driven by email: an IMAP agent hands each new message to a callback, which
 * finds the user by the reply-to address and evaluates the message in that user's session. The
 * callback then emails the session's input and results back to the sender. Parsing tries the
 * subject, then the body, then the trimmed body, then the body without an appended EOF, and stops
 * at the first attempt that succeeds. getShellMBean builds a shell from the configured IMAP host
 * and credentials, registers it on the bridge's MBean server and returns an MXBean proxy to it.
 */
package com.talbetor.shell;

import com.google.common.base.Strings;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.imap.ImapAgent;
import com.melrotia.polydsl.imap.ImapMesssageEvent;
import com.melrotia.polydsl.imap.MessageWrapper;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.io.UnsupportedEncodingException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class ImapShell extends DslShell {

    private final static Logger logger = Logger.getLogger(ImapShell.class);
    private final static String newline = System.getProperty("line.separator");

    private ImapAgent agent = null;

    private static DslShell newDefaultShell() {
        ImapShell shell = new ImapShell();
        return shell.init(DslConfig.getImapHost(), DslConfig.getImapUsername(), DslConfig.getImapPassword());
    }

    private ImapShell() {
        super();
    }

    private ImapShell init(String host, String username, String password) {

        // Every path through the callback ends in the finally block, so each message is marked for
        // deletion whether it succeeded, failed to parse or came from an unknown sender.
        ImapMesssageEvent event =
                new ImapMesssageEvent() {
                    @Override
                    public void onNewMessage(MessageWrapper msg) {
                        try {
                            UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();

                            User user;
                            try {
                                user = userAdmin.getUserByEmail(msg.getReplyTo());
                            } catch (StatementException e) {
                                // Rethrowing as MessagingException sends an unknown sender to the
                                // error log below, and no reply is sent.
                                throw new MessagingException("Unknown sender of email:\n " + msg);
                            }
                            SessionIO sessionIO = user.getSessionContext().getEvaluationContext().getSessionIO();

                            // The short-circuit OR stops at the first attempt whose session
                            // reports success; for example, a subject that parses means the body
                            // is never evaluated.
                            boolean attemptedOK =
                                    attemptParse(user, "subject", msg.getSubject(), true) ||
                                    attemptParse(user, "body", msg.getBody(), true) ||
                                    attemptParse(user, "trimmed body", msg.trimSpace(Strings.nullToEmpty(msg.getBody())), true) ||
                                    attemptParse(user, "partial body", msg.getBody(), false);

                            if (attemptedOK)
                                sendMsg(user, sessionIO, msg);
                            else {
                                // A reply goes out even when every attempt failed, so the sender
                                // still sees the session output; the exception that follows is
                                // only logged at info level.
                                sendMsg(user, sessionIO, msg);
                                throw new StatementException("Could not parse email:\n%s", msg);
                            }

                        } catch (MessagingException e) {
                            logger.error(e);
                            e.printStackTrace();
                        } catch (StatementException e) {
                            logger.info(e);
                        } finally {
                            msg.setMarkedForDeletion();
                        }
                    }
                };

        this.agent = new ImapAgent(host, username, password, event);
        this.addAgent(this.getAgent());
        return this;
    }

    private ImapAgent getAgent() {
        return this.agent;
    }

    private boolean attemptParse(User user, String desc, String input, boolean appendEOF) throws MessagingException {

        logger.info("Attempting to parse " + desc + ": " + input);

        DsjiSessionContext sessionContext = user.getSessionContext();
        DsjiEvaluationContext evalContext = sessionContext.getEvaluationContext();
        DslGrammar grammar = sessionContext.getDsjiGrammar();

        // This call gives back no result, so success is read afterwards from the session IO that
        // the evaluation context holds.
        grammar.evaluateSingleLine(evalContext, input, true, true, appendEOF);

        return evalContext.getSessionIO().hadSuccess();
    }

    private void sendMsg(User user, SessionIO sessionIO, MessageWrapper msg)
            throws MessagingException {

        logger.info("Sending email response to " + msg.getReplyTo());
        String input = sessionIO.getInput();
        // Splits on CRLF or on any single line terminator, including the Unicode line and
        // paragraph separators, so "a\r\nb" becomes two quoted lines, ">a" and ">b".
        String[] split = input.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
        PrintString ps = new PrintString();

        for (String str : split)
            ps.print(">" + str + newline);

        String indentedInput = ps.toString();

        String emailBody = "";
        emailBody = emailBody + "In response to:\n\n";
        emailBody = emailBody + indentedInput;
        emailBody = emailBody + "\nResults:\n\n";
        emailBody = emailBody + sessionIO.toString();

        // reply(false) addresses the answer only to the sender of the original message, not to all
        // of its recipients.
        Message newEmail = msg.getMessage().reply(false);

        try {
            // The sender address and name come from configuration, and an encoding failure on the
            // name is rethrown as MessagingException so callers handle only one exception type.
            newEmail.setFrom(new InternetAddress(DslConfig.getImapFromEmail(), DslConfig.getImapFromName()));
        } catch (UnsupportedEncodingException e) {
            throw new MessagingException("Encoding problem - " + e.getMessage());
        }

        newEmail.setText(emailBody);
        Transport.send(newEmail);

        logger.info("Sent email response to " + msg.getReplyTo());
        logger.info("Sleeping 5 secs...");
        // Each reply holds up the message callback for five seconds after it is sent.
        Utils.secondsOfSleep(5);
    }

    public static DslShellMXBean getShellMBean()
            throws Exception {
        ServerBridgeConnection bridge = ServerBridgeConnection.getSingleton();
        MBeanServer mBeanServer = bridge.getPlatform();
        DslShell shell = newDefaultShell();
        ObjectName shellName;
        String jmxObjectName;

        // The shell is registered under this name before the proxy is built, because calls made
        // through the proxy reach the shell by the same ObjectName.
        jmxObjectName = shell.getJmxServiceName("com.talbetor");
        shell.registerMBean(mBeanServer, jmxObjectName);
        shellName = new ObjectName(jmxObjectName);
        // Passing true makes the proxy also implement NotificationEmitter.
        return JMX.newMXBeanProxy(mBeanServer,
                        shellName,
                        DslShellMXBean.class,
                        true);
    }
}
