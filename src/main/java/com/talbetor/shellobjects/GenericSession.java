package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.server.GenericStartRequest;
import com.talbetor.bridge.msgs.server.StartServerLinkByNamePost;
import com.talbetor.bridge.msgs.server.StartServerLinkByPidPost;
import com.talbetor.bridge.msgs.server.StartServerLinkByRegexPost;
import com.talbetor.bridge.msgs.server.StartServerLinkByUrlPost;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.launcher.GenericOptions;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.doclets.Hidden;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jboss.netty.channel.MessageEvent;

/**
 * The Class GenericSession.
 * 
 * @param <S>
 *            the generic type
 */
public abstract class GenericSession<S extends GenericSession, T extends GenericOptions>
        extends ServerConnector<S>
{
    /**
     * Changing this value breaks deserialization of instances serialized under the old value.
     */
    private static final long serialVersionUID = 1043311443815707510L;

    /** The logger. */
    private static final Logger logger = Logger.getLogger(GenericSession.class);

    /** The options. */
    private final T options;

    /** The remote host name. */
    private final String remoteHostName;

    /**
     * Instantiates a new generic session.
     * 
     * @param childSessionTypes the child session types
     * @param config            the config
     * @param remoteHostName    the remote host name
     * @param user              the user
     * @param options           the options
     * @param event             the event
     * @param clientSideClientId    the client side client id
     * @param serverSideSessionName the server side session name
     * @throws StatementException
     *             the statement exception
     */
    @Hidden
    protected GenericSession(final Set<SessionType> childSessionTypes,
                             final GenericConfig config,
                             final String remoteHostName,
                             final User user,
                             final T options,
                             final MessageEvent event,
                             final long clientSideClientId,
                             final String serverSideSessionName) throws StatementException
    {
        // The two null arguments and the false flag are fixed for every generic session; only the
        // remaining values come from the caller.
        super(childSessionTypes,
              null,
              config,
              user,
              null,
              false,
              event,
              clientSideClientId,
              serverSideSessionName);
        // The session registers itself as its own session before the fields below are assigned, so
        // nothing reached through that call can read remoteHostName or options yet.
        setSession(this);
        this.remoteHostName = remoteHostName;
        this.options = options;
    }

    /*
     * (non-Javadoc)
     * @see com.talbetor.shellobjects.ServerConnector#getRemoteHostName()
     */
    @Override
    @JsonProperty
    public String getRemoteHostName() {
        return this.remoteHostName;
    }

    /**
     * Gets the options.
     * 
     * @return the parsed options
     */
    @Hidden
    public T getOptions() {
        return this.options;
    }

    /**
     * Checks if is client proxy config instance.
     * 
     * @return true, if is client proxy config instance
     */
    public boolean isClientProxyConfigInstance() {
        return getConfig().getSessionConfigInfo().isClientProxyConfigInstance();
    }

    /**
     * Checks if is server link config instance.
     * 
     * @return true, if is server link config instance
     */
    public boolean isServerLinkConfigInstance() {
        return getConfig().getSessionConfigInfo().isServerLinkConfigInstance();
    }

    /**
     * Checks if is valid auth token.
     * 
     * @param authToken
     *            the auth token
     * @return true, if is valid auth token
     */
    private boolean isValidSessionAuthToken(final String authToken) {
        // A null or empty token never matches, even if the stored session token is empty.
        return !Strings.isNullOrEmpty(authToken)
               && getSessionAuthToken().equals(authToken);
    }

    /**
     * Validate auth token.
     * 
     * @param authToken
     *            the auth token
     * @param errorText
     *            the error text
     * @throws RequestException
     *             if the auth token is not valid
     */
    @Hidden
    public void validateSessionAuthToken(final String authToken, final String errorText)
            throws RequestException
    {
        // The message names the group and the caller's errorText, never the rejected token.
        if (!isValidSessionAuthToken(authToken))
            throw new RequestException("Authentication for %s/%s failed.",
                                       getUserGroup().getName(),
                                       errorText);
    }

    /**
     * Builds the start request that matches connectorType and submits it over the bridge
     * connection; submit failures are logged, not thrown.
     */
    @Hidden
    public void startServerLinkPost(final ConnectorType connectorType,
                                    final String configName,
                                    final String argValue,
                                    final int pid,
                                    final String ident) {
        final GenericStartRequest post;
        // Each connector type reads its own arguments: pid is used only by ServerLinkByPid,
        // configName only by the name and url types, and ident by every type except name.
        switch (connectorType) {
            case ServerLinkByName:
                post = new StartServerLinkByNamePost(this, argValue, configName, false);
                break;
            case ServerLinkByUrl:
                //argValue is the url
                post = new StartServerLinkByUrlPost(this, argValue, configName, false, ident);
                break;
            case ServerLinkByPid:
                post = new StartServerLinkByPidPost(this, pid, ident);
                break;
            case ServerLinkByRegex:
                post = new StartServerLinkByRegexPost(this, argValue, ident);
                break;
            default:
                // A ConnectorType constant without a case here fails with InternalError, so adding
                // a constant needs a matching case.
                throw new InternalError(String.format("Invalid ConnectorType value: %s",
                                                      connectorType.name()));
        }

        try {
            getBridgeConnection().submit(this, post);
        }
        catch (ObjectBridgeException e) {
            logger.error(e.getBaseMessage(), e);
        }
    }
}
