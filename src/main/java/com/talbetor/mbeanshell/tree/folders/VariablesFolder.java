/*
 * Lists shell variables as tree nodes, turning each variable into a folder or file according to
 * the runtime type of its value. A folder keeps an optional class filter and a list of scope
 * types; getChildren passes them, with the folder's wildcard, to ServerResource.getVariables. It
 * then maps each VariableInfo through a chain of isOfType checks to MBean, server, beacon, timer,
 * listener, proxy or link nodes, array folders, object folders or nested VariablesFolders, and
 * anything unmatched becomes a VariableFile. The children are rebuilt on every getChildren call,
 * and asWrapper exposes the folder as a VariablesFolderWrapper.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.conf.GroupServerVariables;
import com.talbetor.conf.UserServerVariables;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.ShellObjectFunction;
import com.talbetor.mbeanshell.tree.files.BeaconFile;
import com.talbetor.mbeanshell.tree.files.ClientProxyConfigFile;
import com.talbetor.mbeanshell.tree.files.NotifListenerFile;
import com.talbetor.mbeanshell.tree.files.ServerLinkConfigFile;
import com.talbetor.mbeanshell.tree.files.TimerFile;
import com.talbetor.mbeanshell.tree.files.VariableFile;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.NodeWrapper;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.talbetor.mbeanshell.webdav.VariablesFolderWrapper;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.GroupMBeans;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.UserMBeans;
import com.melrotia.dsji.ScopeType;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.dsji.Variables;

import java.util.Set;

/**
 * The wildcard and getNameCount used by getChildren are inherited, and the parent VariableInfo
 * goes to the FolderWithSummary constructor.
 */
