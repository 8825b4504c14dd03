/*
 * Specializes the session bean for UserSession. The held connector is cast to UserSession, and the
 * bean's name comes from the session's client-side MBean server name. JSON, connection description
 * and evaluate calls are forwarded to the session, with StatementException turned into
 * OperationsException carrying only the message.
 */
package com.talbetor.mbeans.usersessions;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.talbetor.shellobjects.UserSession;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import javax.management.OperationsException;

public abstract class UserSessionMBean
      extends GenericSessionMBean
{
    public UserSessionMBean(final UserSession session)
    {
        super(session);
    }

    protected UserSession getUserSession()
    {
        // The cast holds because the constructor passes only a UserSession up to be stored as the
        // connector.
        return (UserSession) super.getConnector();
    }

    @Override
    public String getMBeanName()
    {
        // Replaces the config-and-host name computed in GenericSessionMBean's constructor, and is
        // read from the session on every call.
        return this.getUserSession().getClientSideUserSessionMBeanServerName();
    }

    private <T> T executeStatement(final String stmt)
          throws OperationsException
    {
        try
        {
            final UserSession session = this.getUserSession();
            final UserSessionContext sessionContext = session.getSessionContext();
            // An unchecked cast to whatever type the caller expects; a mismatch shows up as a
            // ClassCastException where the result is used.
            return (T) sessionContext.executeStatement(stmt);
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    private String getClientMBeanStmt()
    {
        // Builds statement text of the form MBeanServerAdmin.getServer(quoted server
        // name).getMBean(quoted object name), using the session's client-side names.
        return String.format("%s.getServer(%s).getMBean(%s)",
                             MBeanServerAdmin.class.getSimpleName(),
                             Utils.quote(this.getUserSession().getClientSideUserSessionMBeanServerName()),
                             Utils.quote(this.getUserSession().getClientSideUserSessionObjectName()));
    }

    @Override
    public String asJson()
    {
        return this.getUserSession().asJson();
    }

    /**
     * StatementException is rethrown as OperationsException with only its message, so JMX clients
     * need no talbetor classes to read it.
     */
    public String getConnectionDesc()
          throws OperationsException
    {
        try
        {
            return this.getUserSession().getConnectionDesc();
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    public String evaluate(final String input)
          throws OperationsException
    {
        try
        {
            // The input is evaluated by the session itself, and any StatementException is passed
            // on as an OperationsException with only its message.
            return this.getUserSession().evaluate(input);
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }
}
