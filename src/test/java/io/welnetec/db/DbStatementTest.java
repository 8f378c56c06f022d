/*
 * Runs the example's statement classes against the database and checks each library job. The jobs
 * are single select with none, one and several rows, nested assigners, list order and paging,
 * counts beyond int range, insert and update commit and rollback, and stored procedure name
 * checks. Many tests subclass a statement anonymously to swap in a test procedure or a different
 * connection pool. DROPPED_BEFORE_COMMIT wraps the shared pool so that commits fail. Each item
 * gets a random id, so tests don't clash over rows left by others.
 */
package io.welnetec.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Example.Item;
import example.Example.ItemAssigner;
import example.Example.ItemCount;
import example.Example.ItemInsert;
import example.Example.ItemList;
import example.Example.ItemSelect;
import example.Example.ItemUpdate;
import io.welnetec.error.NotFoundException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

/**
 * The statement jobs, through the example's callers, on the tables of example/schema.sql and test-schema.sql.
 */
class DbStatementTest {

  /**
   * Makes an item with a new id, created now in whole seconds: Connector/J sends no fractions to MariaDB.
   */
  private static Item item(final String name, final Integer quantity) {
    // Dividing then multiplying by 1000 drops the milliseconds, e.g. 12345 becomes 12000, so the
    // Date read back can equal the one inserted.
    return new Item(UUID.randomUUID(), name, quantity, new Date(System.currentTimeMillis() / 1000 * 1000));
  }

  private static Item insert(final String name, final Integer quantity) {
    final Item item = item(name, quantity);
    // The tests expect this insert to be committed, so later selects on other connections find it.
    new ItemInsert().insertItem(item);
    return item;
  }

  /**
   * The shared pool, but each connection drops just before its commit, so that the commit fails.
   */
  private static final DbConnectionPool DROPPED_BEFORE_COMMIT = new DbConnectionPool() {
    // Every method except commitTransaction passes straight to the shared pool.
    private final DbConnectionPool pool = DbHikariConnectionPool.getInstance();

    @Override
    public Logger getLogger() {
      return pool.getLogger();
    }

    @Override
    public void closeDataSources() {
      pool.closeDataSources();
    }

    @Override
    public Connection getReadOnly() throws SQLException {
      return pool.getReadOnly();
    }

    @Override
    public Connection getTransactional() throws SQLException {
      return pool.getTransactional();
    }

    @Override
    public void commitTransaction(final Connection connection) throws SQLException {
      // Closing first makes the default commit run on a closed connection, which the tests expect
      // to surface as a RuntimeException with no row written.
      connection.close();
      DbConnectionPool.super.commitTransaction(connection);
    }
  };

  @Test
  void selectItemFindsOneRowAndRefusesNoneAndSeveral() {
    final Item item = insert("selected", null);
    insert("another", 2);
    // Records compare by components, so this checks every column that was read back, including the
    // null quantity.
    assertEquals(item, new ItemSelect(item.id()).selectItem());
    assertThrows(NotFoundException.class, () -> new ItemSelect(UUID.randomUUID()).selectItem());
    // With at least two rows in the table, sp_test_item_all is expected to give several rows, and
    // selectItem must then throw IllegalStateException.
    final ItemSelect all = new ItemSelect(item.id()) {
      @Override
      public String getSelectionStoredProcedure() {
        return formatStoredProcedure("sp_test_item_all", 1);
      }
    };
    assertThrows(IllegalStateException.class, all::selectItem);
  }

  @Test
  void aNestedAssignerReadsFromItsBaseIndex() {
    final Item item = insert("nested", 7);
    final ItemSelect nested = new ItemSelect(item.id()) {
      @Override
      public DbAssigner<Item> getDbAssigner() {
        return new DbAbstractAssigner<>(5) {
          @Override
          public Item getItem(final DbResultRow dbResultRow) throws SQLException {
            // ItemAssigner reads its four columns from getBaseIndex() + 1 instead of column 1,
            // matching the row that sp_test_item_nested returns.
            return new ItemAssigner().getItem(dbResultRow, getBaseIndex() + 1);
          }
        };
      }

      @Override
      public String getSelectionStoredProcedure() {
        return formatStoredProcedure("sp_test_item_nested", 1);
      }
    };
    assertEquals(item, nested.selectItem());
  }

  @Test
  void selectListGivesEveryRowInOrderAndValidatesItsPageFirst() {
    final Item first = insert("list a", 1);
    final Item second = insert("list b", 2);
    // A limit of Integer.MAX_VALUE lists every row, so the positions of first and second show the
    // order.
    final List<Item> all = new ItemList(Integer.MAX_VALUE, 0).selectList();
    assertTrue(all.indexOf(first) >= 0 && all.indexOf(first) < all.indexOf(second));
    // Offset equal to second's index with limit 1 must return just second, which checks that
    // offset counts rows from 0.
    assertEquals(List.of(second), new ItemList(1, all.indexOf(second)).selectList());
    final ItemList invalid = new ItemList(0, 0) {
      @Override
      public DbConnectionPool getDbConnectionPool() {
        // Throwing here proves that the limit 0 check fails before any connection is asked for.
        throw new AssertionError("a connection was taken");
      }
    };
    assertThrows(IllegalArgumentException.class, invalid::selectList);
  }

