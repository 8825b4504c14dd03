/*
 * Base for resources that expose a tree node to Milton, taking identity, dates, URLs, credentials
 * and locking from the wrapped node and its user context. URLs are built recursively up the parent
 * chain, starting from the user context's path prefix for the wrapper's resource type.
 * Authentication compares Basic or Digest credentials with the user name and password of that user
 * context. HTML pages are written in three steps: printTop, printMiddle and printBottom, with
 * printMiddle being the step subclasses override. Each wrapper instance holds at most one lock,
 * kept only in memory.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.Auth;
import io.milton.resource.DigestResource;
import io.milton.http.LockInfo;
import io.milton.http.LockResult;
import io.milton.http.LockTimeout;
import io.milton.http.LockToken;
import io.milton.resource.LockableResource;
import io.milton.http.Request;
import io.milton.http.exceptions.LockedException;
import io.milton.http.exceptions.NotAuthorizedException;
import io.milton.http.exceptions.PreConditionFailedException;
import io.milton.http.http11.auth.DigestGenerator;
import io.milton.http.http11.auth.DigestResponse;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.files.DetailFile;
import com.talbetor.mbeanshell.tree.folders.RootFolder;
import com.melrotia.html.HTML;
import com.melrotia.html.Page;

import java.util.Date;
import java.util.UUID;

import org.apache.log4j.Logger;

public abstract class NodeWrapper implements LockableResource, DigestResource {
    private static final Logger logger = Logger.getLogger(NodeWrapper.class);

    /**
     * Domain part of each realm string built by getRealm.
     */
    public static final String REALM = "realm.example";

    public static final String HOME_FOLDER = "home";
    public static final String PARENT_FOLDER = "[../%s]";
    public static final String TXT_SUFFIX = ".txt";
    public static final String HTML_SUFFIX = ".html";

    public static final String CANCEL = "cancel";
    public static final String CONTINUE = "continue";

    public static final String SYSTEM_MSG = "systemMsg";
    public static final String RETURN_TYPE = "returnType";
    public static final String RESULTS = "results";
    public static final String NEXT_URL = "nextUrl";
    public static final String GOTO_PARENT = "gotoParent";

    /**
     * Form query parameter names. FORM_ARG gets an index appended, giving arg0, arg1 and so on.
     */
    public static final String FORM_MODE = "mode";
    public static final String FORM_ELEMENT = "elem";
    public static final String FORM_ARG = "arg";

    /**
     * The single lock of this wrapper object, null when unlocked; it lives in this instance only.
     */
    private NodeLock lock = null;

    private final GenericNode node;
    private final ResourceType resourceType;

    protected NodeWrapper(final GenericNode node, final ResourceType resourceType) {
        this.node = node;
        this.resourceType = resourceType;
    }

    public GenericNode getNode() { return node; }

    public ResourceType getResourceType() { return resourceType; }

    public boolean isJsonResource() { return getResourceType().isJsonResource(); }

    public Date getCreateDate() { return getNode().getWebDavCreated(); }

    public String getUniqueId() { return getNode().getUid(); }

    public int getFolderOrder() { return getNode().getFolderOrder(); }

    public String getName() { return getNode().getNodeName(); }

    protected String getRealm(final String groupName) { return String.format("%s@%s", groupName, REALM); }

    public String getRealm() { return getRealm(getUserContext().getUserGroupName()); }

    /**
     * Reports the time of each call rather than a stored modification time.
     */
    public Date getModifiedDate() { return new Date(); }

    public String checkRedirect(final Request request) { return null; }

    private NodeLock getLock() { return lock; }

    public String getUserName() { return getUserContext().getUserName(); }

    public String getPassword() { return getUserContext().getPassword(); }

    public GenericNode getRootNode() { return getNode().getNode(RootFolder.class); }

    /**
     * Rebuilt from the stored lock on each call. The timeout is the granted duration, not the time
     * remaining.
     */
    public LockToken getCurrentLock() {
        if (lock == null)
            return null;
        else
            return new LockToken(getLock().getLockId(), getLock().getLockInfo(),
                                 new LockTimeout(getLock().getSeconds()));
    }

    public LockResult lock(final LockTimeout timeout, final LockInfo lockInfo)
            throws NotAuthorizedException, PreConditionFailedException, LockedException {
        // Milton resolves the requested timeout to 60 seconds when none is given and caps it at
        // 3600. Each call replaces any lock already held with one carrying a fresh random id.
        final LockTimeout.DateAndSeconds lockedUntil = timeout.getLockedUntil(60L, 3600L);
        lock = new NodeLock(lockedUntil.date, UUID.randomUUID().toString(), lockedUntil.seconds, lockInfo);
        final LockTimeout lockTimeout = new LockTimeout(lockedUntil.seconds);
        final LockToken token = new LockToken(getLock().getLockId(), lockInfo, lockTimeout);
        return LockResult.success(token);
    }

    /**
     * Only the current id may refresh: a missing lock or any other id raises a RuntimeException.
     * Otherwise the expiry restarts from now with the same duration.
     */
    public LockResult refreshLock(final String token) throws NotAuthorizedException, PreConditionFailedException {
        if (getLock() == null)
            throw new RuntimeException("not locked");

        if (!getLock().getLockId().equals(token))
            throw new RuntimeException("invalid lock id");

        lock = getLock().refresh();
        final LockToken tok = makeToken();
        return LockResult.success(tok);
    }

    private LockToken makeToken() {
        return new LockToken(getLock().getLockId(), getLock().getLockInfo(),
                             new LockTimeout(getLock().getSeconds()));
    }

    /**
     * With no lock this only logs a warning; a wrong token raises a RuntimeException, and the
     * matching token clears the lock.
     */
    public void unlock(final String tokenId) throws NotAuthorizedException, PreConditionFailedException {
        if (getLock() == null) {
            logger.warn("Request to unlock non-locked resource");
        } else if (!getLock().getLockId().equals(tokenId)) {
            throw new RuntimeException("Invalid lock token");
        } else
            lock = null;
    }

    /**
     * The root maps to the user context prefix, and every other node appends its name to its
     * parent's URL. E.g. prefix /dav, child a and grandchild b give /dav/a/b.
     */
    public String getUrl() {
        if (getNode().isRoot())
            return getUserContext().getFullPathPrefix(getResourceType());
        else
            return String.format("%s/%s", getNode().getParent().asWrapper(getResourceType()).getUrl(), getName());
    }

    /**
     * URL of the parent's parent. Root and its direct children, which have none, map to the root
     * prefix.
     */
    public String getParentParentUrl() {
        // E.g. for a node at /dav/a/b/c the result is /dav/a.
        if (getNode().isRoot() || getNode().getParent().isRoot())
            return getUserContext().getFullPathPrefix(getResourceType());
        else
            return String.format("%s", getNode().getParent().getParent().asWrapper(getResourceType()).getUrl());
    }

    /**
     * Digest is offered only for the WebDav resource type.
     */
    public boolean isDigestAllowed() { return getResourceType() == ResourceType.WebDav; }

    /**
     * Grants every method to any request that has a non-null Auth.
     */
    public boolean authorise(final Request request, final Request.Method method, final Auth auth) { return auth != null; }

    /**
     * Returns the token "ok" only when both values are non-null and equal the user context's name
     * and password; otherwise it logs the mismatch and returns null.
     */
    @Override public Object authenticate(final String username, final String password) {
        if (username != null
                && password != null
                && username.equals(getUserName())
                && password.equals(getPassword()))
            return "ok";
        else {
            logger.warn(String.format("Authentication failed for %s [username/password mismatch].", username));
            return null;
        }
    }

    /**
     * The expected digest is recomputed from the stored password and the fields of the client's
     * digest response, then compared with the client's response digest. A null user, a different
     * user or a different digest each log a warning and fall through to null.
     */
    @Override public Object authenticate(final DigestResponse digestResponse) {
        final String user = getUserName();

        if (digestResponse.getUser() == null) {
            logger.warn("Authentication failed [null user].");
        } else if (!user.equals(digestResponse.getUser())) {
            logger.warn("Authentication failed [users mismatch].");
        } else {
            final String password = getPassword();
            final DigestGenerator dg = new DigestGenerator();
            final String serverResponse = dg.generateDigest(digestResponse, password);
            final String clientResponse = digestResponse.getResponseDigest();
            if (serverResponse.equals(clientResponse))
                return "ok";
            else
                logger.warn("Authentication failed [response mismatch].");
        }

        return null;
    }

    public WebDavUserContext getUserContext() { return getNode().getUserContext(); }

    /**
     * E.g. a detail file x under /dav/a links to /dav/a?elem=x, which
     * FolderWithFilesWrapper.printMiddle passes to displayFile.
     */
    public String getHref(final String text) {
        // Detail files are shown through their parent folder page
        if (getNode() instanceof DetailFile) {
            final String url = String.format("%s?%s=%s", getNode().getParent().asWrapper(getResourceType()).getUrl(),
                                             NodeWrapper.FORM_ELEMENT,
                                             getNode().getNodeName());
            return HTML.href(url, text);
        } else
            return HTML.href(getUrl(), text);
    }

    /**
     * Writes the doctype, the head and the node name as title, plus a Google Analytics loader when
     * the client proxy options enable it. The body is left open for printMiddle and printBottom.
     */
    protected NodeWrapper printTop(final Page page) {
        page.text("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n")
            .text("<html>\n")
            .text("<head>\n")
            .title(getNode().getNodeName());
        final ClientProxyOptions options = (ClientProxyOptions)UserSession.getSingleton().getOptions();
        if (options.isWebDavAnalyticsEnabled())
            page.text("<script type=\"text/javascript\">\n\n" +
                    "  var _gaq = _gaq || [];\n" +
                    "  _gaq.push(['_setAccount', 'UA-XXXXXXX-X']);\n" +
                    "  _gaq.push(['_trackPageview']);\n\n" +
                    "  (function() {\n" +
                    "    var ga = document.createElement('script'); ga.type = 'text/javascript'; ga.async = true;\n" +
                    "    ga.src = ('https:' == document.location.protocol ? 'https://ssl' : 'http://www') + '.google-analytics.com/ga.js';\n" +
                    "    var s = document.getElementsByTagName('script')[0]; s.parentNode.insertBefore(ga, s);\n" +
                    "  })();\n\n" +
                    "</script>");
        page.text("</head>\n")
            .text("<body>\n");

        return this;
    }

    /**
     * Empty by default, so a wrapper that does not override it renders a blank body.
     */
    protected NodeWrapper printMiddle(final Page page) {
        return this;
    }


    /**
     * Closes the body and html elements opened by printTop.
     */
    protected NodeWrapper printBottom(final Page page) {
        page.text("\n</body>\n</html>");
        return this;
    }
}
