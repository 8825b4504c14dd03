/*
 * A tree file under a ClientProxySessionsFolder wrapping one UserSession and named by its session
 * id; it adds nothing beyond GenericFile.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.folders.ClientProxySessionsFolder;
import com.talbetor.shellobjects.UserSession;

public class UserSessionFile extends GenericFile<UserSession>
{
    private static final long serialVersionUID = 8550068451988338636L;

    public UserSessionFile(final String sessionId, final ClientProxySessionsFolder parent, final UserSession userSession)
    {
        super(sessionId, parent, userSession);
    }
}
