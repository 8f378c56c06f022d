/*
 * Drives each kind of library statement against the example_item table. main pings, inserts two
 * items, updates one, selects it, lists a page, counts, selects a random id to reach the not-found
 * path, and closes the pool's data sources. Each nested class plugs into a library interface by
 * naming a stored procedure with its parameter count and binding those parameters by 1-based
 * position. ItemSelect and ItemList both turn result rows into Items through ItemAssigner. Items
 * and selection parameters are checked with the validators, which throw IllegalArgumentException
 * for Nouns.ARGUMENT.
 */
package example;

import io.welnetec.db.DbAbstractAssigner;
import io.welnetec.db.DbAbstractStatement;
import io.welnetec.db.DbAssigner;
import io.welnetec.db.DbHikariConnectionPool;
import io.welnetec.db.DbInsertItem;
import io.welnetec.db.DbResultRow;
import io.welnetec.db.DbSelectCount;
import io.welnetec.db.DbSelectItem;
import io.welnetec.db.DbSelectList;
import io.welnetec.db.DbUpdateItem;
import io.welnetec.db.ping.DbPingMethods;
import io.welnetec.error.NotFoundException;
import io.welnetec.parameter.PaginationParametersDependency;
import io.welnetec.parameter.Parameters;
import io.welnetec.parameter.ParametersDependency;
import io.welnetec.validator.IntegerValidator;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;
import io.welnetec.validator.StringValidator;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Runs each job of the library on the table of example/schema.sql: ping, insert, update, select one, list, count,
 * and the select of a missing id.
 */
public final class Example {

  /**
   * A row of example_item.
   */
  public record Item(UUID id, String name, Integer quantity, Date created) {
  }

  /**
   * Maps the four columns of an item from the assigner's base index.
   */
  public static class ItemAssigner extends DbAbstractAssigner<Item> {
    public ItemAssigner() {
      // Passes 4, the number of columns that getItem reads.
      super(4);
    }

    @Override
    public Item getItem(final DbResultRow dbResultRow) throws SQLException {
      // Positions follow the order of the Item components; quantity is an Integer so it can hold
      // the null that main and the tests insert.
      return new Item(getUuid(dbResultRow, 1), getString(dbResultRow, 2), getInteger(dbResultRow, 3),
          getDate(dbResultRow, 4));
    }
  }

  /**
   * Inserts one item.
   */
  public static class ItemInsert extends DbAbstractStatement implements DbInsertItem<Item> {
    @Override
    public String getInsertStoredProcedure() {
      // The count 4 equals the positions bound in applyInsertParameters; in every statement here
      // the count and the bound positions match.
      return formatStoredProcedure("sp_example_item_insert", 4);
    }

    @Override
    public void applyInsertParameters(final Item item) throws SQLException {
      // Positions 1 to 4 follow the procedure's parameter order; quantity is not validated, so the
      // second item in main binds a null.
      setUuid(1, item.id());
      setString(2, item.name());
      setInteger(3, item.quantity());
      setDate(4, item.created());
    }

    @Override
    public void validateInsertItem(final Item item) {
      // Nouns.ARGUMENT makes a failure an IllegalArgumentException; quantity is left unchecked so
      // it may be null.
      ObjectValidator.the(Nouns.ARGUMENT, "item.id", item.id()).validate();
      StringValidator.the(Nouns.ARGUMENT, "item.name", item.name()).validate();
      ObjectValidator.the(Nouns.ARGUMENT, "item.created", item.created()).validate();
    }
  }

  /**
   * Updates the name and quantity of one item.
   */
  public static class ItemUpdate extends DbAbstractStatement implements DbUpdateItem<Item> {
    @Override
    public String getUpdateStoredProcedure() {
      // Only three parameters: created is never bound, so only id, name and quantity reach the
      // procedure, although main still passes the old created date to build the Item.
      return formatStoredProcedure("sp_example_item_update", 3);
    }

    @Override
    public void applyUpdateParameters(final Item item) throws SQLException {
      setUuid(1, item.id());
      setString(2, item.name());
      setInteger(3, item.quantity());
    }

    @Override
    public void validateUpdateItem(final Item item) {
      // quantity is not checked, and the tests clear it to null through an update.
      ObjectValidator.the(Nouns.ARGUMENT, "item.id", item.id()).validate();
      StringValidator.the(Nouns.ARGUMENT, "item.name", item.name()).validate();
    }
  }

  /**
   * Selects one item by its id.
   */
  public static class ItemSelect extends DbAbstractStatement implements DbSelectItem<Item>, ParametersDependency {
    /**
     * A null id is accepted here; it is rejected by the check that getParameters returns.
     */
    private final UUID id;

