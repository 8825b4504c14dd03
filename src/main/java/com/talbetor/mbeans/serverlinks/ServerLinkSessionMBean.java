/*
 * Exposes one ServerLinkSession over JMX by extending the user session bean and narrowing
 * getUserSession() to ServerLinkSession. Each operation forwards to the session: looking up Java
 * pids, starting a server link by name, URL, pid or regex, reporting which of those four dynamic
 * starts are allowed, and listing connectors as JSON. A StatementException from the session is
 * rethrown as an OperationsException with the same message.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.mbeans.usersessions.UserSessionMBean;
import com.talbetor.shellobjects.ServerLinkSession;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.OperationsException;

public class ServerLinkSessionMBean extends UserSessionMBean implements ServerLinkSessionMXBean {

    public ServerLinkSessionMBean(final ServerLinkSession serverLinkSession) {
        super(serverLinkSession);
    }

    /**
     * The constructor only accepts a ServerLinkSession and passes it to the superclass, which is
     * what makes this cast hold and gives every method here typed access.
     */
    protected ServerLinkSession getUserSession() {
        return (ServerLinkSession) super.getUserSession();
    }

    public String[] lookupJavaPids() throws OperationsException {
        try {
            return getUserSession().lookupJavaPids();
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String lookupJavaPidsAsJson() throws OperationsException {
        try {
            return getUserSession().lookupJavaPidsAsJson();
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }
    
    /**
     * The isDynamic...Allowed flags are not consulted before any start; whether a start is refused
     * is left to the session's own start methods.
     */
    public String startServerLinkByName(final String name) throws OperationsException {
        try {
            return getUserSession().startServerLinkByName(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String startServerLinkByUrl(final String url, final String ident) throws OperationsException {
        try {
            return getUserSession().startServerLinkByUrl(url, ident);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String startServerLinkByPid(final int pid, final String ident) throws OperationsException {
        try {
            return getUserSession().startServerLinkByPid(pid, ident);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String startServerLinkByRegex(final String regex, final String ident) throws OperationsException {
        try {
            return getUserSession().startServerLinkByRegex(regex, ident);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public boolean isDynamicServerLinkByNameAllowed() {
        return getUserSession().isDynamicServerLinkByNameAllowed();
    }

    public boolean isDynamicServerLinkByUrlAllowed() {
        return getUserSession().isDynamicServerLinkByUrlAllowed();
    }

    public boolean isDynamicServerLinkByPidAllowed() {
        return getUserSession().isDynamicServerLinkByPidAllowed();
    }

    public boolean isDynamicServerLinkByRegexAllowed() {
        return getUserSession().isDynamicServerLinkByRegexAllowed();
    }

    public String connectorsAsJson() {
        return getUserSession().connectorsAsJson();
    }
}
