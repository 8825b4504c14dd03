/*
 * Base of the tree. Each node fixes its name, parent, depth, root and a unique id at construction,
 * and holds optional cached children, where null means not yet queried. The user context is stored
 * only on the root; getters and setters on other nodes redirect there. getServerResource and
 * getMBeanContextManagerSource delegate to the parent. Path helpers follow parent links to build a
 * Path, count matching names or find the nearest ancestor of a class. The MBean lookups take the
 * server from the enclosing MBeanServerFolder and query it with an object name that
 * getObjectNameForPath must supply.
 */
package com.talbetor.mbeanshell.tree;

import com.google.common.collect.Lists;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanNotFoundException;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.files.AttributeFile;
import com.talbetor.mbeanshell.tree.folders.MBeanServerFolder;
import com.talbetor.mbeanshell.tree.path.Path;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.NodeWrapper;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.talbetor.mbeanshell.webdav.WebDavUserContext;
import com.talbetor.shellobjects.MBeanContextManagerSource;
import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;

public abstract class GenericNode implements Serializable {

    private static final Logger logger = Logger.getLogger(GenericNode.class);

    private static final long serialVersionUID = -1609654598787231880L;

    /**
     * Timestamp taken once at class load and shared as the webDavCreated value of every node.
     */
    private static final Date DEFAULT_CREATED = new Date();
    /**
     * Feeds the uid, so nodes with the same name made in the same millisecond still differ.
     */
    private static final AtomicLong counter = new AtomicLong(0);

    private final Date webDavCreated = DEFAULT_CREATED;
    /**
     * Null means never queried, which differs from an empty list; hasChildren treats both as
     * having no children.
     */
    private List<? extends GenericNode> children = null;
    /**
     * Starts as the match-all wildcard; queryChildren compares against it to decide whether to
     * refetch.
     */
    private String wildcard = "*";
    private String mbeanShellPath = "";
    /**
     * Read and written only on the root; other nodes redirect to the root.
     */
    private WebDavUserContext userContext = null;
    private int folderOrder = 0;
    private String statement = null;

    private String jsonPath = null;
    private String jsonReturnValue = null;
    private String jsonErrorMsg = null;

    private final String name;
    private final GenericFolder parent;
    private final GenericFolder root;
    private final int depth;
    private final String uid;

    protected GenericNode(final String name, final GenericFolder parent) {
        this.name = name;
        // The statement starts as the node name.
        this.setStatement(getNodeName());
        this.parent = parent;
        // Nodes without a parent sit at depth 0, and each child is one deeper than its parent.
        this.depth = (getParent() == null) ? 0 : getParent().getDepth() + 1;
        // Produces name-millis-count; the shared counter keeps ids distinct within the process.
        this.uid = String.format("%s-%d-%d", getNodeName(), System.currentTimeMillis(), counter.incrementAndGet());
        // Must follow the parent assignment. Precondition: a node whose isRoot is true must be a
        // GenericFolder for the cast, and any other node needs a non-null parent.
        this.root = (isRoot()) ? (GenericFolder) this : this.getParent().getRoot();
    }

    public NodeWrapper asWrapper(ResourceType resourceType) {
        return asWrapper(resourceType, null);
    }
    public abstract NodeWrapper asWrapper(ResourceType resourceType, String parentPathName);

    /**
     * Assigns each child's JSON path before serializing, because getPath only returns that cached
     * value. The children must already be loaded, since the loop does not guard against null.
     */
    public String asJsonValue(final Map<String, String> requestParams) {
        final List<? extends GenericNode> children = getChildren();

        for (GenericNode node : children)
            node.assignPathJsonPathValue(requestParams);

        return JsonSupport.asJson(children);
    }

    public String getJsonReturnValue() { return jsonReturnValue; }

    public void setJsonReturnValue(String jsonReturnValue) { this.jsonReturnValue = jsonReturnValue; }

    public String getJsonErrorMsg() { return jsonErrorMsg; }

