/*
 * Checks that an object's name is not already used in its table, optionally only within one user
 * group. Both public methods build a count query on the table that ClassSchema gives for the
 * object, and throw StatementException if any row matches.
 */
package com.talbetor.util;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.query.ClassSchema;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class TalbeTorDbmsUtils {

    public static void checkForUniqueName(final SessionPoolProvider poolProvider,
                                          final HasName obj)
            throws StatementException {
        // A null where clause leaves only the name condition, and the varargs array is empty.
        checkForUniqueName(poolProvider, obj, null);
    }

    public static void checkForUniqueNameForGroup(final SessionPoolProvider poolProvider,
                                                  final HasNameForGroup obj)
            throws StatementException {
        // Adds the group condition, so the same name may exist in different groups.
        checkForUniqueName(poolProvider, obj, "usergroup_ref = ?", new WhereArg(obj.getUserGroupId()));
    }

    private static void checkForUniqueName(final SessionPoolProvider poolProvider,
                                           final HasName obj,
                                           final String whereClause,
                                           final WhereArg... whereArgs)
            throws StatementException {
        try {
            final ClassSchema schema = ClassSchema.getClassSchema(obj);
            // With a group this becomes "select count(*) from T where name = ? AND usergroup_ref =
            // ?", where T is the schema's table name.
            final PrintString ps = new PrintString("select count(*) from " + schema.getTableName() + " where name = ?");
            if (!Strings.isNullOrEmpty(whereClause))
                ps.print(" AND " + whereClause);

            // The name argument goes first so the arguments follow the order of the placeholders,
            // for example [name, groupId].
            final List<WhereArg> argList = Lists.newArrayList(new WhereArg(obj.getName()));
            if (whereArgs != null)
                argList.addAll(Arrays.asList(whereArgs));

            final int cnt =
                    DsjiDbmsUtils.getInteger(poolProvider, ps.toString(), argList.toArray(new WhereArg[argList.size()]));

            if (cnt > 0)
                throw new StatementException("%s %s already exists.", obj.getClass().getSimpleName(), Utils.quote(obj.getName()));

        }
        catch (SQLException e) {
            // A SQLException is rethrown as a StatementException wrapping it.
            throw new StatementException(e);
        }
    }
}
