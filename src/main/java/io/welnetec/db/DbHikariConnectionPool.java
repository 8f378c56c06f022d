/*
 * Lazily builds two HikariCP pools to a MySQL database, one configured read-only and one
 * transactional, both with auto-commit off, and hands out connections from them after checking
 * their state. One shared instance holds each pool with a pair of atomic flags: "instantiated"
 * means the pool is ready, and "assigning" is held while a build or close runs. getReadOnly and
 * getTransactional build their pool on first use through a synchronized instantiate method, then
 * apply getConnection's common checks and their own read-only check. Settings come from
 * PrioritizedVariables, and closeDataSources shuts both pools and clears the flags so the next
 * request builds a fresh pool.
 */
package io.welnetec.db;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import io.welnetec.sentence.Nouns;
import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;
import io.welnetec.variable.PrioritizedVariables;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DbHikariConnectionPool implements DbConnectionPool {

  /**
   * Per-instance logger, returned by getLogger for the logClassMethod calls throughout the class.
   */
  private final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Created eagerly with the private constructor, so every caller of getInstance shares this
   * object and its two pools.
   */
  private static final DbHikariConnectionPool INSTANCE = new DbHikariConnectionPool();

  private DbHikariConnectionPool() {
  }

  @Override
  public synchronized void closeDataSources() {
    logClassMethod("closeDataSources()");

    // Closing runs only when the pool exists; being synchronized with the instantiate methods, it
    // waits for a build in progress rather than skipping that pool.
    if (readOnlyInstantiated.get() && readOnlyAssigning.compareAndSet(false, true)) {
      if (readOnlyDataSource != null) {
        readOnlyDataSource.close();
        readOnlyDataSource = null;
      }
      // Clearing the instantiated flag after the close makes the next getReadOnly call build a new
      // pool instead of using the closed one.
      readOnlyInstantiated.set(false);
      readOnlyAssigning.set(false);
    }

    if (transactionalInstantiated.get() && transactionalAssigning.compareAndSet(false, true)) {
      if (transactionalDataSource != null) {
        transactionalDataSource.close();
        transactionalDataSource = null;
      }
      transactionalInstantiated.set(false);
      transactionalAssigning.set(false);
    }
  }

  /**
   * True once readOnlyDataSource holds a built pool; getReadOnly reads it without the lock so the
   * synchronized build runs only while it is false.
   */
  private final AtomicBoolean readOnlyInstantiated = new AtomicBoolean(false);

  /**
   * Set to true for the duration of a build or close of the read-only pool and reset at its end,
   * including when the build throws.
   */
  private final AtomicBoolean readOnlyAssigning = new AtomicBoolean(false);

  /**
   * Null until the first read-only build and again after closeDataSources.
   */
  private HikariDataSource readOnlyDataSource = null;

  /**
   * Transactional counterparts of the three read-only fields above, with the same rules.
   */
  private final AtomicBoolean transactionalInstantiated = new AtomicBoolean(false);

  private final AtomicBoolean transactionalAssigning = new AtomicBoolean(false);

  private HikariDataSource transactionalDataSource = null;

  /**
   * Every check that fails throws only after restoring the setting it found wrong, such as
   * auto-commit or warnings, and closing the connection, so the rejected connection goes back to
   * the pool in the expected state.
   */
  private Connection getConnection(final HikariDataSource dataSource) throws SQLException {
    logClassMethod("getConnection(...)");
    // HikariCP waits up to the connection timeout set in getHikariConfig for a free connection and
    // throws SQLException if none becomes free.
    Connection connection = dataSource.getConnection();
    if (connection == null) {
      throw new IllegalStateException(Sentence
          .the(Nouns.OBJECT, "connection").is(Superlatives.NULL).period());
    }
    if (connection.isClosed()) {
      throw new IllegalStateException(Sentence
          .the(Nouns.OBJECT, "connection").is(Superlatives.CLOSED).period());
    }
    // Both pools are configured with auto-commit off, so a connection with auto-commit on breaks
    // that rule; it is switched off and the connection closed before the throw.
    if (connection.getAutoCommit() == true) {
      connection.setAutoCommit(false);
      connection.close();
      throw new IllegalStateException(Sentence
          .the(Nouns.OBJECT, "connection").is(Superlatives.AUTO_COMMIT).period());
    }
    // Warnings left on a pooled connection are cleared before it goes back, so the next borrower
    // does not fail the same check.
    if (connection.getWarnings() != null) {
      connection.clearWarnings();
      connection.close();
      throw new IllegalStateException(Sentence
          .the(Nouns.OBJECT, "connection").contains(Superlatives.WARNINGS).period());
    }
    return connection;
  }

  private HikariConfig getHikariConfig() {
    logClassMethod("getHikariConfig()");
    HikariConfig hikariConfig = new HikariConfig();
    String username = PrioritizedVariables.getInstance().getString(Variable.DATABASE_USERNAME);
    String password = PrioritizedVariables.getInstance().getString(Variable.DATABASE_PASSWORD);
    // When the variable is absent the timeout is 10 seconds, which is 10000 ms; a set value goes
    // straight to setConnectionTimeout, so it is read as milliseconds.
    int connectionTimeout = PrioritizedVariables.getInstance().exists(Variable.DATABASE_CONNECTION_TIMEOUT)
        ? PrioritizedVariables.getInstance().getInt(Variable.DATABASE_CONNECTION_TIMEOUT)
        : (int) Duration.ofSeconds(10).toMillis();
    hikariConfig.setJdbcUrl(getJdbcUrl());
    hikariConfig.setUsername(username);
    hikariConfig.setPassword(password);
    // Driver properties for the MySQL connection: a prepared-statement cache of 250 entries for
    // SQL up to 2048 characters, server-side preparation and a UTC server time zone.
    hikariConfig.addDataSourceProperty("cacheServerConfiguration", "true");
    hikariConfig.addDataSourceProperty("serverTimezone", "UTC");
    hikariConfig.addDataSourceProperty("useUnicode", "true");
    hikariConfig.addDataSourceProperty("noAccessToProcedureBodies", "true");
    hikariConfig.addDataSourceProperty("cachePrepStmts", "true");
    hikariConfig.addDataSourceProperty("prepStmtCacheSize", "250");
    hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
    hikariConfig.addDataSourceProperty("useServerPrepStmts", "true");
    // Auto-commit off is the state getConnection requires; 25 connections at most, idle ones
    // retired after 600000 ms and every connection after 1800000 ms.
    hikariConfig.setAutoCommit(false);
    hikariConfig.setMaximumPoolSize(25);
    hikariConfig.setConnectionTimeout(connectionTimeout);
    hikariConfig.setIdleTimeout(Duration.ofMinutes(10).toMillis());
    hikariConfig.setMaxLifetime(Duration.ofMinutes(30).toMillis());
    return hikariConfig;
  }

  public static DbHikariConnectionPool getInstance() {
    return INSTANCE;
  }

  private String getJdbcUrl() {
    logClassMethod("getJdbcUrl()");
    // The database name is read without an exists check, unlike the optional host, port and Cloud
    // SQL values.
    String databaseName = PrioritizedVariables.getInstance().getString(Variable.DATABASE_NAME);
    String databaseHost = PrioritizedVariables.getInstance().exists(Variable.DATABASE_HOST)
        ? PrioritizedVariables.getInstance().getString(Variable.DATABASE_HOST)
        : null;
    String databasePort = PrioritizedVariables.getInstance().exists(Variable.DATABASE_PORT)
        ? PrioritizedVariables.getInstance().getString(Variable.DATABASE_PORT)
        : null;
    String gcpCloudSqlConnection = PrioritizedVariables.getInstance().exists(Variable.GCP_CLOUD_SQL_CONNECTION)
        ? PrioritizedVariables.getInstance().getString(Variable.GCP_CLOUD_SQL_CONNECTION)
        : null;
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("jdbc:mysql://");
    if (databaseHost != null && gcpCloudSqlConnection == null) {
      stringBuilder.append(databaseHost);
      if (databasePort != null) {
        stringBuilder.append(":").append(databasePort);
      }
      stringBuilder.append("/").append(databaseName);
    } else if (gcpCloudSqlConnection != null && databaseHost == null) {
      stringBuilder.append("/").append(databaseName)
          .append("?cloudSqlInstance=").append(gcpCloudSqlConnection)
          .append("&socketFactory=com.google.cloud.sql.mysql.SocketFactory");
    } else {
      throw new IllegalStateException(Sentence.allThe(Nouns.VARIABLES,
          new String[] { Variable.DATABASE_HOST.name(), Variable.GCP_CLOUD_SQL_CONNECTION.name() })
          .areNot(Superlatives.VALID).period());
    }
    return stringBuilder.toString();
  }

  @Override
  public Logger getLogger() {
    return logger;
  }

  @Override
  public Connection getReadOnly() throws SQLException {
    logClassMethod("getReadOnly()");
    if (!readOnlyInstantiated.get()) {
      instantiateReadOnlyDataSource();
    }
    Connection connection = getConnection(readOnlyDataSource);
    // The read-only pool should only hand out read-only connections; a mismatch is rolled back and
    // marked read-only and closed before the throw.
    if (!connection.isReadOnly()) {
      connection.rollback();
      connection.setReadOnly(true);
      connection.close();
      throw new IllegalStateException(Sentence
          .the(Nouns.OBJECT, "connection").isNot(Superlatives.READ_ONLY).period());
    }
    return connection;
  }

  @Override
  public Connection getTransactional() throws SQLException {
    logClassMethod("getTransactional()");
    if (!transactionalInstantiated.get()) {
      instantiateTransactionalDataSource();
    }
    // Transactional connections must be writable; one that reports read-only is switched back and
    // closed before the throw.
    Connection connection = getConnection(transactionalDataSource);
    if (connection.isReadOnly()) {
      connection.setReadOnly(false);
      connection.close();
      throw new IllegalStateException(Sentence
          .the(Nouns.OBJECT, "connection").is(Superlatives.READ_ONLY).period());
    }
    // Rolling back before the hand-out discards any open transaction, so the caller starts a fresh
    // one.
    connection.rollback();
    return connection;
  }

  private synchronized void instantiateReadOnlyDataSource() {
    logClassMethod("instantiateReadOnlyDataSource()");
    // Synchronized, so a thread that finds the pool being built waits for it, then finds it built.
    if (!readOnlyInstantiated.get() && readOnlyAssigning.compareAndSet(false, true)) {
      try {
        // A non-null field while the flag reads false makes the build throw instead of replacing
        // an existing pool.
        if (readOnlyDataSource != null) {
          throw new IllegalStateException(Sentence
              .the(Nouns.PROPERTY, "readOnlyDataSource").is(Superlatives.ALREADY_ASSIGNED).period());
        }
        HikariConfig hikariConfig = getHikariConfig();
        // Marks the pool's connections read-only, which getReadOnly then checks on each one.
        hikariConfig.setReadOnly(true);
        // The pool name identifies this pool in HikariCP's own logging.
        hikariConfig.setPoolName("DbHikariConnectionPool.getInstance().readOnlyDataSource");
        // The instantiated flag is set only after the field is assigned. If building the pool
        // throws, the assigning flag is cleared all the same, so the next call tries again.
        readOnlyDataSource = new HikariDataSource(hikariConfig);
        readOnlyInstantiated.set(true);
      } finally {
        readOnlyAssigning.set(false);
      }
    }
  }

  /**
   * Mirrors instantiateReadOnlyDataSource, with read-only off and the transactional fields.
   */
  private synchronized void instantiateTransactionalDataSource() {
    logClassMethod("instantiateTransactionalDataSource()");
    if (!transactionalInstantiated.get() && transactionalAssigning.compareAndSet(false, true)) {
      try {
        if (transactionalDataSource != null) {
          throw new IllegalStateException(Sentence
              .the(Nouns.PROPERTY, "transactionalDataSource").is(Superlatives.ALREADY_ASSIGNED).period());
        }
        HikariConfig hikariConfig = getHikariConfig();
        hikariConfig.setReadOnly(false);
        hikariConfig.setPoolName("DbHikariConnectionPool.getInstance().transactionalDataSource");
        transactionalDataSource = new HikariDataSource(hikariConfig);
        transactionalInstantiated.set(true);
      } finally {
        transactionalAssigning.set(false);
      }
    }
  }
}