    public void setJsonErrorMsg(final String errorMsg) { this.jsonErrorMsg = errorMsg; }

    private void assignPathJsonPathValue(final Map<String, String> requestParams) {
        jsonPath = asPath(requestParams).toString();
    }

    @JsonProperty
    public String getPath() { return jsonPath; }

    public boolean isRoot() { return false; }

    public String getNodeName() { return this.name; }

    @JsonProperty
    public String getName() { return getNodeName(); }

    @JsonProperty
    public boolean isFolder() { return (this instanceof GenericFolder); }

    @JsonProperty
    public boolean isDeletable() { return false; }

    public int getDepth() { return depth; }

    public boolean isCached() { return false; }

    public Long getContentLength() { return null; }

    public String getContentType(final String accepts) { return "text/plain"; }

    public String getFileNameSuffix() { return ".txt"; }

    public void setStatement(final String statement) { this.statement = statement; }

    public String getStatement() { return statement; }

    public GenericNode getParent() { return this.parent; }

    public String getWildcard() { return this.wildcard; }

    protected void setWildcard(final String wildcard) { this.wildcard = wildcard; }

    public String getWildcardAsRegex() { return Utils.getWildcardAsRegex(getWildcard()); }

    public String getMBeanShellPath() { return mbeanShellPath; }

    public void setMBeanShellPath(final String path) { this.mbeanShellPath = path; }

    private GenericFolder getRoot() { return root; }

    public Date getWebDavCreated() { return this.webDavCreated; }

    public String getUid() { return this.uid; }

    public WebDavUserContext getUserContext() {
        // Every node of one tree therefore sees the same user context.
        return (isRoot()) ? this.userContext : getRoot().getUserContext();
    }

    public void setUserContext(final WebDavUserContext userContext) {
        if (isRoot())
            this.userContext = userContext;
        else
            getRoot().setUserContext(userContext);
    }

    /**
     * A child of the root gives its bare name and deeper nodes get a leading slash: for root/a/b,
     * a yields a and b yields /b.
     */
    public String getPathName() {
        return (!isRoot() && !getParent().isRoot())
                ? String.format("/%s", getNodeName())
                : getNodeName();
    }

    /**
     * Counts the nodes from the root down to this one that carry the name; for root/x/y/x and the
     * name x the result is 2.
     */
    public int getNameCount(final String name) {
        if (isRoot())
            return (getNodeName().equals(name)) ? 1 : 0;

        final int parentCnt = getParent().getNameCount(name);
        return parentCnt + ((getNodeName().equals(name)) ? 1 : 0);
    }

    public String getDescription(final CommandOptions options) {
        return (options.isLongForm()) ? getLongForm() : getShortForm();
    }

    protected String getShortForm() { return getNodeName(); }

    protected String getLongForm() { return getNodeName(); }

    public boolean useHref() { return true; }

    public String getColumn1() { return getNodeName(); }

    public String getColumn2() { return ""; }

    public String getColumn3() { return ""; }

    public ServerResource getServerResource() {
        return getParent().getServerResource();
    }

    public MBeanContextManagerSource getMBeanContextManagerSource() {
        return getParent().getMBeanContextManagerSource();
    }

    public abstract void assignWebDavValue(final ResourceType resourceType);

    public void setChildren(List<? extends GenericNode> children) {
        this.children = children;
    }

    public List<? extends GenericNode> getChildren() {
        return this.children;
    }

    public boolean hasChildren() {
        // False both for never-loaded (null) and for empty children.
        return ((getChildren() != null) && (getChildren().size() > 0));
    }

    /**
     * Linear search returning the first child with the name, or null; the children must be loaded.
     */
    public GenericNode getChild(final String name) {
        final List<? extends GenericNode> children = getChildren();
        for (GenericNode child : children) {
            if (child.getNodeName().equals(name))
                return child;
        }
        return null;
    }

