/*
 * Offers a fixed set of variable listings, each a VariablesFolder set up with a different class
 * filter and scope list. They cover all variables, each of the three scopes alone, MBean-valued
 * variables in the system scopes or in the user shell scope, and method pointers or lambda bodies.
 * The seven factories live in one static FolderChildren filled at class load and shared by every
 * instance through the StaticFolder constructor. None of them reads the ServerResource it
 * receives.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.ScopeType;
import com.melrotia.dsji.grammar.expr.LambdaBody;
import com.melrotia.dsji.grammar.expr.MethodPointer;

public class VariablesRootFolder
    extends StaticFolder {
    private static final long serialVersionUID = -4154176723664309331L;
    private static final FolderChildren folders = new FolderChildren();

    static {
        // Each entry pairs a child name with a factory that returns a new VariablesFolder on every
        // call, so no folder node is shared between calls.
        folders.add(
            new FolderChild("All",
                            new NewChildFunction() {
                                public GenericNode newChild(final ServerResource serverResource,
                                                            final String name,
                                                            final GenericFolder parent) {
                                    // Both filters are left unset here: a null class array and,
                                    // with no trailing arguments, an empty scope array.
                                    return new VariablesFolder(name, parent, (Class<?>[]) null);
                                }
                            }),
            new FolderChild("Group-system",
                            new NewChildFunction() {
                                public GenericNode newChild(final ServerResource serverResource,
                                                            final String name,
                                                            final GenericFolder parent) {
                                    // The three single-scope entries keep the null class filter
                                    // and differ only in the ScopeType passed.
                                    return new VariablesFolder(name, parent, (Class<?>[]) null,
                                                               ScopeType.GroupSystem);
                                }
                            }),
            new FolderChild("User-system", new NewChildFunction() {
                public GenericNode newChild(final ServerResource serverResource,
                                            final String name,
                                            final GenericFolder parent) {
                    return new VariablesFolder(name, parent, (Class<?>[]) null,
                                               ScopeType.UserSystem);
                }
            }),
            new FolderChild("User-shell", new NewChildFunction() {
                public GenericNode newChild(final ServerResource serverResource,
                                            final String name,
                                            final GenericFolder parent) {
                    return new VariablesFolder(name, parent, (Class<?>[]) null,
                                               ScopeType.UserShell);
                }
            }),
            new FolderChild("System-MBeans", new NewChildFunction() {
                public GenericNode newChild(final ServerResource serverResource,
                                            final String name,
                                            final GenericFolder parent) {
                    // Each MBean entry builds a fresh one-element filter array per call, so no
                    // folder shares its classTypes array with another.
                    final Class<?>[] classes = new Class<?>[]{MBean.class};
                    // System MBeans are looked up across both the group-system and user-system
                    // scopes, while User-MBeans below uses the user-shell scope alone.
                    return new VariablesFolder(name, parent, classes, ScopeType.GroupSystem, ScopeType.UserSystem);
                }
            }),
            new FolderChild("User-MBeans", new NewChildFunction() {
                public GenericNode newChild(final ServerResource serverResource,
                                            final String name,
                                            final GenericFolder parent) {
                    final Class<?>[] classes = new Class<?>[]{MBean.class};
                    return new VariablesFolder(name, parent, classes, ScopeType.UserShell);
                }
            }),
            new FolderChild("Lambdas", new NewChildFunction() {
                public GenericNode newChild(final ServerResource serverResource,
                                            final String name,
                                            final GenericFolder parent) {
                    // Lambdas filters on two classes and passes no scope types, so its scope array
                    // is empty, as in All.
                    final Class<?>[] classes = new Class<?>[]{MethodPointer.class, LambdaBody.class};
                    return new VariablesFolder(name, parent, classes);
                }
            })
        );
    }

    public VariablesRootFolder(final String name,
                               final GenericFolder parent) {
        super(name, parent, false, folders);
    }
}
