/*
 * Inserts one item through a stored procedure, validating the item first and requiring the update
 * to change exactly one row. A transactional connection is borrowed only when the implementor has
 * none set. In that case the method commits on success, rolls back on failure and closes the
 * connection. With a connection the caller already set, it neither commits nor rolls back, and
 * closes it only when an exception was caught.
 */
package io.welnetec.db;

import io.welnetec.logging.LoggingMethods;
import io.welnetec.validator.IntegerValidator;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

import java.sql.Connection;
import java.sql.SQLException;

public interface DbInsertItem<E> extends DbConnectionPoolDependency, DbStatement, LoggingMethods {

  String getInsertStoredProcedure();

  void applyInsertParameters(E item) throws SQLException;

  void validateInsertItem(E item);

  default void insertItem(final E item) {
    logInterfaceMethod(DbInsertItem.class, "insertItem(...)");
    ObjectValidator.the(Nouns.ARGUMENT, "item", item).validate();
    validateInsertItem(item);
    Connection connection = null;
    RuntimeException exception = null;
    try {
      if (isNotConnected()) {
        connection = getDbConnectionPool().getTransactional();
        setConnection(connection);
      }
      prepareStatement(getInsertStoredProcedure());
      applyInsertParameters(item);
      int affectedRows = executeUpdate();
      // Exactly one row must change; a count of 0 or 2 fails the validator.
      IntegerValidator.the(Nouns.VARIABLE, "affectedRows", affectedRows).minimum(1).maximum(1).validate();
    } catch (SQLException e) {
      // The SQLException is wrapped so that insertItem throws only unchecked exceptions.
      exception = new RuntimeException(e);
    } catch (IllegalArgumentException | IllegalStateException e) {
      exception = e;
    } finally {
      if (connection != null) {
        if (exception == null) {
          try {
            commitTransaction();
          } catch (SQLException e) {
            // A failed commit stored nothing, so it is thrown like any other failure.
            exception = new RuntimeException(e);
          }
        } else {
          try {
            rollbackTransaction();
          } catch (SQLException e) {
            // Swallow
          }
        }
      }
      try {
        closeStatement();
      } catch (SQLException e) {
        // Swallow
      }
      // Closes the connection when this call borrowed it, and also on any caught failure, even if
      // the caller set it.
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
  }
}
