/*
 * Lists server link connectors as MBean folders, optionally limited to those of one user session.
 * Connectors come from the server resource by wildcard and are kept when either no session was
 * given or the connector's session has the same object id. Each kept connector becomes an MBean
 * folder under this folder.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.UserSession;

import java.util.Set;

public class ServerLinkConnectorsFolder
    extends GenericFolder
{
    private static final long serialVersionUID = -5999056667229448554L;

    /**
     * Null means no session filter: every connector that the resource returns for the wildcard is
     * listed.
     */
    private final UserSession userSession;

    public ServerLinkConnectorsFolder(final String name, final GenericFolder parent) {
        // The two-argument form, used by the server link summary entry, passes a null session, so
        // connectors of every session appear.
        this(null, name, parent);
    }

    public ServerLinkConnectorsFolder(final UserSession userSession,
                                      final String folderName,
                                      final GenericFolder parent) {
        super(folderName, parent);
        this.userSession = userSession;
    }

    private UserSession getUserSession() {
        return this.userSession;
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {

        // The first argument, false, is passed to getServerLinkConnectors as it stands; collecting
        // into a set here also drops connectors that compare equal.
        final Set<ServerLinkConnector> sessionSet = Sets.newHashSet(Iterables.filter(serverResource.getServerLinkConnectors(false,
                                                                                                                           getWildcard()),
                                                                                     new Predicate<ServerLinkConnector>() {
                                                                                         public boolean apply(final ServerLinkConnector conn) {
                                                                                             // With a session set, a connector is kept when its
                                                                                             // session's getObjectId() and the folder session's
                                                                                             // getObjectId() are equal under ==; for example, ids
                                                                                             // 7 and 7 keep the connector, and ids 7 and 8 drop
                                                                                             // it.
                                                                                             return getUserSession() == null
                                                                                                    || (conn.getSession()
                                                                                                            .getObjectId() == getUserSession()
                                                                                                                   .getObjectId());
                                                                                         }
                                                                                     }));

        // Mapping runs over the set that has already been filtered, so each kept connector is
        // wrapped once.
        return Sets.newHashSet(Iterables.transform(sessionSet,
                                                   new Function<ServerLinkConnector, MBeanFolder>() {
                                                       public MBeanFolder apply(final ServerLinkConnector connector) {
                                                           return MBeanFolder.newMBeanFolder(connector,
                                                                                             ServerLinkConnectorsFolder.this);
                                                       }
                                                   }));
    }
}
