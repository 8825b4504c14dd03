/*
 * Runs a chat-driven shell over XMPP, with one agent per configured server account, and every
 * agent hands incoming chat messages to the same static response handler. The handler resolves the
 * sender's user by JID and buffers brace-delimited input per JID until a closing brace arrives. It
 * then switches that JID's grammar, reports its current shell, or evaluates the text in the user's
 * session and replies with the captured output. The single instance is configured by
 * getDefaultShell, called from main or getShellMBean, while wall and sendLogEntry push messages
 * out through every agent's connection.
 */
package com.talbetor.shell;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.mbeanshell.MBeanShellGrammar;
import com.talbetor.shellobjects.MBeanContextManager;
import com.talbetor.shellobjects.MBeanContextManagerSource;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslAgent;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.util.args.CommandLineOptionsWithProperties;
import com.melrotia.polydsl.xmpp.UnknownUserException;
import com.melrotia.polydsl.xmpp.XmppAgent;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.polydsl.xmpp.XmppResponse;
import com.melrotia.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

public class XmppShell extends DslShell {
    private final static Logger                       logger      = Logger.getLogger(XmppShell.class);
    /**
     * Created eagerly with an empty constructor, so agents exist only after init runs.
     */
    private static final XmppShell                    singleton   = new XmppShell();
    /**
     * Holds each JID's pending input fragments in arrival order, since LinkedListMultimap keeps
     * insertion order; the synchronized wrapper serializes each single call on the map.
     */
    private static final ListMultimap<String, String> jidInputMap = Multimaps
            .synchronizedListMultimap(LinkedListMultimap.<String, String>create());

    /**
     * Parses the options, loads users, then configures and starts the shell, and blocks until it
     * terminates.
     */
    public static void main(String[] argv) throws InterruptedException, StatementException {
        final CommandLineOptionsWithProperties options = new CommandLineOptionsWithProperties(XmppShell.class, argv);
        options.processArgs(true, true);
        // Standing alone, the users chatting in are loaded here (the server does it at start).
        TalbeTorServer.getSingleton().initFromDbms();
        final DslShell shell = getDefaultShell();
        shell.start();
        shell.waitForTermination();
    }

    public static XmppShell getSingleton() {
        return singleton;
    }

    private static DslShell getDefaultShell() {
        // The four lists are read from configuration on every call, and init runs each time, so
        // every call adds one more agent per configured host.
        getSingleton().init(DslConfig.getXmppHosts(), DslConfig.getXmppUsernames(), DslConfig.getXmppPasswords(), DslConfig.getXmppResources());
        return getSingleton();
    }

    private XmppShell() {
    }

    private void init(final List<String> hosts, final List<String> userNames, final List<String> passwords, final List<String> resources) {
        // The lists are parallel and indexed by host, so each list needs at least hosts.size()
        // entries or get throws IndexOutOfBoundsException.
        for (int i = 0; i < hosts.size(); i++) {
            logger.info(String.format("Adding XMPP server %s@%s", userNames.get(i), hosts.get(i)));
            addAgent(new XmppAgent(hosts.get(i), userNames.get(i), passwords.get(i), resources.get(i), xmppResponse));
        }
    }

    public void wall(final String text) {
        // Appends the current time, so "restart" goes out as "restart -- " followed by
        // Date.toString().
        final String msg = String.format("%s -- %s", text, new Date());

        for (DslAgent agent : getAgentList()) {
            // The cast holds because init adds only XmppAgent instances; any other agent type
            // would throw ClassCastException here.
            final XmppAgent xmppAgent = (XmppAgent) agent;
            final XmppConnection xmppConnection = xmppAgent.getXmppConnection();
            xmppConnection.wall(xmppConnection.getAllJids(), msg);
        }
    }

