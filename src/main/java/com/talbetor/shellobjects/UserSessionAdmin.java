/*
 * Tracks a group's sessions for administration: it holds session listeners, finds user sessions by
 * object id, returns typed arrays of client-proxy and server-link sessions taken from the
 * inherited name map, and exposes its admin MX bean. The constructor registers a default listener
 * that logs authentication and disconnects and, on disconnect, fires a delete event for sessions
 * of three specific types.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.SessionListener;
import com.talbetor.mbeans.usersessions.UserSessionAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public class UserSessionAdmin extends GroupShellAdmin<GenericSession> {
    private static final Logger logger = Logger.getLogger(UserSessionAdmin.class);

    /**
     * Listeners are kept in registration order; the logging listener added in the constructor
     * precedes any added afterwards.
     */
    private final List<SessionListener<GenericSession>> sessionListeners = Lists.newArrayList();
    /**
     * Built during field initialisation, after the superclass constructor and before the
     * constructor body adds its listener.
     */
    private final UserSessionAdminMBean userSessionAdminMXBean = new UserSessionAdminMBean(this);

    @Hidden
    public UserSessionAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
        this.addSessionListener(new SessionListener<GenericSession>() {
            @Override
            public void onAuthenticateSuccess(final GenericSession session, final MessageEvent event) {
                logger.info("Admin authenticated: " + session);
            }

            @Override
            public void onDisconnect(final GenericSession session, final MessageEvent event) {
                logger.info("Admin disconnected: " + session);
                // The three checks are separate ifs, so a session that is an instance of more than
                // one of these types gets fireDeleteEvent once per match; sessions of other types
                // are only logged.
                if (session instanceof UserSession)
                    session.fireDeleteEvent();
                if (session instanceof ClientProxyConfigInstance)
                    session.fireDeleteEvent();
                if (session instanceof ServerLinkConfigInstance)
                    session.fireDeleteEvent();
            }
        });
    }

    public UserSession getSessionById(final long sessionId) {
        // Reads the inherited object-id map, restricted to the UserSession type.
        return this.getFromObjectIdMap(UserSession.class, sessionId);
    }

    public ClientProxySession[] getClientProxySessions() {
        // Collections2.filter returns a view over the name map values; the size and toArray calls
        // below iterate it and copy a snapshot at call time. Example: two client-proxy sessions
        // and one server-link session in the map give an array of length 2, and an empty map gives
        // an empty array.
        final Collection<GenericSession> clientProxySessions = Collections2.filter(this.getNameMapValues(),
                                                                      new Predicate<GenericSession>() {
                                                                          @Override
                                                                          public boolean apply(final GenericSession session) {
                                                                              return session instanceof ClientProxySession;
                                                                          }
                                                                      });

        final Collection<ClientProxySession> sessions = Collections2.transform(clientProxySessions,
                                                                  new Function<GenericSession, ClientProxySession>() {
                                                                    // The cast cannot fail because the filter above
                                                                    // admits only ClientProxySession instances.
                                                                    public ClientProxySession apply(final GenericSession session) { return (ClientProxySession)session; }
                                                                  });
        return sessions.toArray(new ClientProxySession[sessions.size()]);
    }

    public ServerLinkSession[] getServerLinkSessions() {
        // Same filter-then-cast pattern as getClientProxySessions, selecting ServerLinkSession
        // instances instead.
        final Collection<GenericSession> serverLinkSessions = Collections2.filter(this.getNameMapValues(),
                                                                     new Predicate<GenericSession>() {
                                                                         @Override
                                                                         public boolean apply(final GenericSession session) {
                                                                             return session instanceof ServerLinkSession;
                                                                         }
                                                                     });

        final Collection<ServerLinkSession> sessions = Collections2.transform(serverLinkSessions,
                                                                 new Function<GenericSession,ServerLinkSession>() {
                                                                     public ServerLinkSession apply(final GenericSession session) { return (ServerLinkSession)session; }
                                                                 });
        return sessions.toArray(new ServerLinkSession[sessions.size()]);
    }

    @Hidden
    public void addSessionListener(final SessionListener<GenericSession> listener) {
        // Adds through the getter, which returns the live list, so callers of getSessionListeners
        // can also add or remove listeners directly.
        this.getSessionListeners().add(listener);
    }

    @Hidden
    public List<SessionListener<GenericSession>> getSessionListeners() {
        return this.sessionListeners;
    }

    @Hidden
    public UserSessionAdminMBean getUserSessionAdminMXBean() {
        return this.userSessionAdminMXBean;
    }

    public MBean getUserSessionAdminMBean() throws StatementException {
        // Resolves the system MBean registered under this admin MX bean's object name.
        return this.getSystem().getMBean(this.getUserSessionAdminMXBean().getMBeanObjectName());
    }
}
