/*
 * Resolves a milton request path to a resource in either the WebDav or the JSON tree. getResource
 * refuses metadata paths and picks the resource type from the path prefix. It then finds the
 * user's WebDavUserContext, first in WebDavServer's map and otherwise once through the
 * UserSessionClient, and reads credentials from the Authorization header or, for JSON, from the
 * username and password parameters. Authenticated requests are answered from the user context's
 * wrapper cache or by fetching exactly one node through the client. WebDavServer's valid, cached
 * and invalid counters record each outcome.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.Auth;
import io.milton.http.HttpManager;
import io.milton.http.Request;
import io.milton.http.ResourceFactory;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.util.Utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class WebDavRequestHandler
    implements ResourceFactory {
    private static final Logger logger = Logger.getLogger(WebDavRequestHandler.class);

    /**
     * Removes the type prefix, splits the rest on "/" with Utils.split and takes the first element
     * as the user name; an empty split gives null. A user found by the client is stored in the
     * server map, so later requests skip the remote call. A user the client does not know is
     * logged, returned as null and looked up again on the next request.
     */
    private static WebDavUserContext getWebDavUserContext(final String path, final ResourceType type) {
        final List<String> elements = Utils.split(path.replaceFirst(type.prefix(), ""), "/");
        if (elements.size() == 0) {
            return null;
        }
        final String userName = elements.get(0);
        final WebDavServer webDavServer = WebDavServer.getSingleton();
        if (webDavServer.containsUser(userName)) {
            return webDavServer.get(userName);
        }
        final UserSession userSession = UserSession.getSingleton();
        final UserSessionClient userSessionClient = userSession.getUserSessionClient();
        final WebDavUserContext webDavUserContext = userSessionClient.getWebDavUserContext(userName);
        if (webDavUserContext == null) {
            logger.warn(String.format("WebDav user %s not found", userName));
        }
        else {
            webDavServer.put(userName, webDavUserContext);
        }
        return webDavUserContext;
    }

    /**
     * The header takes precedence. For JSON, the parameters are encoded as a Basic header value,
     * Base64 of "username:password", and set on the milton request so that later authentication
     * sees the same Auth. Returns null when neither source gives both values, which includes every
     * WebDav request without the header.
     */
    private Auth getAuthorization(final ResourceType type) {
        final Request request = HttpManager.request();
        final Auth auth = request.getAuthorization();
        if (auth != null) {
            return auth;
        }

        if (type.isJsonResource()) {
            // Milton parses the request's parameters only after the resource is found, so they
            // are read from the servlet request.
            final HttpServletRequest servletRequest = JsonServlet.request();
            final String username = servletRequest.getParameter("username");
            final String password = servletRequest.getParameter("password");

            if ((username != null) && (password != null)) {
                final String str = String.format("%s:%s", username, password);
                final String authStr = "Basic " + new String(Base64.encodeBase64(str.getBytes()));
                final Auth newAuth = new Auth(authStr);
                request.setAuthorization(newAuth);
                return newAuth;
            }
        }

        return null;
    }

    @Override
    public NodeWrapper getResource(final String host, final String fullPath) {

        // Hidden dot paths, macOS metadata such as .DS_Store and .Trashes, and favicon.ico are
        // refused before any user lookup or remote fetch.
        if (fullPath.startsWith(".") ||
            fullPath.startsWith("/.") ||
            fullPath.contains("/._") ||
            fullPath.contains("/.Trashes") ||
            fullPath.contains("/.TemporaryItems") ||
            fullPath.endsWith("/.DS_Store") ||
            fullPath.equalsIgnoreCase("/favicon.ico")) {
            return null;
        }

        // Check for JSON path or WebDav path
        final ResourceType resourceType;
        // The WebDav prefix is tested first, so a path that matches both prefixes is treated as
        // WebDav.
        if (fullPath.startsWith(ResourceType.WebDav.path())) {
            resourceType = ResourceType.WebDav;
        }
        else if (fullPath.startsWith(ResourceType.Json.path())) {
            resourceType = ResourceType.Json;
        }
        else {
            return null;
        }

        final WebDavUserContext webDavUserContext = getWebDavUserContext(fullPath, resourceType);

        // isValid requires the path to lie under this user's own prefix for the chosen type.
        if ((webDavUserContext == null) || !webDavUserContext.isValid(host, fullPath, resourceType)) {
            logger.warn(String.format("Invalid WebDavContext for request: %s[%s]",
                                      (webDavUserContext == null) ? "[No user] " : "",
                                      fullPath));
            return null;
        }

        final Auth auth = getAuthorization(resourceType);
        if (auth == null) {
            // Without credentials the caller still gets a placeholder resource instead of null,
            // carrying only the user group name.
            return new NoOpWrapper(webDavUserContext.getUserGroupName(), resourceType, fullPath);
        }

        final UserSession userSession = UserSession.getSingleton();
        final UserSessionClient userSessionClient = userSession.getUserSessionClient();
        final WebDavServer webDavServer = userSession.getWebDavServer();

        final String path = webDavUserContext.getAdjustedPath(fullPath, resourceType);

        // Counted only after the user and credential checks pass. A cache hit also increments the
        // cached counter and a failed fetch also increments the invalid counter, so the valid
        // count includes all outcomes.
        webDavServer.getValidRequestCounter().incrementAndGet();

        // Check the cache first
        if (webDavUserContext.inWrapperCache(path, resourceType)) {
            webDavServer.getCachedRequestCounter().incrementAndGet();
            return webDavUserContext.getCachedWrapper(path, resourceType);
        }

        final String errorMsg = null;

        final List<? extends GenericNode> nodes;
        // An ObjectBridgeException is logged with its base message and answered like a missing
        // resource.
        try {
            nodes = userSessionClient.getNodes(webDavUserContext, path, resourceType);
        }
        catch(ObjectBridgeException e) {
            webDavServer.getInvalidRequestCounter().incrementAndGet();
            logger.info(String.format("Request failed: %s [%s] ", path, e.getBaseMessage()));
            return null;
        }

        // The path must name exactly one node; zero nodes and several nodes both yield no
        // resource.
        if (nodes.size() == 0) {
            webDavServer.getInvalidRequestCounter().incrementAndGet();
            logger.info(String.format("No nodes returned for request: %s", path));
            return null;
        }

        if (nodes.size() > 1) {
            webDavServer.getInvalidRequestCounter().incrementAndGet();
            logger.info(String.format("Multiple nodes (%d) returned for request: %s", nodes.size(), path));
            return null;
        }

        final GenericNode node = nodes.get(0);

        final NodeWrapper wrapper = node.asWrapper(resourceType, errorMsg);

        // Only a node flagged as cached that produces a ReadOnlyFolderWrapper is stored. The entry
        // stays in the user context and answers later requests with the same adjusted path and
        // type.
        if (node.isCached() && (wrapper instanceof ReadOnlyFolderWrapper)) {
            webDavUserContext.putWrapperInCache(path, wrapper);
        }

        return wrapper;
    }
}
