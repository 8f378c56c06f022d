/*
 * Tests pingDb on its own connection and on a caller's connection. Failures are expected to return
 * false until the recorded start of errors is more than ten minutes old; from then on pingDb
 * throws IllegalStateException.
 */
package io.welnetec.db.ping;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.welnetec.db.DbHikariConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The ping, through sp_ping.
 */
class DbPingMethodsTest {

  private final DbPingMethods dbPingMethods = new DbPingMethods() { };

  @Test
  void pingsOnItsOwnConnectionAndOnTheCallers() throws SQLException {
    assertTrue(dbPingMethods.pingDb());
    try (Connection connection = DbHikariConnectionPool.getInstance().getReadOnly()) {
      assertTrue(dbPingMethods.pingDb(connection));
      // Pinging on the caller's connection leaves it open.
      assertFalse(connection.isClosed());
    }
  }

  @Test
  void failuresGiveFalseUntilTheyHaveLastedTenMinutes() throws SQLException {
    final Connection closed = DbHikariConnectionPool.getInstance().getReadOnly();
    closed.close();
    assertFalse(dbPingMethods.pingDb(closed));
    assertFalse(dbPingMethods.pingDb(closed));
    // Moving the shared start of errors 11 minutes back passes the ten-minute limit without
    // waiting.
    DbPingMethods.DB_PING_START_OF_ERRORS[0] = new Date(System.currentTimeMillis() - Duration.ofMinutes(11).toMillis());
    assertThrows(IllegalStateException.class, () -> dbPingMethods.pingDb(closed));
    assertTrue(dbPingMethods.pingDb());
  }
}
