package com.melrotia.dbms.stmts;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dbms.args.InsertStmtArg;
import com.melrotia.dbms.args.SqlArg;
import com.melrotia.dbms.session.Session;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public final class InsertStmt
    extends Stmt {
  private static final Logger logger = Logger.getLogger(InsertStmt.class);
  private final String sequenceName;
  private final String insertSql;
  private final List<InsertStmtArg> insertStmtArgs;

  // Builds an insert statement; when a sequence name is given, its current
  // integer value is returned after the insert
  private InsertStmt(final String tableName, final String sequenceName, final InsertStmtArg... insertStmtArgs) {
    this.sequenceName = sequenceName;
    // The SQL is built once here, so the argument order is fixed for the life of the statement.
    this.insertSql = generateInsertSql(tableName, insertStmtArgs);
    this.insertStmtArgs = Arrays.asList(insertStmtArgs);
  }

  // Call to build an insert statement that will NOT retrieve an integer sequence value
  public static InsertStmt create(final String tableName,
                                  final InsertStmtArg... insertStmtArgs) {
    return new InsertStmt(tableName, null, insertStmtArgs);
  }

  // Call to build an insert statement that WILL retrieve an integer sequence value
  public static InsertStmt create(final String tableName,
                                  final String seqName,
                                  final InsertStmtArg... insertStmtArgs) {
    return new InsertStmt(tableName, seqName, insertStmtArgs);
  }

  private List<InsertStmtArg> getInsertStmtArgs() {return this.insertStmtArgs;}

  // Get the name of the sequence (if any is present)
  private String getSequenceName() {return this.sequenceName;}

  // Access the SQL generated for the insert
  private String getInsertSql() {return this.insertSql;}

  // Utility method to apply values to the sql.  Values are applied
  // in the order of the insert args
  public void setInsertArgs(final Object... objArgs) {
    int cnt = 0;
    for (final Object objArg : objArgs) {
      // Values map to insert args by position. Passing more values than args throws
      // IndexOutOfBoundsException.
      final InsertStmtArg arg = getInsertStmtArgs().get(cnt++);
      arg.setValue(objArg);
    }
  }

  // Execute the insert and return the current sequence value,
  // or -1 if no sequence name was given
  public int execute(final Session session)
      throws SQLException {

    setSession(session);
    session.beginTransaction();

    int j = -1;
    try {
      newPreparedStatement(getInsertSql());

      // JDBC parameter indexes start at 1, following the column order used in the SQL.
      int k = 1;
      for (final InsertStmtArg arg : getInsertStmtArgs())
        arg.applyValue(k++, getPreparedStatement());

      getPreparedStatement().executeUpdate();
    }
    catch (SQLException e) {
      logger.error("SQLException with SQL: " + getInsertSql(), e);
      throw e;
    }

    // The sequence is read after the insert but before the commit, inside the same transaction.
    if (!Strings.isNullOrEmpty(getSequenceName()))
      j = session.getCurrentIntSequenceValue(getSequenceName());

    session.commitTransaction();

    return j;
  }

  // Build the SQL for an insert, with a positional parameter (?) for each value
  public static String generateInsertSql(final String tableName,
                                                SqlArg[] insertArgs) {
    // With table t and args a, b this produces "INSERT INTO t (a, b) VALUES (?, ?)"; one ? is
    // added per arg.
    final StringBuilder sbuf = new StringBuilder("INSERT INTO " + tableName + " (");

    final List<String> attribList = Lists.newArrayList();
    for (final SqlArg arg : insertArgs)
      attribList.add(arg.getAttribName());

    Joiner.on(", ").appendTo(sbuf, attribList);

    sbuf.append(") VALUES (");

    final List<String> valList = Lists.newArrayList();
    for (final SqlArg arg : insertArgs)
      valList.add("?");

    Joiner.on(", ").appendTo(sbuf, valList);
    sbuf.append(")");
    return sbuf.toString();
  }
}
