/*
 * Callbacks for one query run: onQueryInit after execution, onEachRow once per row, and
 * onQueryCompletion after the last row.
 */
package com.melrotia.dbms.query;

import java.sql.SQLException;

public interface ObjectListener<T> {

    void onQueryInit();

    void onEachRow(final T val)
            throws SQLException;

    void onQueryCompletion();
}