    public List<XmppAgent> getXmppAgents() {
        // Copies into a new ArrayList, so callers get a snapshot rather than a lazy view over the
        // agent list.
        return Lists.newArrayList(Iterables.transform(getAgentList(), new Function<DslAgent, XmppAgent>() {
            @Override
            public XmppAgent apply(final DslAgent agent) {
                return (XmppAgent) agent;
            }
        }));
    }

    public void sendLogEntry(final User user, final String msg) {
        for (DslAgent agent : getAgentList()) {
            final XmppAgent xmppAgent = (XmppAgent) agent;
            final XmppConnection xmppConnection = xmppAgent.getXmppConnection();

            // This is tricky because the jid can be just a username. Try to
            // batch the job a bit so that we only look up the formal JID once
            if (!user.isJidLookedUp())
                user.setFormalJid(xmppConnection.getJidForUser(user.getJid()));
            // When no formal JID could be found, this agent is skipped and the next one is tried.
            if (user.getFormalJid() == null)
                continue;

            xmppConnection.sendDirectMessage(user.getFormalJid(), msg);
        }
    }

    /**
     * Turns a StatementException from the lookup into UnknownUserException, which respondToChat
     * answers with "Unknown user".
     */
    private static User getUserByJid(final String jid) throws UnknownUserException {
        try {
            UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
            return userAdmin.getUserByJid(jid);
        } catch (StatementException e) {
            throw new UnknownUserException("Unknown JID " + jid);
        }
    }

    /**
     * The static handler is built during class initialization, before any call to init, so the
     * agents always receive a non-null handler.
     */
    private final static XmppResponse xmppResponse = new XmppResponse() {
        // Default grammar for every JID without an entry in jidGrammarNames.
        private String grammarName = "TalbeTor";
        // Grammar chosen by each JID; JIDs that have not switched use grammarName.
        private final Map<String, String> jidGrammarNames = new ConcurrentHashMap<String, String>();
        private MBeanContextManagerSource managerSource = new MBeanContextManagerSource() {
            // One MBeanContextManager shared by all JIDs that use the MBeanShell grammar.
            private MBeanContextManager mbeanContextManager = new MBeanContextManager();

            @Override
            public MBeanContextManager getMBeanContextManager() {
                return mbeanContextManager;
            }
        };

        private String getGrammarName(final String jid) {
            final String name = jidGrammarNames.get(jid);
            // A JID that sent an MBeanShell switch command maps to "MBeanShell"; any other JID
            // falls back to grammarName.
            return name == null ? grammarName : name;
        }

        private MBeanContextManagerSource getManagerSource() {
            return managerSource;
        }

        private boolean isMBeanShellGrammar(final String jid) {
            return getGrammarName(jid).equals("MBeanShell");
        }

        private void sendMessage(Chat chat, String msg) {
            // Nothing is sent for null or empty text, for example when an evaluation printed no
            // output.
            if (Strings.isNullOrEmpty(msg))
                return;
            try {
                logger.info(String.format("Sending message [%s]", Utils.stripNL(msg)));
                chat.sendMessage(msg);
            } catch (XMPPException e) {
                // Send failures are only logged, so one failed reply does not end message
                // handling.
                logger.error(e);
            }
        }

        @Override
        public void respondToChat(final XmppConnection conn, final Chat chat, final String text) {
            String response;

            final String jid = chat.getParticipant();

            logger.info(String.format("Received msg from %s: [%s]", jid, Utils.stripNL(text)));

            try {
                final User user = getUserByJid(jid);
                final DsjiSessionContext sessionContext = user.getSessionContext();

                // Must be read before the append below, because afterwards the buffer is never
                // empty.
                final boolean isInMidStmt = isInMidStatement(jid);

                appendInputForJid(jid, text);
                final String trimmed = text.trim();
                // Input inside braces is buffered until the closing brace arrives
                if (trimmed.endsWith("}") || (!isInMidStmt && !trimmed.startsWith("{"))) {
                    // Trace: "{" starts a buffer and gets the reply ">", then "x=1" is buffered
                    // because a statement is open, then "}" flushes "{\nx=1\n}" for evaluation. A
                    // line that is not inside a statement and does not start with "{" is handled
                    // at once.
                    final String input = getInputForJid(jid);
                    // The buffer is cleared before dispatch, so the next message starts a fresh
                    // statement.
                    removeInputFromJid(jid);

                    // Group commands
                    if (Utils.isEqualToOne(input, DsjiGrammar.COMMANDS)) {
                        // The grammar choice is kept per JID, so switching grammar here changes
                        // it only for the sender.
                        jidGrammarNames.put(jid, "TalbeTor");
                        response = DslGrammar.getSwitchedMsg("TalbeTor");

                    }
                    else if (Utils.isEqualToOne(input, MBeanShellGrammar.COMMANDS)) {
                        jidGrammarNames.put(jid, "MBeanShell");
                        response = DslGrammar.getSwitchedMsg("MBean shell");
                    }
                    else if (Utils.isEqualToOne(input, DslGrammar.SHELL_COMMANDS)) {
                        // Reports the shell of the sender's own grammar, not the default one.
                        response = sessionContext.getGrammar(getGrammarName(jid)).getCurrentShellMsg();

                    }
                    // Any other command
                    else {

                        final boolean isMBeanShell = isMBeanShellGrammar(jid);

                        final DslGrammar grammar = sessionContext.getGrammar(getGrammarName(jid));
                        if (isMBeanShell) {
                            final MBeanShellGrammar mbeanShellGrammar = (MBeanShellGrammar) grammar;
                            // Installs the shared manager source before each evaluation, so every
                            // MBeanShell session sees the same MBean context.
                            mbeanShellGrammar.setMBeanContextManagerSource(getManagerSource());
                        }

                        final DsjiEvaluationContext evalContext = sessionContext.getEvaluationContext();
                        grammar.evaluateSingleLine(evalContext, input, true, !isMBeanShell, !isMBeanShell);
                        // The reply is whatever the evaluation wrote to the session's IO.
                        response = evalContext.getSessionIO().toString();
                    }

                }
                else {
                    // Prompt returned while a brace block is still open.
                    response = ">";
                }
            } catch (UnknownUserException e) {
                logger.error(e);
                // The lookup fails before the append, so nothing is buffered for an unknown JID.
                response = "Unknown user: " + jid;
            }

            sendMessage(chat, response);
        }
    };

