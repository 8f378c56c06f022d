/*
 * Adds a close for a DbResultSet that accepts null, so finally blocks can pass a result set that
 * was never opened.
 */
package io.welnetec.db;

import io.welnetec.logging.LoggingMethods;

import java.sql.SQLException;

public interface DbSelect extends DbStatement, LoggingMethods {

  default void closeDbResultSet(final DbResultSet dbResultSet) throws SQLException {
    logInterfaceMethod(DbSelect.class, "closeDbResultSet(...)");
    if (dbResultSet != null) {
      dbResultSet.close();
    }
  }
}
