/*
 * Builds a two-child folder for one user session: an MBean child made by
 * MBeanFolder.newMBeanFolder for the session, and a connectors child whose kind depends on the
 * session type. Unlike the static summary folders, the FolderChildren list is built per instance
 * because each factory captures the session passed to the constructor. The serverResource argument
 * the factories receive is ignored.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ClientProxySession;
import com.talbetor.shellobjects.UserSession;

public class UserSessionSummaryFolder
        extends StaticFolder {
    private static final long serialVersionUID = -9153859817756455303L;

    public UserSessionSummaryFolder(final String name,
                                    final UserSession userSession,
                                    final GenericFolder parent) {
        // The second child is picked once, at construction. A ClientProxySession gets
        // ClientProxies, holding a ClientProxyConnectorsFolder. Any other session, including null
        // since instanceof is false for null, gets ServerLinks with a ServerLinkConnectorsFolder.
        super(name, parent,
              false,
              new FolderChildren(
                      new FolderChild("MBean",
                                      new NewChildFunction() {
                                          public GenericNode newChild(final ServerResource serverResource,
                                                                      final String name,
                                                                      final GenericFolder parent) {
                                              // Uses the constructor's userSession, not a value
                                              // from the folder passed in; the name parameter here
                                              // is the child's name and shadows the constructor's
                                              // name.
                                              return MBeanFolder.newMBeanFolder(userSession, name, parent);
                                          }
                                      }),
                      (userSession instanceof ClientProxySession)
                      ?
                      new FolderChild("ClientProxies",
                                      new NewChildFunction() {
                                          public GenericNode newChild(final ServerResource serverResource,
                                                                      final String name,
                                                                      final GenericFolder parent) {
                                              return new ClientProxyConnectorsFolder(userSession, name, parent);
                                          }
                                      }
                      )
                      :
                      new FolderChild("ServerLinks",
                                      new NewChildFunction() {
                                          public GenericNode newChild(final ServerResource serverResource,
                                                                      final String name,
                                                                      final GenericFolder parent) {
                                              return new ServerLinkConnectorsFolder(userSession, name, parent);
                                          }
                                      }
                      ))
        );
    }
}