  @Test
  void selectCountAndExistsFollowTheRows() {
    final long before = new ItemCount().selectCount();
    insert("counted", 1);
    assertEquals(before + 1, new ItemCount().selectCount());
    assertTrue(new ItemCount().selectExists());
    final ItemCount big = new ItemCount() {
      @Override
      public String getSelectCountStoredProcedure() {
        return formatStoredProcedure("sp_test_count_big", 0);
      }
    };
    // 3000000000 is above Integer.MAX_VALUE (2147483647), so selectCount must carry a long.
    assertEquals(3000000000L, big.selectCount());
  }

  @Test
  void insertItemCommitsOneRowAndRollsBackTwoAndReportsAFailedCommit() {
    final Item item = insert("inserted", null);
    assertEquals(item, new ItemSelect(item.id()).selectItem());
    final Item twice = item("twice", 1);
    final ItemInsert insertTwice = new ItemInsert() {
      @Override
      public String getInsertStoredProcedure() {
        return formatStoredProcedure("sp_test_item_insert_twice", 4);
      }
    };
    // The procedure is expected to write two rows; the statement refuses with
    // IllegalStateException, and the next line checks that nothing was kept.
    assertThrows(IllegalStateException.class, () -> insertTwice.insertItem(twice));
    assertThrows(NotFoundException.class, () -> new ItemSelect(twice.id()).selectItem());
    // A null item is rejected as an argument.
    assertThrows(IllegalArgumentException.class, () -> new ItemInsert().insertItem(null));
    final Item dropped = item("dropped", 1);
    final ItemInsert droppedInsert = new ItemInsert() {
      @Override
      public DbConnectionPool getDbConnectionPool() {
        return DROPPED_BEFORE_COMMIT;
      }
    };
    assertThrows(RuntimeException.class, () -> droppedInsert.insertItem(dropped));
    // The failed commit must leave no row behind.
    assertThrows(NotFoundException.class, () -> new ItemSelect(dropped.id()).selectItem());
  }

  @Test
  void insertItemOnTheCallersConnectionWaitsForTheCallersCommit() throws SQLException {
    final Item item = item("pending", 1);
    final ItemInsert insert = new ItemInsert();
    // Giving the statement a caller's transactional connection leaves the commit to the caller.
    insert.setConnection(DbHikariConnectionPool.getInstance().getTransactional());
    insert.insertItem(item);
    // The select takes its own connection, so the uncommitted row is not found yet.
    assertThrows(NotFoundException.class, () -> new ItemSelect(item.id()).selectItem());
    insert.commitTransaction();
    // Closing the connection is also left to the caller.
    insert.closeConnection();
    assertEquals(item, new ItemSelect(item.id()).selectItem());
  }

  @Test
  void updateItemChangesOneRowAndRefusesNoneAndReportsAFailedCommit() {
    final Item item = insert("before", 1);
    // Setting quantity to null checks that an update can clear it.
    final Item changed = new Item(item.id(), "after", null, item.created());
    new ItemUpdate().updateItem(changed);
    assertEquals(changed, new ItemSelect(item.id()).selectItem());
    final Item missing = item("missing", 1);
    // Updating an id with no row is expected to throw IllegalStateException.
    assertThrows(IllegalStateException.class, () -> new ItemUpdate().updateItem(missing));
    final ItemUpdate droppedUpdate = new ItemUpdate() {
      @Override
      public DbConnectionPool getDbConnectionPool() {
        return DROPPED_BEFORE_COMMIT;
      }
    };
    assertThrows(RuntimeException.class, () -> droppedUpdate.updateItem(item));
    // The failed commit leaves the earlier update in place.
    assertEquals(changed, new ItemSelect(item.id()).selectItem());
  }

  @Test
  void aStoredProcedureWithIllegalCharactersIsRefused() {
    final IllegalArgumentException exception = assertThrows(IllegalArgumentException.class,
        () -> DbAbstractStatement.formatStoredProcedure("sp;drop", 0));
    // The message is built by Sentence, which quotes a string value.
    assertEquals("The argument storedProcedure (\"sp;drop\") contains illegal characters.", exception.getMessage());
    // prepareStatement refuses call text with trailing content, too.
    assertThrows(IllegalArgumentException.class, () -> new ItemCount().prepareStatement("sp_example_item_count() x"));
  }
}
