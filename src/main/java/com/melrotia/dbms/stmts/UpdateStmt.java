/*
 * Builds an UPDATE statement's SQL once, when the object is created, and runs it on a Session. The
 * statement is filled from update args and where args. An update arg marked constant has its
 * attribute text written into the SET clause as it stands. Every other update arg becomes "name =
 * ?". execute binds the non-constant update values first, then the where values, all in
 * declaration order. It runs the statement inside a session transaction and returns the number of
 * rows affected.
 */
package com.melrotia.dbms.stmts;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dbms.args.SqlArg;
import com.melrotia.dbms.args.UpdateStmtArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public final class UpdateStmt
    extends Stmt {
  private static final Logger logger = Logger.getLogger(UpdateStmt.class);
  private final String updateSql;
  private final List<UpdateStmtArg> updateStmtArgs;
  private final List<WhereArg> whereArgs;

  private UpdateStmt(final String tableName,
                     final UpdateStmtArg[] updateStmtArgs,
                     final String whereSql,
                     final WhereArg... whereArgs) {
    // The SQL is fixed here, so the arg arrays' order and their constant flags must not change
    // after creation.
    this.updateSql = generateUpdateSql(tableName, updateStmtArgs, whereSql);
    this.updateStmtArgs = Arrays.asList(updateStmtArgs);
    this.whereArgs = Arrays.asList(whereArgs);
  }

  public static UpdateStmt create(final String tableName,
                                  final UpdateStmtArg[] updateStmtArgs,
                                  final String whereSql,
                                  final WhereArg... whereArgs) {
    return new UpdateStmt(tableName, updateStmtArgs, whereSql, whereArgs);
  }

  private List<UpdateStmtArg> getUpdateStmtArgs() {return this.updateStmtArgs;}

  private List<WhereArg> getWhereArgs() {return this.whereArgs;}

  private String getUpdateSql() {return this.updateSql;}

  // Utility method to apply values to the update statement.  Values are applied
  // in the order of the update args
  public void setUpdateArgs(final Object... objArgs) {
    // A value is assigned by position across all update args, constant ones included. Passing more
    // values than there are args makes get throw; passing fewer leaves the remaining args
    // unchanged.
    int cnt = 0;
    for (final Object objArg : objArgs) {
      final UpdateStmtArg arg = getUpdateStmtArgs().get(cnt++);
      arg.setValue(objArg);
    }
  }

  // Utility method to apply values to the where statement.  Values are applied
  // in the order of the where args
  public void setWhereArgs(final Object... objArgs) {
    int cnt = 0;
    for (final Object objArg : objArgs) {
      final WhereArg arg = getWhereArgs().get(cnt++);
      arg.setValue(objArg);
    }
  }

  // Execute the update with values as passed in for the update and where clauses
  public int execute(final Session session)
      throws SQLException {

    setSession(session);
    session.beginTransaction();

    int numrecs;
    try {
      // Stmt prepares the SQL only when it has no statement yet, so later executes reuse the
      // statement prepared on the first call.
      newPreparedStatement(getUpdateSql());

      // Placeholders are counted from 1. For args [a constant, b, c] with one where arg, b binds
      // to 1, c to 2 and the where value to 3, matching the ? order in the SQL.
      int k = 1;
      for (final UpdateStmtArg arg : getUpdateStmtArgs())
        if (!arg.isConstant())
          arg.applyValue(k++, getPreparedStatement());

      for (final WhereArg arg : getWhereArgs())
        arg.applyValue(k++, getPreparedStatement());

      numrecs = getPreparedStatement().executeUpdate();
    }
    catch (SQLException e) {
      // The SQL is logged with the error and the exception is rethrown. On failure the commit
      // below is skipped.
      logger.error("With SQL: " + getUpdateSql(), e);
      throw e;
    }

    session.commitTransaction();

    return numrecs;
  }

  // Generate the SQL for an Update
  public static String generateUpdateSql(final String tableName,
                                                SqlArg[] updateArgs,
                                                final String whereSql) {
    final StringBuilder sbuf = new StringBuilder("UPDATE " + tableName + " SET ");

    final List<String> strList = Lists.newArrayList();
    for (final SqlArg arg : updateArgs) {

      // A constant arg contributes only its attribute text. For args [a constant, b], the SET
      // clause is the attribute text of a, then ", b = ?".
      if (arg.isConstant())
        strList.add(arg.getAttribName());
      else
        strList.add(arg.getAttribName() + " = ?");
    }

    Joiner.on(", ").appendTo(sbuf, strList);

    // A null or empty whereSql leaves out the WHERE clause, so the update then applies to every
    // row in the table.
    if (!Strings.isNullOrEmpty(whereSql))
      sbuf.append(" WHERE ").append(whereSql);

    return sbuf.toString();
  }
}
