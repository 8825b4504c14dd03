/*
 * Adapts the DbmsUtils writes and integer query to the shell. Each write first skips shell objects
 * that are not persisted or are read-only. It then delegates, logs an outcome message and turns
 * SQLException into StatementException, keeping the cause. Messages go to the object's own log
 * when it supports logging, otherwise to this class's logger. Counts other than one on
 * delete-by-object and on update are logged as errors.
 */
package com.melrotia.dsji;

import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.util.DbmsUtils;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasCreateMsg;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DsjiDbmsUtils {
    private static final Logger logger = Logger.getLogger(DsjiDbmsUtils.class);

    /**
     * SupportsLogging objects get the entry at Info with writeToXmpp set to true; any other object
     * is logged through logger.info.
     */
    private static void logMessage(final DsjiSessionContext sessionContext, Object obj, String msg) {
        if (obj instanceof SupportsLogging)
            ((SupportsLogging) obj).addLogEntry(logger, LogLevel.Info, true, msg);
        else
            logger.info(msg);
    }

    /**
     * A skipped shell object returns silently, with no message logged.
     */
    public static void insert(SessionPoolProvider poolProvider, DsjiSessionContext sessionContext, Object obj) throws StatementException {
        if (obj instanceof DsjiShellObject) {
            final DsjiShellObject shellObj = (DsjiShellObject) obj;
            if (!shellObj.isPersisted() || shellObj.isReadonly())
                return;
        }

        try {
            DbmsUtils.insert(poolProvider, obj);
            // Uses the HasCreateMsg text when available. Otherwise it uses the simple class name
            // and the quoted name, which is empty when obj has no HasName. " created." is appended
            // either way.
            final String msg = ((obj instanceof HasCreateMsg)
                                ? ((HasCreateMsg) obj).getCreateMsg(obj)
                                : String.format("%s %s", obj.getClass().getSimpleName(), getVarName(obj)))
                               + " created.";
            logMessage(sessionContext, obj, msg);
        }
        catch (SQLException e) {
            throw new StatementException(e, e.getMessage());
        }
    }

    /**
     * Returns 0 without touching the database for skipped shell objects. Exactly one deleted
     * record is logged normally; any other count, including 0, is logged as an error with the
     * count.
     */
    public static int delete(SessionPoolProvider poolProvider, DsjiSessionContext sessionContext, Object obj) throws StatementException {
        if (obj instanceof DsjiShellObject) {
            final DsjiShellObject shellObj = (DsjiShellObject) obj;
            if (!shellObj.isPersisted() || shellObj.isReadonly())
                return 0;
        }

        try {
            final int numrecs = DbmsUtils.delete(poolProvider, obj);
            final String name = obj.getClass().getSimpleName();

            if (numrecs != 1)
                logger.error(String.format("%d %s records deleted.", numrecs, name));
            else
                logMessage(sessionContext, obj, String.format("%s %s deleted.", name, getVarName(obj)));

            return numrecs;
        }
        catch (SQLException e) {
            throw new StatementException(e, e.getMessage());
        }
    }

    /**
     * Every count is logged normally here. One row names the object; any other count uses the
     * number and class name, e.g. "3 Table deleted.".
     */
    public static int delete(SessionPoolProvider poolProvider, DsjiSessionContext sessionContext, Object obj, String where, WhereArg... args) throws StatementException {
        if (obj instanceof DsjiShellObject) {
            final DsjiShellObject shellObj = (DsjiShellObject) obj;
            if (!shellObj.isPersisted() || shellObj.isReadonly())
                return 0;
        }

        try {
            int numrecs = DbmsUtils.delete(poolProvider, obj, where, args);
            String msg = (numrecs == 1)
                         ? String.format("%s %s deleted.", obj.getClass().getSimpleName(), getVarName(obj))
                         : String.format("%d %s deleted.", numrecs, obj.getClass().getSimpleName());
            logMessage(sessionContext, obj, msg);
            return numrecs;
        }
        catch (SQLException e) {
            throw new StatementException(e, e.getMessage());
        }
    }

    /**
     * desc supplies the success text, e.g. "table t" gives "table t updated.". An empty updateArgs
     * is rejected by DbmsUtils.update and surfaces here as a StatementException.
     */
    public static int update(SessionPoolProvider poolProvider, DsjiSessionContext sessionContext, String desc, Object obj, UpdateArg... updateArgs) throws StatementException {
        if (obj instanceof DsjiShellObject) {
            final DsjiShellObject shellObj = (DsjiShellObject) obj;
            if (!shellObj.isPersisted() || shellObj.isReadonly())
                return 0;
        }

        try {
            final int numrecs = DbmsUtils.update(poolProvider, obj, updateArgs);
            if (numrecs == 1)
                logMessage(sessionContext, obj, String.format("%s updated.", desc));
            else
                logger.error(String.format("%d %s records updated.", numrecs, obj.getClass().getSimpleName()));

            return numrecs;
        }
        catch (SQLException e) {
            throw new StatementException(e, e.getMessage());
        }
    }

    /**
     * Gives the quoted name for HasName objects and an empty string for anything else.
     */
    private static String getVarName(final Object obj) {
        return (obj != null && obj instanceof HasName) ? Utils.quote(((HasName) obj).getName()) : "";
    }

    /**
     * Turns the SQLException from DbmsUtils.getInteger into a StatementException, keeping it as
     * the cause.
     */
    public static int getInteger(SessionPoolProvider poolProvider, String sql, WhereArg... args) throws StatementException {
        try {
            return DbmsUtils.getInteger(poolProvider, sql, args);
        }
        catch (SQLException e) {
            throw new StatementException(e, e.getMessage());
        }
    }

}
