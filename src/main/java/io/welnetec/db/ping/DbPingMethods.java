package io.welnetec.db.ping;

import io.welnetec.db.DbConnectionPoolDependency;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * This provides utility methods to verify the connection to a database that is provided by the database connection pool.
 *
 */
public interface DbPingMethods extends DbConnectionPoolDependency {
  /**
   * Start time of database errors on ping attempts.
   */
  public static Date[] DB_PING_START_OF_ERRORS = new Date[1];

  default boolean pingDb() {
    // Passing null makes the ping borrow and close its own read-only connection.
    return pingDb(null);
  }

  /**
   * Ping the database with the provided database connection and return whether the attempt is successful or not.
   *
   * @param connection the database connection to use with the attempted ping to the database.
   * @return received the response to a ping of the database.
   */
  default boolean pingDb(Connection connection) {
    DbPingReader dbPingReader = new DbPingReader();
    boolean closeConnection = connection == null;
    try {
      if (connection == null) {
        connection = this.getDbConnectionPool().getReadOnly();
      }
      dbPingReader.setConnection(connection);
      dbPingReader.selectItem();
      DB_PING_START_OF_ERRORS[0] = null;
      return true;
    } catch (Exception exception) {
      // After a failure the connection is always closed, even one supplied by the caller.
      closeConnection = true;
      // The first failure only records when errors began; the ping then returns false without
      // throwing.
      // Read once, as another thread's ping may clear it between the check and the use.
      Date startOfErrors = DB_PING_START_OF_ERRORS[0];
      if (startOfErrors == null) {
        DB_PING_START_OF_ERRORS[0] = new Date();
        return false;
      } else {
        Calendar calendar = Calendar.getInstance();
        // Failures are tolerated for 10 minutes; e.g. errors starting at 12:00 make a ping at
        // 12:11 throw.
        calendar.add(Calendar.MINUTE, -10);
        if (startOfErrors.before(calendar.getTime())) {
          // The start time is cleared before throwing so the next failure starts a fresh 10-minute
          // window.
          DB_PING_START_OF_ERRORS[0] = null;
          throw new IllegalStateException("The Database Server is unavailable.");
        }
        return false;
      }
    } finally {
      try {
        if (connection != null && closeConnection) {
          // Writable connections are rolled back before closing so no open transaction returns to
          // the pool.
          if (connection.isReadOnly() == false) {
            this.getDbConnectionPool().rollbackTransaction(connection);
          }
          this.getDbConnectionPool().closeConnection(connection);
        }
      } catch (SQLException e) {
        //Do nothing.
      }
    }
  }
}
