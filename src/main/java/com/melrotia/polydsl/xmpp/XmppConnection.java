/*
 * Wraps one Smack XMPPConnection per distinct host, user, password and resource, handed out from a
 * static cache by newConnection. Callers call connect first, which opens the socket, logs in and
 * sets the roster subscription mode. They then attach roster logging and the command interpreter,
 * which passes each non-blank incoming chat body to an XmppResponse. Outgoing sends go through
 * lookupChat, which keeps one chat thread per jid. Presence-aware sends reach only available,
 * not-away contacts, while direct sends and wall skip that check. Jids ending in /PasswordChange
 * or lacking '@' are left out of roster lookups and notifications.
 */
package com.melrotia.polydsl.xmpp;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.XHTMLManager;

public final class XmppConnection {

    private final static Logger logger = Logger.getLogger(XmppConnection.class);

    /**
     * Shared by all instances. It maps a key made from host, user, password and resource to the
     * single XmppConnection created for those values, so callers with equal settings share one
     * client.
     */
    private final static Map<String, XmppConnection> connectionMap = Maps.newConcurrentMap();
    /**
     * Per-connection cache from a jid to the thread ID of the chat last used to reach it.
     * lookupChat reads and updates it while holding a lock on this map.
     */
    private final ConcurrentMap<String, String> threadIdMap = Maps.newConcurrentMap();
    private final String resource;
    private final String hostName;
    private final String userName;
    private final String password;
    /**
     * Built in the constructor for the host only; nothing goes over the network until connect.
     */
    private final XMPPConnection xmppConnection;

    static {
        // Add a listener that logs when new XMPP connections are made
        ConnectionCreationListener ccl = getConnectionCreationListener();
        // Runs once when the class loads and is registered globally with Smack, so every
        // Connection created afterwards in the JVM gets logged, not only ones made here.
        Connection.addConnectionCreationListener(ccl);
    }



    /**
     * Retrieve an object for an already-opened connection or a new object for
     * an unopened connection
     */
    public static XmppConnection newConnection(final String host,
                                               final String userName,
                                               final String password,
                                               final String resource) {
        // Example: host "h", user "u", password "p" and resource "r" give the key "h|u|p|r". A
        // later call with the same four values returns the cached object, whether or not it is
        // connected.
        final String key = String.format("%s|%s|%s|%s", host, userName, password, resource);
        // Locking the map turns get-then-put into one step, so two threads asking for the same key
        // cannot create two objects.
        synchronized(getConnectionMap()) {
            XmppConnection conn = getConnectionMap().get(key);
            if (conn != null)
                return conn;

            conn = new XmppConnection(host, userName, password, resource);
            getConnectionMap().put(key, conn);
            return conn;
        }
    }

    /**
     * Being public, calling this directly bypasses the cache and gives an independent object.
     */
    public XmppConnection(final String hostName,
                          final String userName,
                          final String password,
                          final String resource) {
        logger.info(String.format("Creating XmppConection for %s@%s", userName, hostName));
        this.hostName = hostName;
        this.userName = userName;
        this.password = password;
        this.resource = resource;

        // Create a connection to the host
        this.xmppConnection = new XMPPConnection(this.getHostName());
    }

    private static Map<String, XmppConnection> getConnectionMap() {
        return connectionMap;
    }

    private String getResource() {
        return this.resource;
    }

    public String getHostName() {
        return this.hostName;
    }

    public String getUserName() {
        return this.userName;
    }

    private String getPassword() {
        return this.password;
    }

    private XMPPConnection getXmppConnection() {
        return this.xmppConnection;
    }

    /**
     * Returns the live map rather than a copy, so outside changes affect which chats lookupChat
     * reuses.
     */
    public ConcurrentMap<String, String> getThreadIdMap() {
        return threadIdMap;
    }

    /**
     * Order matters: the socket is opened before login, and the subscription mode and debug
     * listener are set only after login returns. Any failure throws XMPPException and skips the
     * later steps. Returns this so callers can chain addRosterChangeCallbacks and
     * addCommandInterpreter.
     */
    public XmppConnection connect(final Roster.SubscriptionMode mode)
        throws XMPPException {

        // Login to the user account
        logger.info(String.format("Connecting %s to XMPP server %s", this.getUserName(), this.getHostName()));
        this.getXmppConnection().connect();
        this.getXmppConnection().login(this.getUserName(), this.getPassword(), this.getResource());
        this.getXmppConnection().getRoster().setSubscriptionMode(mode);
        this.getXmppConnection().addConnectionListener(this.getDebugConnectionListener());
        return this;
    }

