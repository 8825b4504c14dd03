/*
 * Lists the server link user sessions that match this folder's wildcard, each shown as a user
 * session summary folder named by the session's own folder name and holding the session.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ServerLinkSession;

import java.util.Set;

public class ServerLinkSessionsFolder
    extends GenericFolder
{
    private static final long serialVersionUID = 954041466365025546L;

    public ServerLinkSessionsFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        return Sets.newHashSet(Iterables.transform(serverResource.getServerLinkUserSessions(getWildcard()),
                                                   new Function<ServerLinkSession, UserSessionSummaryFolder>() {
                                                       public UserSessionSummaryFolder apply(final ServerLinkSession session) {
                                                           // Argument order here is name first, then the
                                                           // session, then this folder as parent, whereas
                                                           // ServerLinkConnectorsFolder takes the session
                                                           // first.
                                                           return new UserSessionSummaryFolder(session.getFolderName(),
                                                                                               session,
                                                                                               ServerLinkSessionsFolder.this);
                                                       }
                                                   }));
    }

}
