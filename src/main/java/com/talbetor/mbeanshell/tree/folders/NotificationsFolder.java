/*
 * Lists the notifications of the MBean that owns this folder, limited to names that match the
 * folder's wildcard. It resolves the MBean from the path and asks the context manager for that
 * MBean's context. It then filters the context's notification node names by regex and maps each
 * remaining name back to the notification file held by that same context.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanContext;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.files.NotificationFile;
import com.talbetor.mbeanshell.tree.path.MBeanInfoType;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanContextManager;

import java.util.Set;

public class NotificationsFolder
    extends MBeanDetailFolder
{

    private static final long serialVersionUID = 2222524438858020822L;

    public NotificationsFolder(final MBeanFolder parent) {
        // The folder name is the name of the enum constant, so it is always the Notifications
        // entry of MBeanInfoType.
        super(MBeanInfoType.Notifications.name(), parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource)
        throws MBeanShellException {
        // The regex is computed once, before filtering, so every name is tested against the same
        // pattern; String.matches needs the whole name to match, not just a part of it.
        final String regex = this.getWildcardAsRegex();
        final MBean mbean = this.getMBeanForPath();
        final MBeanContextManager manager = getMBeanContextManagerSource().getMBeanContextManager();
        // The same context object serves both the name list and the element lookup below, so names
        // and files come from one source.
        final MBeanContext mbeanContext = manager.getMBeanContext(mbean);
        final Iterable<String> matches = Iterables.filter(mbeanContext.getNotificationNodeNames(),
                                                          new Predicate<String>() {
                                                              @Override
                                                              public boolean apply(final String name) {
                                                                  return name.matches(regex);
                                                              }
                                                          });

        return Sets.newHashSet(Iterables.transform(matches,
                                                   new Function<String, NotificationFile>() {
                                                       @Override
                                                       public NotificationFile apply(final String name) {
                                                           // Returns the element that the context holds for
                                                           // that name instead of creating a new file here.
                                                           return mbeanContext.getNotificationElement(name);
                                                       }
                                                   }));
    }
}
