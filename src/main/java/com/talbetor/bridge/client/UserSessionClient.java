/*
 * Connector a UserSession uses to exchange typed messages with the server over the inherited
 * submit. It builds the user-session authentication request from the owning session's type, the
 * child session types accumulated by startConfig, the client id, the options and the session
 * MBean's object name. The other methods wrap single request/response exchanges for WebDAV user
 * contexts, WebDAV statements, node listing and deletion, and nonce creation and validation. Each
 * one casts the reply to the expected response class.
 */
package com.talbetor.bridge.client;

import io.milton.http.http11.auth.NonceProvider;
import com.google.common.collect.Sets;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.usershell.AuthenticateUserSessionRequest;
import com.talbetor.bridge.msgs.usershell.CreateNonceRequest;
import com.talbetor.bridge.msgs.usershell.CreateNonceResponse;
import com.talbetor.bridge.msgs.usershell.DeleteFileRequest;
import com.talbetor.bridge.msgs.usershell.DeleteFileResponse;
import com.talbetor.bridge.msgs.usershell.GetNodesRequest;
import com.talbetor.bridge.msgs.usershell.GetNodesResponse;
import com.talbetor.bridge.msgs.usershell.GetWebDavUserContextRequest;
import com.talbetor.bridge.msgs.usershell.GetWebDavUserContextResponse;
import com.talbetor.bridge.msgs.usershell.ValidateNonceRequest;
import com.talbetor.bridge.msgs.usershell.ValidateNonceResponse;
import com.talbetor.bridge.msgs.usershell.WebDavStatementRequest;
import com.talbetor.bridge.msgs.usershell.WebDavStatementResponse;
import com.talbetor.launcher.GenericOptions;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.talbetor.mbeanshell.webdav.WebDavUserContext;
import com.melrotia.abob.common.ObjectBridgeException;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class UserSessionClient<T extends GenericOptions> extends ClientConnector {

    private static final Logger logger = Logger.getLogger(UserSessionClient.class);

    /**
     * Filled through addChildSessionType by UserSession.startConfig; being a set, a type added
     * twice appears once.
     */
    private final Set<SessionType>          childSessionTypes                = Sets.newHashSet();
    private final T                         options;
    private final UserSession               userSession;

    public UserSessionClient(final ClientBridgeConnection clientBridgeConnection, final UserSession userSession, final T options) {
        // options must be non-null, since its user name is read here for the superclass.
        super(clientBridgeConnection, options.getUserName(),  "", false);
        this.userSession = userSession;
        this.options = options;
    }

    @Override
    public String getLoginName() {
        return getOptions().getUserName();
    }

    public T getOptions() {
        return options;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public Set<SessionType> getChildSessionTypes() {
        return childSessionTypes;
    }

    public void addChildSessionType(SessionType sessionType) {
        getChildSessionTypes().add(sessionType);
    }

    /**
     * Built fresh on each call, so every child session type added before the call is included.
     */
    public AuthenticateRequest getAuthenticationRequest() {
        return new AuthenticateUserSessionRequest(getUserSession().getSessionType(),
                                                  getChildSessionTypes(),
                                                  getClientSideClientId(),
                                                  getOptions(),
                                                  getUserSession().getUserSessionMBean().getMBeanObjectName());
    }

    /**
     * Returns null both when the server sends no context and when the exchange throws; the error
     * is logged as a warning. initOnClient runs only on a non-null context.
     */
    public WebDavUserContext getWebDavUserContext(final String userName) {
        try {
            final GetWebDavUserContextRequest request = new GetWebDavUserContextRequest(userName);
            final GetWebDavUserContextResponse response = (GetWebDavUserContextResponse)submit(request);
            final WebDavUserContext webDavUserContext = response.getWebDavUserContext();
            if (webDavUserContext != null)
                webDavUserContext.initOnClient();
            return webDavUserContext;
        }
        catch (ObjectBridgeException e) {
            logger.warn(e.getBaseMessage(), e);
            return null;
        }
    }

    public WebDavStatementResponse remoteWebDavStatement(final String username, final String statement) throws ObjectBridgeException {

        final WebDavStatementRequest request = new WebDavStatementRequest(username, statement);

        final WebDavStatementResponse response = (WebDavStatementResponse)submit(request);
        // A failure the server reports in the response is turned into an exception carrying the
        // server's message.
        if (!response.hadSuccess())
            throw new ObjectBridgeException(response.getExceptionMsg());

        return response;
    }

    /**
     * Each returned node is stamped with the user context and the requested path as its MBean
     * shell path; deleteNode later sends that path as the file to delete.
     */
    public List<? extends GenericNode> getNodes(final WebDavUserContext userContext,
                                                final String path,
                                                final ResourceType resourceType) throws ObjectBridgeException {
        final GetNodesRequest request = new GetNodesRequest(userContext, path, resourceType);
        final GetNodesResponse response = (GetNodesResponse)submit(request);
        final List<? extends GenericNode> nodes =  response.getNodes();
        for (final GenericNode node : nodes) {
            node.setUserContext(userContext);
            node.setMBeanShellPath(path);
        }
        return nodes;
    }

    public boolean deleteNode(final WebDavUserContext userContext,
                              final GenericNode node) throws ObjectBridgeException {
        final String path = node.getMBeanShellPath();
        final DeleteFileRequest request = new DeleteFileRequest(userContext, path);
        final DeleteFileResponse response = (DeleteFileResponse)submit(request);
        // A refusal by the server comes back as false; only transport or submit errors throw.
        return response.hadSuccess();
    }

    public String createNonce() throws ObjectBridgeException {
        final CreateNonceRequest req = new CreateNonceRequest();
        CreateNonceResponse response = (CreateNonceResponse)submit(req);
        return response.getNonce();
    }

    /**
     * The nonce and its count go to the server, which decides the validity returned here.
     */
    public NonceProvider.NonceValidity getNonceValidity(final String nonce, final Long nonceCount) throws ObjectBridgeException {
        final ValidateNonceRequest req = new ValidateNonceRequest(nonce, nonceCount);
        ValidateNonceResponse response = (ValidateNonceResponse) submit(req);
        return response.getNonceValidity();
    }

    @Override
    public String getConnectionDesc() {
        // Produces, for example, "UserSessionClient s1 to <server url>" for a session named s1.
        return String.format("%s %s to %s", getClass().getSimpleName(), getSessionName(), getServerUrl());
    }

    @Override
    public String toString() {
        return String.format("%s %s [%s]", getClass().getSimpleName(), getSessionName(), getServerUrl());
    }
}
