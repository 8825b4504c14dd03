package com.melrotia.dbms.stmts;

import com.google.common.base.Strings;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.util.PrintString;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A DELETE whose SQL is built once and reused on each execute, with where values bound by
 * position.
 */
public final class DeleteStmt
    extends Stmt {
  private static final Logger logger = Logger.getLogger(DeleteStmt.class);
  private final String deleteSql;
  private final List<WhereArg> whereArgs;

  private DeleteStmt(final String tableName, final String whereSql, final WhereArg... whereArgs) {
    this.deleteSql = generateDeleteSql(tableName, whereSql);
    // The order of whereArgs is the order their values are bound to the ? markers in whereSql.
    this.whereArgs = Arrays.asList(whereArgs);
  }

  public static DeleteStmt create(final String tableName, final WhereArg... whereArgs) {
    return new DeleteStmt(tableName, null, whereArgs);
  }

  public static DeleteStmt create(final String tableName, final String seqName, final WhereArg... whereArgs) {
    return new DeleteStmt(tableName, seqName, whereArgs);
  }

  // Builds the SQL statement for a delete.
  // The SQL statement is only built one time for each delete statement object,
  // rather than each time the delete is executed
  public static String generateDeleteSql(final String tableName, final String whereSql) {
    final PrintString sql = new PrintString("DELETE FROM " + tableName);
    if (!Strings.isNullOrEmpty(whereSql))
      sql.print(" WHERE ").print(whereSql);

    return sql.toString();
  }

  // Access the SQL generated for the delete
  private String getDeleteSql() {return this.deleteSql;}

  // Get the where args
  private List<WhereArg> getWhereArgs() {return this.whereArgs;}

  // Utility method to apply the where values to the Where args values
  // Values are applied in the order of the where args
  public void setWhereArgs(final Object... objArgs) {
    // Values map to where args by position. Extra values throw IndexOutOfBoundsException, and args
    // left without a value keep their previous one.
    int cnt = 0;
    for (final Object objArg : objArgs) {
      final WhereArg arg = getWhereArgs().get(cnt++);
      arg.setValue(objArg);
    }
  }

  // Execute the delete and return the number of records deleted
  public int execute(final Session session)
      throws SQLException {

    setSession(session);
    // The delete and its commit run in one session transaction.
    getSession().beginTransaction();

    int numrecs;
    try {
      newPreparedStatement(getDeleteSql());

      // JDBC parameter indexes start at 1.
      int k = 1;
      for (final WhereArg arg : getWhereArgs())
        arg.applyValue(k++, getPreparedStatement());

      numrecs = getPreparedStatement().executeUpdate();
    }
    catch (SQLException e) {
      logger.error("With SQL: " + getDeleteSql(), e);
      // On failure the exception is rethrown, so the commit below is never reached.
      throw e;
    }

    getSession().commitTransaction();

    return numrecs;
  }
}
