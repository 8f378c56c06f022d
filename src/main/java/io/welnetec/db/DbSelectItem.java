/*
 * Fetches exactly one element by running the selection stored procedure on a read-only connection,
 * borrowed only when none is set, and mapping each row with getDbElement. After cleanup it throws
 * NotFoundException when no row came back and IllegalStateException when more than one did.
 * Parameters are validated and applied only for a ParametersDependency implementor.
 */
package io.welnetec.db;

import io.welnetec.error.NotFoundException;
import io.welnetec.parameter.ParametersDependency;
import io.welnetec.sentence.Nouns;
import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface DbSelectItem<E> extends DbConnectionPoolDependency, DbSelection<E> {

  Class<E> getElementClass();

  default E selectItem() {
    logInterfaceMethod(DbSelectItem.class, "selectItem()");
    if (this instanceof ParametersDependency) {
      ((ParametersDependency) this).getParameters().validate();
    }
    List<E> list = new ArrayList<>();
    Connection connection = null;
    DbResultSet dbResultSet = null;
    RuntimeException exception = null;
    try {
      if (isNotConnected()) {
        connection = getDbConnectionPool().getReadOnly();
        setConnection(connection);
      }
      prepareStatement(getSelectionStoredProcedure());
      if (this instanceof ParametersDependency) {
        applySelectionParameters();
      }
      dbResultSet = executeQuery();
      // Every row is mapped before the count is checked, so a result of 3 rows maps all three and
      // is then rejected.
      while (dbResultSet.next()) {
        E element = getDbElement(dbResultSet.getDbResultRow());
        list.add(element);
      }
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
      // Same ownership rule as the other statement interfaces: close when borrowed here or when an
      // SQLException was caught.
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
    // These checks run after the finally block, so the result set, statement and any borrowed
    // connection are already closed when they throw.
    if (list.isEmpty()) {
      throw new NotFoundException(getElementClass());
    }
    if (list.size() > 1) {
      throw new IllegalStateException(Sentence
          .the(Nouns.OBJECT, "list").contains(Superlatives.TOO_MANY_ELEMENTS).period());
    }
    return list.get(0);
  }
}
