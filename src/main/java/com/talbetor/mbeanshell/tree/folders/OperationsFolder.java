/*
 * Lists the operations of the MBean above this folder as operation files, filtered by the folder's
 * wildcard. getChildren reads the operation descriptors from the MBean's info and keeps those
 * whose formal operation name matches the wildcard regex. It wraps each one in an OperationFile
 * tied to this folder, the MBean's interface name and the MBean itself. The folder also supplies
 * its own WebDAV wrapper and renders its JSON return value through a string value.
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
import com.talbetor.mbeanshell.tree.StringValue;
import com.talbetor.mbeanshell.tree.files.OperationFile;
import com.talbetor.mbeanshell.tree.path.MBeanInfoType;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.NodeWrapper;
import com.talbetor.mbeanshell.webdav.OperationsFolderWrapper;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;

import java.util.Map;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

import org.apache.log4j.Logger;

public class OperationsFolder
    extends MBeanDetailFolder
{
    private static final Logger logger = Logger.getLogger(OperationsFolder.class);

    private static final long serialVersionUID = -4829516862377083085L;

    public OperationsFolder(final MBeanFolder parent) {
        super(MBeanInfoType.Operations.name(), parent);
    }

    @Override
    public NodeWrapper asWrapper(final ResourceType type,
                                 final String errorMsg) {
        // Returns an OperationsFolderWrapper built from this folder and the requested type.
        return new OperationsFolderWrapper(this, type);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource)
        throws StatementException, MBeanShellException {
        final MBean mbean = this.getMBeanForPath();
        // The info and the interface name are read once, outside the anonymous classes, so every
        // OperationFile built below shares the same values.
        final MBeanInfo mbeanInfo = mbean.getMBeanInfo();
        final String interfaceName = mbean.getInterfaceName();

        final MBeanOperationInfo[] operationInfos = mbeanInfo.getOperations();
        final String regex = this.getWildcardAsRegex();
        // The array is copied into a list so Guava can filter it; an MBean with no operations
        // gives an empty array and so an empty result set.
        final Iterable<MBeanOperationInfo> matches = Iterables.filter(Lists.newArrayList(operationInfos),
                                                                      new Predicate<MBeanOperationInfo>() {
                                                                          @Override
                                                                          public boolean apply(final MBeanOperationInfo info) {
                                                                              // Matching uses the formal operation name from MBean
                                                                              // rather than info.getName(), so the wildcard is
                                                                              // compared with that form, and String.matches needs
                                                                              // the whole name to match.
                                                                              return MBean
                                                                                  .getFormalOperationName(mbean, info)
                                                                                  .matches(regex);
                                                                          }
                                                                      });
        final Iterable<OperationFile> operations = Iterables.transform(matches,
                                                                       new Function<MBeanOperationInfo, OperationFile>() {
                                                                           @Override
                                                                           public OperationFile apply(final MBeanOperationInfo info) {
                                                                               return new OperationFile(info,
                                                                                                        OperationsFolder.this,
                                                                                                        interfaceName,
                                                                                                        mbean);
                                                                           }
                                                                       });

        // The filter and transform are lazy views; building the set here evaluates them once, so
        // each call creates new OperationFile objects.
        return Sets.newHashSet(operations);
    }

    @Override
    public String asJsonValue(final Map<String, String> requestParams) {
        // The stored JSON return value is wrapped in a StringValue, and that object is serialised
        // instead of the stored text being returned directly.
        final String json = this.getJsonReturnValue();
        final StringValue stringValue = new StringValue(json);
        return JsonSupport.asJson(stringValue);
    }

}
