package io.welnetec.db;

import io.welnetec.logging.LoggingMethods;
import io.welnetec.validator.IntegerValidator;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This allows data in a database to be updated based on the stored procedure name provided by the
 * {@link #getUpdateStoredProcedure()} and a bean object of type E that represents a single row in the database table.
 * <p>
 * The definition of a "bean" class for a Java object is that it must have a constructor in Java that takes no arguments,
 * and if the object is represented as a non-static inner class of the containing outer class, then the inner class must
 * be static. The bean class typically contains only prototype methods and getter methods such as getId() that returns
 * the value for the id field of the class.
 * <p>
 * Example:
 * <p>
 * public class StringDbUpdateItem extends DbAbstractStatement implements DbUpdateItem<String> {
 *
 *  {@code @Override}
 *   public void validateUpdateItem(final String item) {
 *     ObjectValidator.the(Nouns.VARIABLE, "item", item).validate();
 *   }
 *
 *  {@code @Override}
 *   public String getUpdateStoredProcedure() {
 *     return "sp_Update";
 *   }
 *
 *  {@code @Override}
 *   public void applyUpdateParameters(final String item) throws SQLException {
 *     dbPreparedStatement.setString(1, item);
 *   }
 * }
 * <p>
 * public static void main(String[] args) throws Exception {
 *   new StringDbUpdateItem().updateItem("Hello, world!");
 * }
 *
 * {@code @param <E> is the type of item to be updated.}
 *
 */
public interface DbUpdateItem<E> extends DbConnectionPoolDependency, DbStatement, LoggingMethods {
  void applyUpdateParameters(final E item) throws SQLException;

  String getUpdateStoredProcedure();

  /**
   * Updates an object in the tables with the details of the item object provided and based on the stored procedure
   * name provided by the {@link #getUpdateStoredProcedure()}
   *
   * @param item The item being updated and contains the details for which the item will be update in the database.
   */
  default void updateItem(final E item) {
    logInterfaceMethod(DbUpdateItem.class, "updateItem(...)");
    // Null is rejected before the implementation's own checks and before any connection is taken.
    ObjectValidator.the(Nouns.ARGUMENT, "item", item).validate();
    validateUpdateItem(item);

    Connection connection = null;
    RuntimeException runtimeException = null;

    try {
      if (this.isNotConnected()) {
        // A transactional connection is used so the update can be committed or rolled back as one
        // unit.
        connection = this.getDbConnectionPool().getTransactional();
        this.setConnection(connection);
      }
      this.prepareStatement(this.getUpdateStoredProcedure());

      this.applyUpdateParameters(item);

      int affectedRows = this.executeUpdate();
      // Exactly one row must change; zero or several rows raise IllegalArgumentException or
      // IllegalStateException, caught below and rolled back.
      IntegerValidator.the(Nouns.VARIABLE, "affectedRows", affectedRows).minimum(1).maximum(1).validate();
    } catch (SQLException sqlException) {
      runtimeException = new RuntimeException(sqlException);
    } catch (IllegalArgumentException | IllegalStateException illegalException) {
      // Validation failures are kept unwrapped so callers still see the original exception type.
      runtimeException = illegalException;
    } finally {
      // Commit or rollback happens only on a connection taken here; a caller-supplied connection
      // keeps its transaction under the caller's control.
      if (connection != null) {
        if (runtimeException == null) {
          try {
            this.commitTransaction();
          } catch (SQLException e) {
            // A failed commit stored nothing, so it is thrown like any other failure.
            runtimeException = new RuntimeException(e);
          }
        } else {
          try {
            this.rollbackTransaction();
          } catch (SQLException e) {
            //DO NOTHING.
          }
        }
      }

      try {
        this.closeStatement();
      } catch (SQLException e1) {
        //DO NOTHING.
      }

      // A caller-supplied connection is closed only on failure, after rollback has been skipped
      // for it.
      if ((runtimeException != null) || (connection != null)) {
        try {
          this.closeConnection();
        } catch (SQLException e) {
          //DO NOTHING.
        }
      }
    }

    if (runtimeException != null) {
      throw runtimeException;
    }
  }

  void validateUpdateItem(final E item);
}
