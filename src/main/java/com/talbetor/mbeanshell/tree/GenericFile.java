/*
 * Base for leaf nodes that wrap one element of type T and, optionally, its VariableInfo.
 * assignWebDavValue renders the element into cached strings: formatted and unformatted text
 * through asWebDavValue, and JSON through asJsonValue. getWebDavValue and asJsonValue(Map) later
 * return those caches, so they stay null until it has run. A file reports an empty child list and
 * picks a deletable or read-only wrapper depending on whether the subclass implements
 * DeletableFile.
 */
package com.talbetor.mbeanshell.tree;

import com.google.common.collect.Lists;
import com.talbetor.mbeanshell.webdav.DeletableFileWrapper;
import com.talbetor.mbeanshell.webdav.NodeWrapper;
import com.talbetor.mbeanshell.webdav.ReadOnlyFileWrapper;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.util.JsonSupport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class GenericFile<T> extends GenericNode implements VariableSummary {

    private static final Logger logger = Logger.getLogger(GenericFile.class);

    private static final long serialVersionUID = 6366387133015407019L;

    /**
     * Shared list handed out as the children of a file.
     */
    private static final List<? extends GenericNode> EMPTY_LIST = Lists.newArrayList();

    private String formattedWebDavValue = null;
    private String unformattedWebDavValue = null;
    private String jsonValue = null;

    /**
     * Transient, so it is null in a deserialized copy; the cached strings are serialized instead.
     */
    private final transient T element;
    private final VariableInfo varInfo;

    protected GenericFile(String name, GenericFolder parent, T element) {
        this(name, parent, null, element);
    }

    protected GenericFile(final String fileName, final GenericFolder parent, final VariableInfo varInfo, T element) {
        super(fileName, parent);
        this.varInfo = varInfo;
        this.element = element;
    }

    public T getElement() { return this.element; }

    @Override
    public boolean isDeletable() { return this instanceof DeletableFile; }

    public NodeWrapper asWrapper(ResourceType resourceType, String parentPathName) {
        if (isDeletable())
            return new DeletableFileWrapper(this, resourceType);
        else
            return new ReadOnlyFileWrapper(this, resourceType);
    }

    /**
     * Ignores both flags here and uses the element's toString.
     */
    public String asWebDavValue(final boolean useFormat, final boolean protectQuotes) {
        return getElement().toString();
    }

    public String asJsonValue() throws IOException {
        return JsonSupport.asJson(getElement());
    }

    protected VariableInfo getVarInfo() {
        return varInfo;
    }

    public List<? extends GenericNode> getChildren() { return EMPTY_LIST; }

    @Override
    public String getTypeDesc() { return (getVarInfo() == null) ? "" : getVarInfo().getTypeDesc(); }

    @Override
    public String getValueDesc() { return (getVarInfo() == null) ? "" : getVarInfo().getValueDesc(); }

    @Override
    public void assignWebDavValue(final ResourceType resourceType) {
        // A null resource type fills both the WebDAV and the JSON caches.
        if (resourceType == null || resourceType.isWebDavResource()) {
            this.formattedWebDavValue = this.asWebDavValue(true, true);
            this.unformattedWebDavValue = this.asWebDavValue(false, false);
        }

        if (resourceType == null || resourceType.isJsonResource()) {
            try {
                this.jsonValue = asJsonValue();
            } catch (IOException e) {
                logger.error("Converting object to JSON", e);
                this.jsonValue = "";
            }
        }
    }

    public String getWebDavValue(final boolean useFormat) {
        return (useFormat) ? this.formattedWebDavValue : this.unformattedWebDavValue;
    }

    @Override
    public String asJsonValue(final Map<String, String> requestParams) { return this.jsonValue; }
}
