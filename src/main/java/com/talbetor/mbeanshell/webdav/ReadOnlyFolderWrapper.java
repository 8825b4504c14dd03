/*
 * Presents a tree folder as a collection. Its children are loaded into a concurrent map from name
 * to wrapper, either from the node's own child list or from the remote user-session client for the
 * folder's path, and are returned sorted. For WebDav it writes an HTML page: a header with user,
 * group, statement and path, then either a table of children or an error message. For JSON it
 * writes the node's JSON value. Subclasses override printMiddle and reuse printContext,
 * printHeader and the link helpers.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.Auth;
import io.milton.http.Range;
import io.milton.http.exceptions.BadRequestException;
import io.milton.http.exceptions.ConflictException;
import io.milton.http.exceptions.NotAuthorizedException;
import com.google.common.base.Strings;
import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.html.HTML;
import com.melrotia.html.Page;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

import static io.milton.http.Response.ContentType.HTTP;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newConcurrentMap;
import static com.talbetor.mbeanshell.webdav.ResourceType.WebDav;
import static com.talbetor.mbeanshell.webdav.WebDavServer.getSingleton;
import static com.melrotia.html.HTML.href;
import static com.melrotia.html.HTML.listItem;
import static java.lang.String.format;

public class ReadOnlyFolderWrapper
        extends NodeWrapper
        implements ReadOnlyFolderResource
{
    private static final Logger logger = Logger.getLogger(ReadOnlyFolderWrapper.class);

    /**
     * Keyed by node name. child() reads only this map, so a child is found only after getChildren
     * has filled it.
     */
    private final Map<String, NodeWrapper> childrenMap = newConcurrentMap();
    /**
     * Set once a fetch succeeds; for a cached node it stops later getChildren calls from fetching
     * again.
     */
    private final AtomicBoolean childrenFetched = new AtomicBoolean(false);
    /**
     * When set, printMiddle shows this message instead of listing children.
     */
    private final String errorMsg;

    public ReadOnlyFolderWrapper(final GenericFolder node, final ResourceType resourceType, final String errorMsg)
    {
        super(node, resourceType);
        this.errorMsg = errorMsg;
    }

    public void delete()
            throws NotAuthorizedException, ConflictException, BadRequestException
    {
        // Deletion is always refused.
        throw new NotAuthorizedException(this);
    }

    protected Map<String, NodeWrapper> getChildrenMap()
    {
        return this.childrenMap;
    }

    @Override
    public NodeWrapper child(final String childName)
    {
        return getChildrenMap().get(childName);
    }

    @Override
    public GenericFolder getNode()
    {
        return (GenericFolder) super.getNode();
    }

    private AtomicBoolean getChildrenFetched()
    {
        return this.childrenFetched;
    }

    private String getErrorMsg()
    {
        return this.errorMsg;
    }

    public List<? extends NodeWrapper> getChildren()
    {
        // Locking the map keeps concurrent calls from fetching at the same time. A fetch happens
        // when the node is not cached or when no fetch has succeeded yet.
        synchronized (getChildrenMap()) {
            if (!getNode().isCached() || !getChildrenFetched().get()) {
                try {
                    final List<? extends GenericNode> nodes;
                    final String path = getNode().getMBeanShellPath();

                    if ((getNode().getChildren() != null)
                            && getNode().getWildcard().equals("*"))
                    {
                        nodes = getNode().getChildren();
                    }
                    else {
                        final WebDavUserContext userContext = getUserContext();
                        final ClientProxySession session = getSingleton().getClientProxySession();
                        final UserSessionClient userSessionClient = session.getUserSessionClient();
                        nodes = userSessionClient.getNodes(userContext, path + "*", getResourceType());
                    }

                    for (final GenericNode node : nodes) {
                        final String nodeName = node.getNodeName();
                        // Each child's path is its parent path plus its own name, so a folder at
                        // "a/" with child file "b" gets "a/b" and child folder "c" gets "a/c/".
                        node.setMBeanShellPath(path + nodeName + (node.isFolder() ? "/" : ""));
                        getChildrenMap().put(nodeName, node.asWrapper(getResourceType()));
                    }
                    getChildrenFetched().set(true);
                }
                catch (final ObjectBridgeException e) {
                    logger.error(e.getBaseMessage(), e);
                }
            }
        }
        
        // The sorted copy leaves the shared map untouched and gives each caller its own list.
        final List<NodeWrapper> children = newArrayList(getChildrenMap().values());
        Collections.sort(children, getNode().getWrapperChildrenComparator());
        return children;
    }

    public Long getMaxAgeSeconds(final Auth auth)
    {
        return 1L;
    }

    public String getContentType(final String accepts)
    {
        return HTTP.toString();
    }

    public Long getContentLength()
    {
        // No length is given because the page is generated while it is being written.
        return null;
    }

    public void sendContent(final OutputStream out,
                            final Range range,
                            final Map<String, String> requestParams,
                            final String contentType)
            throws IOException, NotAuthorizedException, BadRequestException
    {
        if (getResourceType() == WebDav) {
            final Page page = new Page(out, requestParams);
            // The page is written as top, middle and bottom sections; printMiddle is the part
            // subclasses replace.
            printTop(page).printMiddle(page).printBottom(page);
            page.flush();
        }
        else {
            final String json = getNode().asJsonValue(requestParams);
            out.write(json.getBytes());
            out.flush();
        }
    }

    protected void printContext(final Page page)
    {
        printHeader(page, getNode().getStatement(null, null), false);
    }

    protected void printHeader(final Page page, final String statement, final boolean printError)
    {
        // The path is rendered as links built from the request parameters and this resource type.
        page.br()
                .text("User: %s", getUserContext().getUserName())
                .br()
            .text("Group: %s", getUserContext().getUserGroupName())
                .br(2)
            .text("TalbeTor Statement:")
                .br()
            .text(statement)
                .br(2)
            .text("MBeanShell Path:")
                .br()
            .text(getNode().asPath(page.getRequestParams()).asHrefs(getResourceType()));

        page.br(2);

    }

    protected String getHref(final GenericNode node)
    {
        // Returns a link to the node itself labelled "[../name]", or an empty string for null or
        // the root.
        if ((node == null) || node.isRoot())
            return "";
        else
            return href(node.asWrapper(getResourceType()).getUrl(),
                        format("[../%s]", node.isRoot() ? "" : node.getNodeName()));
    }

    /**
     * Links to the node's parent. The label is "[../]" when the parent is the root, otherwise
     * "[../parentName]".
     */
    protected String getParentHref(final GenericNode node)
    {
        if ((node == null) || node.isRoot())
            return "";
        else {
            final GenericNode parent = node.getParent();
            return href(parent.asWrapper(getResourceType()).getUrl(),
                        format("[../%s]", parent.isRoot() ? "" : parent.getNodeName()));
        }
    }

    protected String getParentHRef(final GenericNode node, final String url)
    {
        // Uses the caller's URL with the node's own name as the label; OperationsFolderWrapper
        // uses it to link back to the folder.
        return (node == null) ? "" : href(url, format("[../%s]", node.isRoot() ? "" : node.getNodeName()));
    }

    @Override
    protected NodeWrapper printMiddle(final Page page)
    {
        printContext(page);

        // With an error message only the home and self links and the message are shown, and
        // children are never fetched.
        if (!Strings.isNullOrEmpty(getErrorMsg())) {
            page.beginList(false);
            if (!getNode().isRoot())
                page.listItem(href(getRootNode().asWrapper(getResourceType()).getUrl(), "home"))
                    .listItem(getHref(getNode()))
                    .br();
            page.endList(false);

            page.text(getErrorMsg());
        }
        else {
            page.beginList(false);
            if (!getNode().isRoot())
                page.listItem(href(getRootNode().asWrapper(getResourceType()).getUrl(), "home"))
                    .listItem(getParentHref(getNode()))
                    .br();
            page.beginTable();

            for (final NodeWrapper wrapper : getChildren()) {
                // Each row holds column 1 as a link, a spacer, column 2, a spacer and column 3.
                page.row(HTML.rowItem(listItem(wrapper.getHref(wrapper.getNode().getColumn1()))),
                         HTML.rowItem(5, "", new Object[0]),
                         HTML.rowItem(wrapper.getNode().getColumn2()),
                         HTML.rowItem(5, "", new Object[0]),
                         HTML.rowItem(wrapper.getNode().getColumn3()));
            }

            page.endTable()
                .endList(false);
        }

        return this;
    }
}
