/*
 * Lists the attributes of the MBean that the enclosing MBean folder stands for, as child file
 * nodes. getChildren asks the parent chain for the MBean and reads its attribute descriptors. It
 * keeps those whose name matches this folder's wildcard converted to a regex, and wraps each match
 * in an AttributeFile bound to this folder and that MBean. The folder is named after the
 * Attributes entry of MBeanInfoType and is rendered through its own WebDAV wrapper.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.files.AttributeFile;
import com.talbetor.mbeanshell.tree.path.MBeanInfoType;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.AttributesFolderWrapper;
import com.talbetor.mbeanshell.webdav.NodeWrapper;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;

import javax.management.MBeanAttributeInfo;

public class AttributesFolder
        extends MBeanDetailFolder {
    private static final long serialVersionUID = -4564152363968877425L;

    public AttributesFolder(final MBeanFolder parent) {
        super(MBeanInfoType.Attributes.name(), parent);
    }

    @Override
    public NodeWrapper asWrapper(final ResourceType type, final String errorMsg) {
        // The wrapper receives only this folder and the resource type; errorMsg is not forwarded.
        return new AttributesFolderWrapper(this, type);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource)
            throws StatementException, MBeanShellException {
        // The lookup is inherited from MBeanDetailFolder, which delegates to the parent
        // MBeanFolder. A failure there surfaces as MBeanShellException before any filtering
        // happens.
        final MBean mbean = getMBeanForPath();
        final MBeanAttributeInfo[] attributes = mbean.getMBeanInfo().getAttributes();
        final String regex = getWildcardAsRegex();

        final Iterable<MBeanAttributeInfo> matches =
                Iterables.filter(Lists.newArrayList(attributes),
                        new Predicate<MBeanAttributeInfo>() {
                            public boolean apply(final MBeanAttributeInfo info) {
                                // String.matches requires the whole attribute name to match the
                                // regex, so a pattern that fits only part of a name does not
                                // select it.
                                return info.getName().matches(regex);
                            }
                        });

        // The matches go into a new HashSet, so children carry no order from getAttributes. Fresh
        // AttributeFile objects are built on every call.
        return Sets.newHashSet(Iterables.transform(matches, new Function<MBeanAttributeInfo, AttributeFile>() {
            public AttributeFile apply(final MBeanAttributeInfo info) {
                return new AttributeFile(info, AttributesFolder.this, mbean);
            }
        }));
    }
}
