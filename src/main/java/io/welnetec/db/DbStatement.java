package io.welnetec.db;

import io.welnetec.logging.LoggingMethods;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface contains the methods used by the different class implementations working through a prepared statement
 * against a database.
 *
 */
public interface DbStatement extends LoggingMethods {
  void closeConnection() throws SQLException;

  void closeStatement() throws SQLException;

  void commitTransaction() throws SQLException;

  DbResultSet executeQuery() throws SQLException;

  int executeUpdate() throws SQLException;

  boolean isConnected() throws SQLException;

  /**
   * Negation of isConnected, used to decide whether to borrow a connection from the pool.
   */
  default boolean isNotConnected() throws SQLException {
    return isConnected() == false;
  }

  /**
   * Must be called after a connection is set; the statement replaces any earlier one.
   */
  void prepareStatement(final String storedProcedure) throws SQLException;

  void rollbackTransaction() throws SQLException;

  /**
   * Connections set this way are not closed by the default methods unless an error occurs.
   */
  void setConnection(final Connection connection);
}