    /**
     * Closes the Smack connection. The object stays in the static cache and keeps its threadIdMap.
     */
    public XmppConnection disconnect() {
        this.getXmppConnection().disconnect();
        return this;
    }

    public XmppConnection deleteAccount()
        throws XMPPException {

        this.getXmppConnection().getAccountManager().deleteAccount();
        return this;
    }

    public XmppConnection sendPacket(final Presence p) {
        this.getXmppConnection().sendPacket(p);
        return this;
    }

    public boolean isConnected() {
        return this.getXmppConnection().isConnected();
    }

    public Collection<RosterEntry> getEntries() {
        return this.getXmppConnection().getRoster().getEntries();
    }

    public XmppConnection changePassword(final String newPassword)
        throws XMPPException {

        this.getXmppConnection().getAccountManager().changePassword(newPassword);
        return this;
    }


    /**
     * Logs close, error and reconnect events for this host; connect attaches it.
     */
    private ConnectionListener getDebugConnectionListener() {
        return new ConnectionListener() {

            @Override
            public void connectionClosed() {
                logger.info("Connection to XMPP server " + getHostName() + " closed.");
            }

            @Override
            public void connectionClosedOnError(final Exception e) {
                logger.info("Connection to XMPP server  " + getHostName() + " closed on error: " + e.getMessage());
            }

            @Override
            public void reconnectingIn(final int secs) {
                logger.info("Reconnecting to XMPP server " + getHostName() + " in " + secs + " secs.");
            }

            @Override
            public void reconnectionSuccessful() {
                logger.info("Reconnection to XMPP server " + getHostName() + " successful.");
            }

            @Override
            public void reconnectionFailed(final Exception e) {
                logger.info("Reconnection to XMPP server " + getHostName() + " failed: " + e.getMessage());
            }
        };
    }

    /**
     * Used only by the static initializer; logs the host of each newly created connection.
     */
    private static ConnectionCreationListener getConnectionCreationListener() {
        return new ConnectionCreationListener() {
            @Override
            public void connectionCreated(final Connection connection) {
                logger.info("Connection to XMPP server " + connection.getHost() + " opened.");
            }
        };
    }


    /**
     * Every chat the chat manager creates gets its own message listener bound to response. That
     * covers chats opened here by lookupChat and chats started by a remote user, so replies in
     * either kind reach the interpreter. The createdLocally flag is ignored.
     */
    public XmppConnection addCommandInterpreter(final XmppResponse response) {

        this.getXmppConnection().getChatManager().addChatListener(new ChatManagerListener() {

            @Override
            public void chatCreated(final Chat chat, final boolean createdLocally) {
                chat.addMessageListener(getNewMessageListener(response));
            }
        });
        return this;
    }


    @SuppressWarnings("UnusedDeclaration")
    private PacketListener getPacketListener() {
        return new PacketListener() {
            @Override
            public void processPacket(final Packet packet) {
                final Message message = (Message)packet;
                @SuppressWarnings("unchecked")
                final Iterator<String> it = XHTMLManager.getBodies(message);
                if (it != null)
                    while (it.hasNext()) {
                        final String body = it.next();
                        logger.warn(body);
                    }
            }
        };
    }

    @SuppressWarnings("UnusedDeclaration")
    private PacketFilter getPacketFilter() {
        return new PacketFilter() {
            @Override
            public boolean accept(final Packet packet) {
                return true;
            }
        };
    }

    /**
     * Only chat-type messages with a non-blank body are forwarded. Other types are logged and
     * dropped, and error messages log their error code and condition.
     */
    private MessageListener getNewMessageListener(final XmppResponse response) {
        return new MessageListener() {
            @Override
            public void processMessage(final Chat chat, final Message msg) {

                switch(msg.getType()) {
                    case chat: {
                        // A message with no body elements returns here, before getBody is read.
                        if (msg.getBodies().size() == 0)
                            return;

                        final String text = msg.getBody();

                        // Whitespace-only text counts as empty. For example, "  " is neither null
                        // nor empty but trims to length 0, so it is logged instead of being passed
                        // to response.
                        if (!Strings.isNullOrEmpty(text) && text.trim().length() != 0)
                            response.respondToChat(XmppConnection.this, chat, text);
                        else
                            logger.info("Got null or empty message from " + chat.getParticipant());

                        break;
                    }
                    case normal:
                        for(Message.Body body: msg.getBodies()) {
                            logger.info("Normal:" + body.getMessage());
                        }
                        break;
                    case groupchat:
                        for(Message.Body body: msg.getBodies()) {
                            logger.info("Group Chat:" + body.getMessage());
                        }
                        break;
                    case headline:
                        for(Message.Body body: msg.getBodies()) {
                            logger.info("Headline:" + body.getMessage());
                        }
                        break;
                    case error:
                        final XMPPError error = msg.getError();
                        logger.error("Chat error: " + error.getCode() + " - " + error.getCondition());
                        break;
                }
            }
        };
    }

