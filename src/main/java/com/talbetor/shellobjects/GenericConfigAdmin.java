/*
 * Loads, checks and deletes the session configs of one user group, kept in the inherited name map
 * of the shell admin. initFromDbms reads the group's config rows of one Type from the
 * sessionconfigs table and initializes each one. For each row it then reads the matching
 * sessionconfigmembers rows and builds a client proxy or server link config with member objects
 * around it. Failures are logged rather than thrown. hasConfig and deleteConfig reject null or
 * empty names, and deletion is done by firing the config's delete event.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

@IncludeInDocs
public abstract class GenericConfigAdmin<T extends GenericConfig> extends GroupShellAdmin<T> {
    final private static Logger logger = Logger.getLogger(GenericConfigAdmin.class);

    /**
     * initFromDbms stores no names, only ordinal(): ClientProxyConfigInstance is 0,
     * ServerLinkConfigInstance 1 and UserSession 2, so reordering or inserting constants changes
     * which configtype rows are matched.
     */
    public static enum Type {
        ClientProxyConfigInstance,
        ServerLinkConfigInstance,
        UserSession
    }

    @Hidden
    protected GenericConfigAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public abstract GenericConfig newConfig(final String configName) throws StatementException;

    @Hidden
    public abstract Collection<? extends GenericConfig> getConfigCollection();

    public boolean hasConfig(final String configName) {
        Utils.checkNotNullOrEmpty(configName, "SessionConfig name");
        return containsName(configName);
    }

    /**
     * Validates the name, looks the config up in the inherited name map, then hands it to
     * internalDeleteConfig, whose null check applies to whatever the lookup returns.
     */
    public void deleteConfig(final String configName) throws StatementException {
        Utils.checkNotNullOrEmpty(configName, "SessionConfig name");
        final T sessionConfig = getFromNameMap(configName);
        internalDeleteConfig(sessionConfig);
    }

    @Hidden
    public void internalDeleteConfig(final T sessionConfig) {
        Utils.checkNotNull(sessionConfig, "SessionConfig");
        // Deletion here consists only of firing the config's delete event; this method removes
        // nothing from any collection itself.
        sessionConfig.fireDeleteEvent();
    }

    @Hidden
    protected void initFromDbms(final Type type) {
        Session session = null;
        try {
            // Read-only pooled session; the finally block closes it whether loading ends normally
            // or through a caught exception.
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            final List<SessionConfigInfo> sessionConfigInfos =
                    session.newObjectQuery(SessionConfigInfo.class, true)
                           .execute("select * from sessionconfigs where usergroup_ref = ? and configtype = ?",
                                    new WhereArg(getUserGroupId()),
                                    new WhereArg(type.ordinal()));

            final GroupSessionContext groupSessionContext = getGroupSessionContext();
            for (final SessionConfigInfo sessionConfigInfo : sessionConfigInfos) {

                try {
                    // An init failure is logged, and the loop still goes on to read members and
                    // build a config for that row.
                    sessionConfigInfo.init(groupSessionContext, false);
                }
                catch (final StatementException e) {
                    logger.error(getRetrieveError(sessionConfigInfo, e), e);
                }

                final List<SessionConfigMemberInfo> memberInfoList =
                        session.newObjectQuery(SessionConfigMemberInfo.class, true)
                               .execute("select * from sessionconfigmembers where config_ref = ?",
                                        new WhereArg(sessionConfigInfo.getObjectId()));

                final GenericConfig config;
                // Any type other than ClientProxyConfigInstance takes the server link branch, for
                // the config and for its members alike.
                if (type == Type.ClientProxyConfigInstance)
                    config = new ClientProxyConfig(groupSessionContext, sessionConfigInfo);
                else
                    config = new ServerLinkConfig(groupSessionContext, sessionConfigInfo);

                for (final SessionConfigMemberInfo memberInfo : memberInfoList) {
                    try {
                        // A member that fails to init is logged and skipped; the remaining members
                        // of the same config still load.
                        memberInfo.init(config, false);
                        if (type == Type.ClientProxyConfigInstance) {
                            new ClientProxyConfigMember(groupSessionContext,
                                                        config,
                                                        memberInfo);
                        }
                        else {
                            new ServerLinkConfigMember(groupSessionContext,
                                                       config,
                                                       memberInfo);
                        }
                    }
                    catch (final StatementException e) {
                        logger.error(getRetrieveError(memberInfo, e), e);
                    }
                }

                logger.info(Utils.stripNL(sessionConfigInfo.toString()) + " retrieved.");
            }
        }
        catch (final StatementException e) {
            // A StatementException or SQLException reaching here ends loading of all remaining
            // rows; only the message is logged, without the stack trace.
            logger.error("Error retrieving SessionConfig data - " + e.getMessage());
        }
        catch (final SQLException e) {
            logger.error("Error retrieving SessionConfig data - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
    }
}
