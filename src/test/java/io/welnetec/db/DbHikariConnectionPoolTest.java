/*
 * Tests the shared connection pool: read-only versus transactional connections, failure and
 * rebuild when settings change, concurrent first use, the rule that exactly one of DATABASE_HOST
 * and GCP_CLOUD_SQL_CONNECTION is set, and the Cloud SQL URL. set changes settings as system
 * properties, which PrioritizedVariables reads before environment variables. It records each
 * original value once and closes the data sources so that the next request builds them from the
 * new value. restore replays those originals after every test.
 */
package io.welnetec.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The pool, built from the settings that surefire passes, and from settings that the tests change.
 */
class DbHikariConnectionPoolTest {

  private final DbHikariConnectionPool pool = DbHikariConnectionPool.getInstance();

  /**
   * Original value of each changed setting, null meaning there was none; only the first change of
   * a name is recorded, so later changes can't overwrite it.
   */
  private final Map<String, String> saved = new HashMap<>();

  /**
   * Changes a setting, or clears it when the value is null, and closes the pools so that they are built from it.
   */
  private void set(final String name, final String value) {
    if (!saved.containsKey(name)) {
      saved.put(name, System.getProperty(name));
    }
    if (value == null) {
      System.clearProperty(name);
    } else {
      System.setProperty(name, value);
    }
    // The tests rely on this close: the next getReadOnly or getTransactional must build the pools
    // from the changed settings.
    pool.closeDataSources();
  }

  @AfterEach
  void restore() {
    // Every name is already a key, so set never puts into the map while forEach walks it; calling
    // restore twice, as the first test does, just sets the same values again.
    saved.forEach((name, value) -> set(name, value));
  }

  @Test
  void handsOutReadOnlyAndWritableConnectionsAndRebuildsAfterAFailedBuild() throws SQLException {
    try (Connection readOnly = pool.getReadOnly(); Connection writable = pool.getTransactional()) {
      assertTrue(readOnly.isReadOnly());
      assertFalse(writable.isReadOnly());
    }
    set("DATABASE_PORT", "1");
    // Port 1 makes the build fail, and both kinds of connection are expected to throw.
    assertThrows(RuntimeException.class, pool::getReadOnly);
    assertThrows(RuntimeException.class, pool::getTransactional);
    // Called directly to put the port back mid-test, so the next two connections show that a
    // failed build does not stop a later one.
    restore();
    try (Connection readOnly = pool.getReadOnly(); Connection writable = pool.getTransactional()) {
      assertTrue(readOnly.isValid(1) && writable.isValid(1));
    }
  }

  @Test
  void threadsAskingBeforeThePoolsExistAllGetConnections() throws Exception {
    // Closing first makes all four tasks race to build the pools.
    pool.closeDataSources();
    final Callable<Boolean> task = () -> {
      try (Connection readOnly = pool.getReadOnly(); Connection writable = pool.getTransactional()) {
        return readOnly.isReadOnly() && !writable.isReadOnly();
      }
    };
    final ExecutorService executor = Executors.newFixedThreadPool(4);
    try {
      // invokeAll waits for every task, and future.get rethrows a task's exception, so one failed
      // connection fails the test.
      for (final Future<Boolean> future : executor.invokeAll(List.of(task, task, task, task))) {
        assertTrue(future.get());
      }
    } finally {
      executor.shutdown();
    }
  }

  @Test
  void exactlyOneOfHostAndCloudSqlMustBeSet() {
    set("GCP_CLOUD_SQL_CONNECTION", "project:region:instance");
    // DATABASE_HOST is still set from surefire, so adding Cloud SQL sets both, and the message
    // names both variables.
    final IllegalStateException both = assertThrows(IllegalStateException.class, pool::getReadOnly);
    assertEquals("All the variables DATABASE_HOST, GCP_CLOUD_SQL_CONNECTION are not valid.", both.getMessage());
    set("GCP_CLOUD_SQL_CONNECTION", null);
    set("DATABASE_HOST", null);
    // Clearing both leaves neither set, which must also fail.
    assertThrows(IllegalStateException.class, pool::getTransactional);
  }

  @Test
  void cloudSqlConnectsThroughItsSocketFactory() throws SQLException {
    set("DATABASE_HOST", null);
    set("GCP_CLOUD_SQL_CONNECTION", "project:region:instance");
    try (Connection connection = pool.getReadOnly()) {
      // The URL names the Cloud SQL socket factory; that class extends StandardSocketFactory, so
      // the connection still reaches the server and is valid.
      assertTrue(connection.getMetaData().getURL().contains("socketFactory=com.google.cloud.sql.mysql.SocketFactory"));
      assertTrue(connection.isValid(1));
    }
  }
}