    /**
     * Checks the presence against the rules of the private overload, using the presence's own
     * sender as the jid.
     */
    public boolean shouldNotify(final Presence presence) {
        return shouldNotify(presence, presence.getFrom());
    }

    /**
     * A jid is valid when it contains '@' and does not end with the /PasswordChange resource. For
     * example, "bob@host/PasswordChange" and "host" both fail.
     */
    private boolean isValidJid(final String jid) {
        return !XmppUtils.isPasswordJid(jid) && jid.contains("@");
    }

    /**
     * True only when the presence is non-null, the jid is valid, and the presence reports
     * available and not away. An available presence for which isAway is true gives false.
     */
    private boolean shouldNotify(final Presence presence, final String jid) {
        final boolean shouldNotify;

        if (presence == null || !isValidJid(jid))
            shouldNotify = false;
        else {
            final boolean avail = presence.isAvailable();
            final boolean away = presence.isAway();
            shouldNotify = (avail && !away);
        }

        return shouldNotify;
    }

    /**
     * Roster additions, updates and deletions are only logged; presence changes do nothing here.
     */
    public XmppConnection addRosterChangeCallbacks() {
        this.getXmppConnection().getRoster().addRosterListener(new RosterListener() {

            @Override
            public void entriesAdded(final Collection<String> strings) {
                logger.info("Entries added: " + strings);
            }

            @Override
            public void entriesUpdated(final Collection<String> strings) {
                logger.info("Entries updated: " + strings);
            }

            @Override
            public void entriesDeleted(final Collection<String> strings) {
                logger.info("Entries deleted: " + strings);
            }

            @Override
            public void presenceChanged(final Presence presence) {
            }
        });
        return this;
    }

    /**
     * Maps every roster entry to its user jid and keeps those passing isValidJid. It copies them
     * into a new list, so later roster changes do not alter the result.
     */
    public List<String> getAllJids() {
        final Iterable<String> allJids = Iterables.transform(this.getXmppConnection()
                                                                     .getRoster()
                                                                     .getEntries(),
                                                             new Function<RosterEntry, String>() {
                                                                 @Override
                                                                 public String apply(final RosterEntry entry) {
                                                                     return entry.getUser();
                                                                 }
                                                             });
        return Lists.newArrayList(Iterables.filter(allJids,
                                                   new Predicate<String>() {
                                                       @Override
                                                       public boolean apply(final String jid) {
                                                           return isValidJid(jid);
                                                       }
                                                   }));
    }

    /**
     * Sends through sendDirectMessage, so offline or away contacts are messaged too. An
     * XMPPException for one jid is logged without stopping the rest.
     */
    public XmppConnection wall(final Collection<String> jids,
                               final String msg) {
        for(String jid : jids)
            sendDirectMessage(jid, msg);
        return this;
    }

    /**
     * Case-insensitive prefix match over getAllJids that returns the first hit in iteration order,
     * or null when none match. For example, "AL" matches "alice@host", and an empty prefix returns
     * the first valid jid if there is one.
     */
    public String getJidForUser(final String jidPrefix) {
        final String lcJidPrefix = jidPrefix.toLowerCase();
        final Collection<String> jidList = this.getAllJids();
        for(final String jid : jidList)
            if (jid.toLowerCase().startsWith(lcJidPrefix))
                return jid;
        return null;
    }

    /**
     * Sends whatever the contact's presence. Null or empty text is dropped silently, and send
     * errors are only logged.
     */
    public void sendDirectMessage(final String jid,
                                  final String msg) {
        if (Strings.isNullOrEmpty(msg))
            return;

        try {
            final Chat chat = lookupChat(jid);
            chat.sendMessage(msg);
        }
        catch(XMPPException e) {
            logger.error("Sending msg to " + jid, e);
        }
    }

    /**
     * Like sendDirectMessage, but only sends when shouldNotify accepts the roster presence of jid.
     * An away or offline contact gets nothing and no error is raised.
     */
    public void sendMessage(final String jid,
                            final String msg) {
        if (Strings.isNullOrEmpty(msg))
            return;

        final Presence presence = getPresence(jid);

        if (shouldNotify(presence, jid)) {
            final Chat chat = lookupChat(jid);
            try {
                chat.sendMessage(msg);
            }
            catch(XMPPException e) {
                logger.error("Sending msg to " + jid, e);
            }
        }
    }


