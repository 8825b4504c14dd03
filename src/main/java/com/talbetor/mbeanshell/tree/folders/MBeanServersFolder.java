/*
 * Lists the MBean servers of chosen types as MBeanServerFolders. The ServerResource supplies the
 * servers that match the wildcard and any of the given types. An optional predicate then narrows
 * that set further, and each remaining server is wrapped with this folder as its parent.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServer;

import java.util.Set;

import javax.annotation.Nullable;

public class MBeanServersFolder
        extends GenericFolder {
    private static final long serialVersionUID = -4411459086830380734L;

    /**
     * Accepts every server, so the filter has no effect unless a caller supplies its own
     * predicate.
     */
    private static final Predicate<MBeanServer> DefaultPredicate = new Predicate<MBeanServer>() {
        @Override
        public boolean apply(@Nullable final MBeanServer input) {
            return true;
        }
    };

    /**
     * Transient, so the predicate is left out of Java serialization.
     */
    private final transient Predicate<MBeanServer> predicate;
    /**
     * Stored as given, so passing no types gives an empty array, and the folder then lists
     * whatever getMBeanServers returns for no types.
     */
    private final MBeanServer.Type[] serverTypes;

    public MBeanServersFolder(final String name, final GenericFolder parent,
                              final MBeanServer.Type... serverTypes) {
        this(name, parent, DefaultPredicate, serverTypes);
    }

    public MBeanServersFolder(final String name, final GenericFolder parent,
                              final Predicate<MBeanServer> predicate,
                              final MBeanServer.Type... serverTypes) {
        super(name, parent);
        this.predicate = predicate;
        this.serverTypes = serverTypes;
    }

    private Predicate<MBeanServer> getPredicate() {
        return this.predicate;
    }

    private MBeanServer.Type[] getServerTypes() {
        return this.serverTypes;
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {

        // Sets.filter returns a live filtered view, and the copy into a HashSet below fixes the
        // result at call time.
        final Set<MBeanServer> matches = Sets.filter(serverResource.getMBeanServers(getWildcard(),
                                                                                    getServerTypes()),
                                                     getPredicate());
        return Sets.newHashSet(Iterables.transform(matches, new Function<MBeanServer, MBeanServerFolder>() {
            @Override
            public MBeanServerFolder apply(final MBeanServer mbeanServer) {
                // A null statement lets each server folder generate its own getServer statement
                // from the server name.
                return new MBeanServerFolder(null, MBeanServersFolder.this, mbeanServer);
            }
        }));
    }
}