    /**
     * Climbs from this node, itself included, to the nearest instance of clazz, returning null
     * past the top.
     */
    public GenericNode getNode(Class clazz) {
        if (clazz.isInstance(this))
            return this;
        else if (getParent() == null)
            return null;
        else
            return getParent().getNode(clazz);
    }

    public int getFolderOrder() { return this.folderOrder; }

    public void setFolderOrder(final int cnt) { this.folderOrder = cnt; }

    /**
     * Collects loaded nodes at an absolute depth. If pathDepth is less than this node's depth, no
     * descendant can match and the result is empty.
     */
    public List<? extends GenericNode> getNodesAtDepth(final int pathDepth) {

        if (pathDepth == getDepth()) {
            return Lists.newArrayList(this);
        }
        else {
            final List<GenericNode> retval = Lists.newArrayList();

            if (getChildren() != null) {
                for (GenericNode nd : getChildren()) {
                    final List<? extends GenericNode> nodes = nd.getNodesAtDepth(pathDepth);
                    retval.addAll(nodes);
                }
            }

            return retval;
        }
    }

    public boolean at(Class clazz) {
        return clazz.isInstance(this);
    }

    public boolean atOrBelow(Class clazz) {
        // True if this node or any ancestor is an instance of clazz.
        return at(clazz) || (getParent() != null && getParent().atOrBelow(clazz));
    }

    public Path asPath(final Map<String, String> requestParams) {
        return asPath();
    }

    /**
     * Prepends each node while climbing, so the Path runs from the root down to this node and
     * stops at the first node whose isRoot is true.
     */
    public Path asPath() {
        Path path = new Path();
        GenericNode currNode = this;

        while (true) {
            path.addNodeToHead(currNode);

            if (currNode.isRoot())
                break;

            currNode = currNode.getParent();
        }

        return path;
    }

    public String getStatement(Map<String, String> requestParams, AttributeFile attributeFile) {
        // By default defers to the parent, giving an empty string at the root.
        return (isRoot()) ? "" : getParent().getStatement(requestParams, attributeFile);
    }

    public MBeanServer getMBeanServerForPath() throws MBeanShellException {
        // Checked first so that getNode finds an MBeanServerFolder and the cast below holds.
        if (!atOrBelow(MBeanServerFolder.class))
          throw new MBeanShellException("Cannot derive MBeanServer from type %s", getClass().getSimpleName());

        final MBeanServerFolder folder = (MBeanServerFolder)getNode(MBeanServerFolder.class);

        return folder.getMBeanServer();
    }

    public MBean getMBeanForPath() throws MBeanShellException {
        try {
            // Tries the object name built with the type attribute first, and retries without it
            // only when the failure's cause is an MBeanNotFoundException.
            return getMBeanForPath(getObjectNameForPath(true));
        }
        catch (MBeanShellException e) {
            if (e.getCause() != null && e.getCause() instanceof MBeanNotFoundException)
                return getMBeanForPath(getObjectNameForPath(false));
            else
                throw e;
        }
    }

    public MBean getMBeanForPath(final String objectName) throws MBeanShellException {
        try {
            final MBeanServer mbeanServer = getMBeanServerForPath();
            final MBean[] mbeans = mbeanServer.getMBeans(objectName);
            // No match is reported as MBeanNotFoundException carrying this node's path; with
            // several matches the first is used.
            if (mbeans.length == 0)
                throw new MBeanNotFoundException(asPath().toString());
            else
                return mbeans[0];
        }
        catch (StatementException e) {
            // Rethrows statement failures as shell exceptions, keeping the original as the cause.
            throw new MBeanShellException(e, e.getMessage());
        }

    }

    public String getObjectNameForPath(final boolean useTypeAttribute) throws MBeanShellException {
        // This default always throws, so getMBeanForPath fails for any node that does not override
        // it.
        throw new MBeanShellException("Cannot derive MBean from type %s", getClass().getSimpleName());
    }
}
