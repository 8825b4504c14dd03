package com.talbetor.mbeanshell.grammar;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.tree.path.Path;

/**
 * One user's current MBean shell directory: cd sets it, pwd prints it. It starts at the root.
 */
public class MBeanShellContext {
    private final UserSessionContext sessionContext;
    /**
     * Null until the first getPath; both accessors are synchronized so it is built only once.
     */
    private Path path;

    public MBeanShellContext(final UserSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public synchronized Path getPath() {
        // Built on first use: the session's server resource is not ready while the session is built.
        if (this.path == null)
            this.path = new Path(this.sessionContext.getServerResource());
        return this.path;
    }

    public synchronized void setPath(final Path path) {
        // A null path makes the next getPath start again at the root.
        this.path = path;
    }
}
