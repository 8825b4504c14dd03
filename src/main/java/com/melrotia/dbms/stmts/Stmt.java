package com.melrotia.dbms.stmts;

import com.melrotia.dbms.session.Session;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Holds the session and one cached prepared statement shared by the statement classes.
 */
abstract class Stmt { // Package-private: only classes in this package can extend it
  private Session session = null;
  private PreparedStatement ps = null;

  protected void setSession(final Session session) {this.session = session;}

  protected Session getSession() {return this.session;}

  // Create the prepared statement on first use and return it
  protected synchronized PreparedStatement newPreparedStatement(final String sql)
      throws SQLException {

    // Only the first SQL prepares a statement; later calls return the cached one whatever sql is
    // passed.
    if (this.ps == null)
      this.ps = getSession().getPreparedStatement(sql);

    return this.ps;
  }

  // Access the prepared statement
  protected PreparedStatement getPreparedStatement() {return this.ps;}

  public synchronized void close()
      throws SQLException {

    if (getPreparedStatement() != null)
      Session.close(getSession(), getPreparedStatement());

    // Clearing both fields lets the next execute prepare a fresh statement on its new session.
    this.ps = null;
    this.setSession(null);
  }
}