    /**
     * Configures the shell through getDefaultShell and registers it on the bridge's platform MBean
     * server under its "com.talbetor" service name. It returns a typed proxy to that registration.
     */
    public static DslShellMXBean getShellMBean() throws Exception {
        final MBeanServer platform = ServerBridgeConnection.getSingleton().getPlatform();
        final DslShell shell = getDefaultShell();
        shell.registerMBean(platform, shell.getJmxServiceName("com.talbetor"));
        ObjectName objectName = new ObjectName(shell.getJmxServiceName("com.talbetor"));
        // The true flag makes the proxy also implement NotificationEmitter.
        return JMX.newMXBeanProxy(platform, objectName, DslShellMXBean.class, true);
    }

    private static ListMultimap<String, String> getJidInputMap() {
        return jidInputMap;
    }

    @Hidden
    public static void appendInputForJid(final String jid, final String input) {
        getJidInputMap().put(jid, input);
    }

    @Hidden
    public static void removeInputFromJid(final String jid) {
        getJidInputMap().removeAll(jid);
    }

    @Hidden
    public static String getInputForJid(final String jid) {
        final List<String> strList = getJidInputMap().get(jid);
        // Fragments are joined with newlines and trimmed; a JID with no entries yields an empty
        // list and therefore "".
        return Joiner.on("\n").join(strList).trim();
    }

    @Hidden
    public static boolean isInMidStatement(final String jid) {
        // True when the buffer holds any non-whitespace text, meaning a brace block is still open.
        return getInputForJid(jid).trim().length() > 0;
    }
}