    public ItemSelect(final UUID id) {
      this.id = id;
    }

    @Override
    public Parameters getParameters() {
      // Returns a lambda instead of validating now, so the check runs only when the caller invokes
      // validate().
      return () -> ObjectValidator.the(Nouns.ARGUMENT, "id", id).validate();
    }

    @Override
    public DbAssigner<Item> getDbAssigner() {
      // A new assigner per call; ItemList builds its own the same way.
      return new ItemAssigner();
    }

    @Override
    public Class<Item> getElementClass() {
      return Item.class;
    }

    @Override
    public void applySelectionParameters() throws SQLException {
      // Binds position 1, matching the count 1 in getSelectionStoredProcedure.
      setUuid(1, id);
    }

    @Override
    public String getSelectionStoredProcedure() {
      return formatStoredProcedure("sp_example_item_select", 1);
    }
  }

  /**
   * Lists a page of items, oldest first.
   */
  public static class ItemList extends DbAbstractStatement
      implements DbSelectList<Item>, ParametersDependency, PaginationParametersDependency {
    /**
     * limit and offset are stored unchecked; getPaginationParameters rejects a limit below 1 and
     * an offset below 0.
     */
    private final int limit;

    private final int offset;

    public ItemList(final int limit, final int offset) {
      this.limit = limit;
      this.offset = offset;
    }

    @Override
    public Parameters getParameters() {
      // The selection parameters are the pagination ones, so both interfaces run the same two
      // checks.
      return getPaginationParameters();
    }

    @Override
    public Parameters getPaginationParameters() {
      return () -> {
        // For example ItemList(0, 0) fails on limit with IllegalArgumentException, while
        // ItemList(10, 0) from main passes both checks.
        IntegerValidator.the(Nouns.ARGUMENT, "limit", limit).minimum(1).validate();
        IntegerValidator.the(Nouns.ARGUMENT, "offset", offset).minimum(0).validate();
      };
    }

    @Override
    public DbAssigner<Item> getDbAssigner() {
      return new ItemAssigner();
    }

    @Override
    public void applySelectionParameters() throws SQLException {
      // limit goes to position 1 and offset to position 2; both are ints, so swapping them would
      // page wrongly without raising an error.
      setInteger(1, limit);
      setInteger(2, offset);
    }

    @Override
    public String getSelectionStoredProcedure() {
      return formatStoredProcedure("sp_example_item_list", 2);
    }
  }

  /**
   * Counts the items.
   */
  public static class ItemCount extends DbAbstractStatement implements DbSelectCount {
    @Override
    public String getSelectCountStoredProcedure() {
      // Zero parameters, so applySelectCountParameters has nothing to bind.
      return formatStoredProcedure("sp_example_item_count", 0);
    }

    @Override
    public void applySelectCountParameters() {
      //DO NOTHING.
    }
  }

  /**
   * Each step uses a new statement object, and the order matters: the update, select and list rely
   * on the inserts before them.
   */
  public static void main(final String[] args) {
    // The empty anonymous body makes an instance of DbPingMethods so that pingDb can be called.
    System.out.println("ping: " + new DbPingMethods() { }.pingDb());
    final Item first = new Item(UUID.randomUUID(), "first", 1, new Date());
    // second has a null quantity, which passes because neither insert nor update validates
    // quantity.
    final Item second = new Item(UUID.randomUUID(), "second", null, new Date());
    new ItemInsert().insertItem(first);
    new ItemInsert().insertItem(second);
    System.out.println("inserted: " + first + "\ninserted: " + second);
    // The new Item keeps first's id and created date but changes name and quantity; the record
    // first is not changed, so printing it would still show the old name.
    new ItemUpdate().updateItem(new Item(first.id(), "first, renamed", 2, first.created()));
    System.out.println("updated: " + first.id());
    System.out.println("selected: " + new ItemSelect(first.id()).selectItem());
    final List<Item> page = new ItemList(10, 0).selectList();
    System.out.println("listed: " + page.size() + " items");
    page.forEach(item -> System.out.println("  " + item));
    System.out.println("count: " + new ItemCount().selectCount());
    // A random UUID matches no row, so selectItem is expected to throw NotFoundException; any
    // other exception propagates out of main.
    try {
      new ItemSelect(UUID.randomUUID()).selectItem();
    } catch (final NotFoundException exception) {
      System.out.println("missing id: " + exception.getMessage());
    }
    // Closed last, after every statement has run.
    DbHikariConnectionPool.getInstance().closeDataSources();
  }
}