    /**
     * Presence-gated like the String overload, but it sends a prepared Message, has no empty
     * check, and lets XMPPException reach the caller.
     */
    public void sendMessage(final String jid,
                            final Message msg)
        throws XMPPException {

        final Presence presence = getPresence(jid);
        if (shouldNotify(presence, jid)) {
            logger.info("Sending msg to " + jid + " : " + msg);
            final Chat chat = lookupChat(jid);
            chat.sendMessage(msg);
        }
    }

    /**
     * Calls sendMessage for entry's jid once per presence that applyActionToJid visits for user,
     * ignoring the presence itself. Each call still applies the shouldNotify check to entry's jid.
     */
    public void sendMessage(final String user,
                            final RosterEntry entry,
                            final String msg) {
        applyActionToJid(user,
                         new XmppAction() {
                             @Override
                             public void execute(final Presence p) {
                                 sendMessage(entry.getUser(), msg);
                             }
                         });
    }


    /**
     * Holding the map's lock makes check, reuse and create one step. A cached thread is reused
     * only while the chat manager still returns a chat for it. Otherwise the stale mapping is
     * removed, and a new chat with a null listener is created and recorded. Its incoming messages
     * are then handled by any chat listener added in addCommandInterpreter.
     */
    private Chat lookupChat(final String jid) {
        synchronized(this.getThreadIdMap()){
            if (this.getThreadIdMap().containsKey(jid)) {
                final String threadId = this.getThreadIdMap().get(jid);
                final Chat chat = this.getXmppConnection().getChatManager().getThreadChat(threadId);
                if (chat != null)
                    return chat;
                else
                    this.getThreadIdMap().remove(jid);
            }

            final Chat chat = this.getXmppConnection().getChatManager().createChat(jid, null);
            this.getThreadIdMap().put(jid, chat.getThreadID());
            return chat;
        }
    }


    private Presence getPresence(final String jid) {
        return this.getXmppConnection().getRoster().getPresence(jid);
    }

    /**
     * Strips the resource, so "bob@host/phone" becomes "bob@host". It then runs action for each
     * roster presence of that bare jid, except those whose sender ends in /PasswordChange, and
     * returns how many presences the action ran on.
     */
    private int applyActionToJid(final String jid,
                                 final XmppAction action) {
        final String jidWithoutResource = XmppUtils.getJidWithoutResource(jid);
        final Roster roster = this.getXmppConnection().getRoster();
        final Iterator<Presence> presences = roster.getPresences(jidWithoutResource);
        int cnt = 0;
        while(presences.hasNext()) {
            final Presence presence = presences.next();

            if (XmppUtils.isPasswordJid(presence.getFrom()))
                continue;

            cnt++;

            action.execute(presence);
        }

        return cnt;
    }

    public XmppConnection createRosterEntry(final String jid,
                                            final String name,
                                            final String[] groups)
        throws XMPPException {
        this.getXmppConnection().getRoster().createEntry(jid, name, groups);
        return this;
    }

    /**
     * Both a missing entry and a server error surface as StatementException; the missing case uses
     * the "Jid %s not present." message.
     */
    public XmppConnection removerRosterEntry(String jid)
        throws StatementException {
        try {
            final RosterEntry entry = this.getXmppConnection().getRoster().getEntry(jid);
            if (entry == null)
                throw new StatementException("Jid %s not present.", jid);

            this.getXmppConnection().getRoster().removeEntry(entry);
        }
        catch (XMPPException e) {
            throw new StatementException(e);
        }
        return this;
    }

    /**
     * Starts from every attribute name the account manager reports, each set to an empty string,
     * then overwrites first and last when they are given. For example, a server listing name,
     * email and first, with first="Ann", gets name="", email="", first="Ann".
     */
    public XmppConnection createAccount(final String jid,
                                        final String first,
                                        final String last,
                                        final String password)
        throws XMPPException {

        final Map<String, String> attributes = new HashMap<String, String>();
        for(String attributeName : this.getXmppConnection().getAccountManager().getAccountAttributes())
            attributes.put(attributeName, "");

        if (first != null)
            attributes.put("first", first);

        if (last != null)
            attributes.put("last", last);

        this.getXmppConnection().getAccountManager().createAccount(jid, password, attributes);

        return this;
    }
}