public class VariablesFolder
        extends FolderWithSummary {
    private static final long serialVersionUID = 3512328936287376503L;

    /**
     * Class filter handed unchanged to getVariables; the folders in VariablesRootFolder pass null
     * here for their All and per-scope listings, and an explicit array for the MBean and lambda
     * ones.
     */
    private final Class<?>[] classTypes;
    /**
     * Scope types from the varargs parameter; when the caller gives none, Java passes an empty
     * array rather than null.
     */
    private final ScopeType[] scopeTypes;

    public VariablesFolder(final String name,
                           final GenericFolder parent,
                           final Class<?>[] classTypes,
                           final ScopeType... scopeTypes) {
        // Delegates with a null parent VariableInfo, the form used by the top-level folders.
        this(name, parent, null, classTypes, scopeTypes);
    }

    /**
     * The parent VariableInfo is set when this folder stands for a Variables-valued variable, as
     * getChildren does for nested user or group variables.
     */
    public VariablesFolder(final String name,
                           final GenericFolder parent,
                           final VariableInfo parentVarInfo,
                           final Class<?>[] classTypes,
                           final ScopeType... scopeTypes) {
        super(name, parent, parentVarInfo);
        this.classTypes = classTypes;
        this.scopeTypes = scopeTypes;
        // Runs after super so getNodeName already returns the name given to the constructor; the
        // folder's statement becomes that name.
        this.setStatement(this.getNodeName());
    }

    @Override
    public NodeWrapper asWrapper(final ResourceType resourceType,
                                 final String href) {
        // The href argument is not used; the wrapper gets only this folder and the resource type.
        return new VariablesFolderWrapper(this, resourceType);
    }

    private Class<?>[] getClassTypes() {
        return this.classTypes;
    }

    private ScopeType[] getScopeTypes() {
        return this.scopeTypes;
    }

    /**
     * A branch matches only when the value is non-null, its recorded class is the given class or a
     * subtype, and its array flag equals isArray. Because class and array flag are checked
     * separately, one class serves both its single and its array branch. A variable whose value is
     * null matches no branch and ends as a VariableFile.
     */
    private boolean isOfType(final VariableInfo varInfo,
                             final Class<?> clazz,
                             final boolean isArray) {
        return varInfo.getValue() != null &&
               clazz.isAssignableFrom(varInfo.getClazz()) &&
               varInfo.isAnArray() == isArray;
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // The transform is lazy, but Sets.newHashSet consumes it at once, so every mapping runs
        // here. Each call queries the ServerResource afresh and returns new nodes, and nodes that
        // are equal under their equals method appear once in the result.
        return Sets.newHashSet(
                Iterables.transform(
                        serverResource.getVariables(this.getWildcard(), this.getClassTypes(), this.getScopeTypes()),
                        new Function<VariableInfo, GenericNode>() {
                            public GenericNode apply(final VariableInfo varInfo) {
                                // The checks below are tried in order and the first match returns,
                                // so the variable's name and value are read once here for all of
                                // them.
                                final String name = varInfo.getName();
                                final VariablesFolder parent = VariablesFolder.this;
                                final Object val = varInfo.getValue();

                                // For example, a non-array variable holding an MBean becomes an
                                // MBeanFolder named after the variable, with an empty second
                                // string; a non-array MBeanServer becomes an MBeanServerFolder.
                                if (isOfType(varInfo, MBean.class, false))
                                    return new MBeanFolder(true, name, "", parent, (MBean) val);
                                else if (isOfType(varInfo, MBeanServer.class, false))
                                    return new MBeanServerFolder(name, parent, (MBeanServer) val);
                                else if (isOfType(varInfo, MBeanServer.class, true))
                                    return new ShellObjectArrayFolder<MBeanServer>(name, parent, varInfo,
                                                                                                (MBeanServer[]) val,
                                                                                                new ShellObjectFunction<MBeanServer, GenericNode>(
                                                                                                        varInfo) {
                                                                                                    // Server elements are named by getStmt on the
                                                                                                    // function, unlike the other arrays below, whose
                                                                                                    // elements are named by their own getName.
                                                                                                    public GenericNode apply(final MBeanServer server) {
                                                                                                        return new MBeanServerFolder(
                                                                                                                this.getStmt(
                                                                                                                        server),
                                                                                                                this.getParent(),
                                                                                                                server);
                                                                                                    }
                                                                                                });
                                else if (isOfType(varInfo, Beacon.class, false))
                                    return new BeaconFile(name, parent, varInfo, (Beacon) val);
                                else if (isOfType(varInfo, Beacon.class, true))
                                    return new ShellObjectArrayFolder<Beacon>(name, parent, varInfo,
                                                                                           (Beacon[]) val,
                                                                                           new ShellObjectFunction<Beacon, GenericNode>(
                                                                                                   varInfo) {
                                                                                               public GenericNode apply(
                                                                                                       final Beacon beacon) {
                                                                                                   // Every element file receives the VariableInfo of
                                                                                                   // the whole array variable, not one of its own.
                                                                                                   return new BeaconFile(
                                                                                                           beacon.getName(),
                                                                                                           this.getParent(),
                                                                                                           varInfo,
                                                                                                           beacon);
                                                                                               }
                                                                                           });
                                else if (isOfType(varInfo, Timer.class, false))
                                    return new TimerFile(name, parent, varInfo, (Timer) val);
                                else if (isOfType(varInfo, Timer.class, true))
                                    return new ShellObjectArrayFolder<Timer>(name, parent, varInfo,
                                                                                          (Timer[]) val,
                                                                                          new ShellObjectFunction<Timer, GenericNode>(
                                                                                                  varInfo) {
                                                                                              public GenericNode apply(
                                                                                                      final Timer timers) {
                                                                                                  // Timer elements, like beacons, listeners, proxy
                                                                                                  // configs and link configs, become files named by
                                                                                                  // the element's getName, so two elements with the
                                                                                                  // same name give children with the same name.
                                                                                                  return new TimerFile(
                                                                                                          timers.getName(),
                                                                                                          this.getParent(),
                                                                                                          varInfo,
                                                                                                          timers);
                                                                                              }
                                                                                          });
                                else if (isOfType(varInfo, NotifListener.class, false))
                                    return new NotifListenerFile(name, parent, varInfo, (NotifListener) val);
                                else if (isOfType(varInfo, NotifListener.class, true))
                                    return new ShellObjectArrayFolder<NotifListener>(name, parent, varInfo,
                                                                                                  (NotifListener[]) val,
                                                                                                  new ShellObjectFunction<NotifListener, GenericNode>(
                                                                                                          varInfo) {
                                                                                                      public GenericNode apply(
                                                                                                              final NotifListener listener) {
                                                                                                          return new NotifListenerFile(
                                                                                                                  listener.getName(),
                                                                                                                  this.getParent(),
                                                                                                                  varInfo,
                                                                                                                  listener);
                                                                                                      }
                                                                                                  });

                                else if (isOfType(varInfo, ClientProxyConfig.class, false))
                                    return new ClientProxyConfigFile(name, parent, varInfo, (ClientProxyConfig) val);
                                else if (isOfType(varInfo, ClientProxyConfig.class, true))
                                    return new ShellObjectArrayFolder<ClientProxyConfig>(name, parent,
                                                                                                      varInfo,
                                                                                                      (ClientProxyConfig[]) val,
                                                                                                      new ShellObjectFunction<ClientProxyConfig, GenericNode>(
                                                                                                              varInfo) {
                                                                                                          public GenericNode apply(
                                                                                                                  final ClientProxyConfig config) {
                                                                                                              return new ClientProxyConfigFile(
                                                                                                                      config.getName(),
                                                                                                                      this.getParent(),
                                                                                                                      varInfo,
                                                                                                                      config);
                                                                                                          }
                                                                                                      });

                                else if (isOfType(varInfo, ServerLinkConfig.class, false))
                                    return new ServerLinkConfigFile(name, parent, varInfo, (ServerLinkConfig) val);
                                else if (isOfType(varInfo, ServerLinkConfig.class, true))
                                    return new ShellObjectArrayFolder<ServerLinkConfig>(name, parent,
                                                                                                     varInfo,
                                                                                                     (ServerLinkConfig[]) val,
                                                                                                     new ShellObjectFunction<ServerLinkConfig, GenericNode>(
                                                                                                             varInfo) {
                                                                                                         public GenericNode apply(
                                                                                                                 final ServerLinkConfig config) {
                                                                                                             return new ServerLinkConfigFile(
                                                                                                                     config.getName(),
                                                                                                                     this.getParent(),
                                                                                                                     varInfo,
                                                                                                                     config);
                                                                                                         }
                                                                                                     });

                                else if (isOfType(varInfo, UserMBeans.class, false))
                                    return ((UserMBeans) val).asObjectFolder(name, parent, varInfo);
                                else if (isOfType(varInfo, GroupMBeans.class, false))
                                    return ((GroupMBeans) val).asObjectFolder(name, parent, varInfo);

                                else if (isOfType(varInfo, Variables.class, false)) {
                                    // A Variables value becomes a nested folder only when the
                                    // variable's name equals one of these two enum constant names
                                    // and getNameCount for that name is below one. The nested
                                    // folder has no class filter and an empty scope list. Any
                                    // other Variables value, or one whose count is one or more,
                                    // falls through to a VariableFile.
                                    final String userVars = UserServerVariables.vars.name();
                                    // getNameCount is evaluated only when the name matches,
                                    // because && stops at the first false operand.
                                    if (name.equals(userVars) && getNameCount(userVars) < 1)
                                        return new VariablesFolder(name, parent, varInfo, (Class<?>[]) null);

                                    // Reached when the name is not the user variables name or its
                                    // count is one or more; the same test then runs for the group
                                    // variables name.
                                    final String groupVars = GroupServerVariables.groupVars.name();
                                    if (name.equals(groupVars) && getNameCount(groupVars) < 1)
                                        return new VariablesFolder(name, parent, varInfo, (Class<?>[]) null);
                                }
                                // Fallback for every variable no branch returned for: null values,
                                // types not listed above, and Variables values that failed the
                                // name checks.
                                return new VariableFile(varInfo, VariablesFolder.this);
                            }
                        }
                )
        );
    }
}
