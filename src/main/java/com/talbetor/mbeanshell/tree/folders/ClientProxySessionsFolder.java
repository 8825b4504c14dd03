/*
 * Lists the client proxy user sessions that the server resource returns for this folder's
 * wildcard. Each session becomes a UserSessionSummaryFolder, named by the session's folder name,
 * holding the session and parented by this folder.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ClientProxySession;

import java.util.Set;

public class ClientProxySessionsFolder
        extends GenericFolder {
    private static final long serialVersionUID = -288171252690783823L;

    public ClientProxySessionsFolder(String name, GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(ServerResource serverResource) {
        // The summary folders are created eagerly into a new HashSet each time the children are
        // requested; no ordering from the server resource survives.
        return Sets.newHashSet(
                Iterables.transform(serverResource.getClientProxyUserSessions(getWildcard()),
                        new Function<ClientProxySession, UserSessionSummaryFolder>() {
                            public UserSessionSummaryFolder apply(final ClientProxySession session) {
                                return new UserSessionSummaryFolder(session.getFolderName(),
                                        session, ClientProxySessionsFolder.this);
                            }
                        }));
    }
}
