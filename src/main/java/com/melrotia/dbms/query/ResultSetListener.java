/*
 * A listener whose onEachRow receives the ResultSet itself, positioned at the current row.
 */
package com.melrotia.dbms.query;

import java.sql.ResultSet;

public interface ResultSetListener extends ObjectListener<ResultSet> {

}
