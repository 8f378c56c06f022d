/*
 * Runs a counting stored procedure on a read-only connection and reads the first column of the
 * first row as a long; selectExists reports whether that count is above zero. Parameters are
 * validated and applied only when the implementor is also a ParametersDependency. The connection
 * is borrowed only when none is set, and cleanup follows the same pattern as the other statement
 * interfaces.
 */
package io.welnetec.db;

import io.welnetec.parameter.ParametersDependency;

import java.sql.Connection;
import java.sql.SQLException;

public interface DbSelectCount extends DbConnectionPoolDependency, DbSelect {

  String getSelectCountStoredProcedure();

  void applySelectCountParameters() throws SQLException;

  private long getCount() {
    if (this instanceof ParametersDependency) {
      ((ParametersDependency) this).getParameters().validate();
    }
    long count = -1L;
    Connection connection = null;
    DbResultSet dbResultSet = null;
    RuntimeException exception = null;
    try {
      if (isNotConnected()) {
        connection = getDbConnectionPool().getReadOnly();
        setConnection(connection);
      }
      prepareStatement(getSelectCountStoredProcedure());
      if (this instanceof ParametersDependency) {
        applySelectCountParameters();
      }
      dbResultSet = executeQuery();
      // The return of next is not checked, so reading the count depends on the procedure returning
      // a row.
      dbResultSet.next();
      DbResultRow dbResultRow = dbResultSet.getDbResultRow();
      // A NULL count unboxes into a NullPointerException, which no catch here handles, though the
      // finally block still closes everything.
      count = dbResultRow.getLong(1);
    } catch (SQLException e) {
      exception = new RuntimeException(e);
    } finally {
      try {
        closeDbResultSet(dbResultSet);
      } catch (SQLException e) {
        // Swallow
      }
      try {
        closeStatement();
      } catch (SQLException e) {
        // Swallow
      }
      // The connection is closed when this call borrowed it, or on a wrapped SQLException even
      // when the caller set it.
      if (exception != null || connection != null) {
        try {
          closeConnection();
        } catch (SQLException e) {
          // Swallow
        }
      }
    }
    if (exception != null) {
      throw exception;
    }
    return count;
  }

  default long selectCount() {
    logInterfaceMethod(DbSelectCount.class, "selectCount()");
    return getCount();
  }

  default boolean selectExists() {
    logInterfaceMethod(DbSelectCount.class, "selectExists()");
    return getCount() > 0L;
  }
}
