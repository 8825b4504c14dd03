/*
 * Lists client proxy connectors as MBeanFolders, optionally restricted to one user session.
 * getChildren fetches the connectors for this folder's wildcard from the server resource. It keeps
 * all of them when no session was given, and otherwise keeps only those whose session has the same
 * object id. Each connector that passes is then wrapped through MBeanFolder.newMBeanFolder.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.UserSession;

import java.util.Set;

public class ClientProxyConnectorsFolder
        extends GenericFolder {
    private static final long serialVersionUID = -8007997240396615901L;
    /**
     * Null when the folder is built through the two-argument constructor, which means no session
     * filter is applied.
     */
    private final UserSession userSession;

    public ClientProxyConnectorsFolder(final String folderName, final GenericFolder parent) {
        // ClientProxySummaryFolder uses this form, so its "ClientProxies" child shows every
        // connector that matches the wildcard.
        this(null, folderName, parent);
    }

    public ClientProxyConnectorsFolder(final UserSession userSession, final String folderName,
                                       final GenericFolder parent) {
        super(folderName, parent);
        this.userSession = userSession;
    }

    private UserSession getUserSession() {
        return this.userSession;
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {

        // Without a user session all connectors are shown, otherwise only those of that session
        final Set<ClientProxyConnector> sessionSet =
                Sets.newHashSet(Iterables.filter(serverResource.getClientProxyConnectors(getWildcard()),
                        new Predicate<ClientProxyConnector>() {
                            public boolean apply(final ClientProxyConnector conn) {
                                // The null check comes first, so the unfiltered case never reads a
                                // connector's session. For example, with a session of object id 7,
                                // a connector whose session id is 7 is kept and one whose id is 8
                                // is dropped.
                                return getUserSession() == null
                                        || conn.getSession().getObjectId() == getUserSession().getObjectId();
                            }
                        }));

        // Filtering into one set and transforming into a second new set makes both passes eager,
        // so the predicate runs once per connector on each call.
        return Sets.newHashSet(Iterables.transform(sessionSet, new Function<ClientProxyConnector, MBeanFolder>() {
            public MBeanFolder apply(final ClientProxyConnector connector) {
                return MBeanFolder.newMBeanFolder(connector, ClientProxyConnectorsFolder.this);
            }
        }));
    }
}
