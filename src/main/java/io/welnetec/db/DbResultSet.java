/*
 * Holds a ResultSet for moving the cursor and reading rows, and closes it once. After close the
 * field is null, so next and getDbResultRow fail the validator instead of reaching a closed set.
 */
package io.welnetec.db;

import io.welnetec.logging.LoggingMethods;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DbResultSet implements LoggingMethods {

  private static final Logger LOGGER = LoggerFactory.getLogger(DbResultSet.class);

  private ResultSet resultSet;

  public DbResultSet(final ResultSet resultSet) {
    this.resultSet = resultSet;
  }

  /**
   * A second close finds the field null and does nothing; a set that is already closed is only
   * dropped.
   */
  public void close() throws SQLException {
    logClassMethod("close()");
    if (resultSet != null) {
      if (!resultSet.isClosed()) {
        resultSet.close();
      }
      resultSet = null;
    }
  }

  @Override
  public Logger getLogger() {
    return LOGGER;
  }

  public DbResultRow getDbResultRow() {
    logClassMethod("getDbResultRow()");
    ObjectValidator.the(Nouns.PROPERTY, "resultSet", resultSet).validate();
    // Each call wraps the same cursor, so every row object reflects the set's current position.
    return new DbResultRow(resultSet);
  }

  public boolean next() throws SQLException {
    logClassMethod("next()");
    ObjectValidator.the(Nouns.PROPERTY, "resultSet", resultSet).validate();
    return resultSet.next();
  }
}
