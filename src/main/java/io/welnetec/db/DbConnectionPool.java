package io.welnetec.db;

import io.welnetec.logging.LoggingMethods;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Defines an interface to implement a connection pool framework instance.  Interface methods for rolling back &
 * committing transactions are implemented here as <code>default</code> methods.
 */
public interface DbConnectionPool extends LoggingMethods {
    /**
     * Close connection.
     *
     * @param connection the connection
     *
     * @throws SQLException the sql exception
     */
    @SuppressWarnings ("RedundantThrows")
    default void closeConnection(final Connection connection) throws SQLException {
        // Logging happens before the null check, so calls with null are logged too.
        logInterfaceMethod(DbConnectionPool.class, "closeConnection(...)");
        // Null or already-closed connections are skipped, so repeated closes do not throw.
        if (connection != null && !connection.isClosed()) {
            connection.close();
        }
    }

    /**
     * Close data sources.
     */
    void closeDataSources();

    /**
     * Commit transaction.
     *
     * @param connection the connection
     *
     * @throws SQLException the sql exception
     */
    @SuppressWarnings ("RedundantThrows")
    default void commitTransaction(final Connection connection) throws SQLException {
        logInterfaceMethod(DbConnectionPool.class, "commitTransaction(...)");
        // A null connection is a no-op rather than an error.
        if (connection != null) {
            connection.commit();
        }
    }

    /**
     * Gets read only.
     *
     * @return the read only
     *
     * @throws SQLException the sql exception
     */
    Connection getReadOnly() throws SQLException;

    /**
     * Gets transactional.
     *
     * @return the transactional
     *
     * @throws SQLException the sql exception
     */
    Connection getTransactional() throws SQLException;

    /**
     * Rollback transaction.
     *
     * @param connection the connection
     *
     * @throws SQLException the sql exception
     */
    @SuppressWarnings ("RedundantThrows")
    default void rollbackTransaction(final Connection connection) throws SQLException {
        logInterfaceMethod(DbConnectionPool.class, "rollbackTransaction(...)");
        if (connection != null) {
            // Rollback on null is a no-op; when a connection is in auto-commit mode, JDBC drivers
            // throw from rollback.
            connection.rollback();
        }
    }

    /**
     * Values of the prioritized variable lookup.
     */
    enum Variable {
        /**
         * The amount of time the connection timeout will be, in milliseconds.
         * <br>
         * <p>
         * Type:  int
         * <br>
         * Default:  10000
         */
        DATABASE_CONNECTION_TIMEOUT,
        /**
         * The host name of the DB server.
         * <br>
         * <p>
         * Type:  String
         */
        DATABASE_HOST,
        /**
         * The name of the DB.
         * <br>
         * <p>
         * Type:  String
         */
        DATABASE_NAME,
        /**
         * The password for the DB user.
         * <br>
         * <p>
         * Type:  String
         */
        DATABASE_PASSWORD,
        /**
         * The port number on the DB server.
         * <br>
         * <p>
         * Type:  int
         */
        DATABASE_PORT,
        /**
         * The user name for the DB.
         * <br>
         * <p>
         * Type:  String
         */
        DATABASE_USERNAME,
        /**
         * The GCP connection string for Cloud SQL.
         * <br>
         * <p>
         * Type:  String
         */
        GCP_CLOUD_SQL_CONNECTION
    }
}
