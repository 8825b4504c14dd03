/*
 * Shared base for session admin beans. It offers static transformers that turn each GenericSession
 * into a ConnectorAdminMBean.Data row or its toString text. getAllSessions returns the name-map
 * values of the shell admin passed up to ConnectorAdminMBean. Subclasses combine the two to answer
 * counts and listings.
 */
package com.talbetor.mbeans.usersessions;

import com.google.common.base.Function;
import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.util.ValueTransformer;

import java.util.Collection;

public abstract class GenericSessionAdminMBean
      extends ConnectorAdminMBean
{
    /**
     * Each row takes the session name, user group name, config name, the to-server request and
     * post counter values from the session's message scoreboard, the remote address and the
     * connection status. The counters are read when the transform runs, so each listing reflects
     * the counts at that moment.
     */
    protected static final ValueTransformer<GenericSession, ConnectorAdminMBean.Data> DataTransformer =
          ValueTransformer.newValueTransformer(new Function<GenericSession, ConnectorAdminMBean.Data>()
                              {
                                  @Override
                                  public ConnectorAdminMBean.Data apply(final GenericSession session)
                                  {
                                      return new ConnectorAdminMBean.Data(session.getSessionName(),
                                                                          session.getUserGroup().getName(),
                                                                          session.getConfigName(),
                                                                          session.getMessageScoreBoard()
                                                                                 .getToServerRequestCounter().get(),
                                                                          session.getMessageScoreBoard()
                                                                                 .getToServerPostCounter().get(),
                                                                          session.getRemoteAddress(),
                                                                          session.getConnectionStatus());
                                  }
                              });
    /**
     * Protected and static so every subclass shares one instance; a session's text is its toString
     * result.
     */
    protected static final ValueTransformer<GenericSession, String>                   TextTransformer =
          ValueTransformer.newValueTransformer(new Function<GenericSession, String>()
                              {
                                  @Override
                                  public String apply(final GenericSession session)
                                  {
                                      return session.toString();
                                  }
                              });

    protected GenericSessionAdminMBean(final DsjiShellAdmin shellAdmin)
    {
        super(shellAdmin);
    }

    /**
     * Counts and listings in subclasses all come from this collection, the values of the shell
     * admin's name map.
     */
    protected Collection<GenericSession> getAllSessions()
    {
        return this.getShellAdmin().getNameMapValues();
    }
}
