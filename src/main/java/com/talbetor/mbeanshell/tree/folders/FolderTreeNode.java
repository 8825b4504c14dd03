/*
 * Builds a serializable tree from lists of "name=value" property strings, one tree level per
 * property, with an MBean attached at the end of each list. addChild walks a list recursively. At
 * each level it reuses or creates a child keyed by the property value, and it attaches the MBean
 * only to a node created for the last property. getChildrenNodes then returns the direct children
 * whose value matches a wildcard query.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talbetor.jmx.MBean;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FolderTreeNode
        implements Serializable {

    private static final long serialVersionUID = -8406254885013285763L;
    private static final Logger logger = Logger.getLogger(FolderTreeNode.class);
    private final String propertyName;
    private final String propertyValue;
    private final MBean mbean;
    /**
     * Keyed by property value, not name, so siblings cannot share a value even under different
     * names; addChild logs an error and stops when that happens.
     */
    private Map<String, FolderTreeNode> children = Maps.newHashMap();

    /**
     * Creates a node with no name, value or MBean. Such a node works as a root; it must not become
     * a child, because getChildrenNodes calls matches on each child's value.
     */
    public FolderTreeNode() {
        this.propertyName = null;
        this.propertyValue = null;
        this.mbean = null;
    }

    public FolderTreeNode(final String propName, final String propValue) {
        this.propertyName = propName;
        this.propertyValue = propValue;
        this.mbean = null;
    }

    public FolderTreeNode(final String propName, final String propValue, final MBean mbean) {
        this.propertyName = propName;
        this.propertyValue = propValue;
        this.mbean = mbean;
    }

    private Map<String, FolderTreeNode> getChildrenMap() {
        return this.children;
    }

    public Collection<FolderTreeNode> getChildrenNodes(final String query) {
        // The query is converted by Utils.getWildcardAsRegex and matched against each child's full
        // value with String.matches. The result is a fresh HashSet, so it has no order.
        final String regex = Utils.getWildcardAsRegex(query);
        return Sets.newHashSet(
                Iterables.filter(getChildrenMap().values(), new Predicate<FolderTreeNode>() {
                    public boolean apply(final FolderTreeNode child) {
                        return child.getPropertyValue().matches(regex);
                    }
                }));
    }

    public MBean getMBean() {
        return this.mbean;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public boolean hasChild(final String propValue) {
        return getChildrenMap().containsKey(propValue);
    }

    public FolderTreeNode getChild(final String propValue) {
        return getChildrenMap().get(propValue);
    }

    /**
     * True only for nodes created with an MBean, which addChild does only when the property is the
     * last in its list. An intermediate node that a later list reaches as its last property keeps
     * its null MBean.
     */
    public boolean isMBeanFolder() {
        return getMBean() != null;
    }

    public void addChild(final List<String> props, final MBean mbean) {

        // An empty list ends the recursion; each call consumes exactly one property from the
        // front.
        if (props.size() == 0) return;

        final String firstProperty = props.get(0);
        // The name is the text before the first '=' and the value is the next segment. For
        // example, "type=Server" gives name "type" and value "Server", while "a=b=c" gives value
        // "b". A property with no '=', or with nothing after it, leaves vals with one element, so
        // vals[1] throws ArrayIndexOutOfBoundsException.
        final String[] vals = firstProperty.split("=");
        final String propName = vals[0];
        final String propVal = vals[1];
        // subList returns a view backed by props, so the recursion walks the caller's list without
        // copying it. props.subList(0, 0) is the empty view that stops the next call.
        final List<String> subList = props.size() > 1 ? props.subList(1, props.size()) : props.subList(0, 0);

        FolderTreeNode child;
        if (hasChild(propVal)) {
            child = getChild(propVal);
            // The existing child was stored under the same value but a different property name.
            // The insertion is abandoned at this level, so the MBean is never attached for this
            // list.
            if (!child.getPropertyName().equals(propName)) {
                logger.error(String.format("Mismatch in property names %s and %s for %s", child.getPropertyName(),
                                           propName, propVal));
                return;
            }
        }
        else {
            // Only the node for the last property carries the MBean
            if (subList.size() == 0)
                child = new FolderTreeNode(propName, propVal, mbean);
            else
                child = new FolderTreeNode(propName, propVal);

            getChildrenMap().put(propVal, child);
        }

        // The recursion continues into an existing child too, so shared prefixes merge. For
        // example, adding [type=A, name=x] and then [type=A, name=y] gives one A node with
        // children x and y, each holding its own MBean.
        child.addChild(subList, mbean);
    }

}
