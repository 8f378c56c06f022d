package io.welnetec.db.ping;

import io.welnetec.db.DbAbstractAssigner;
import io.welnetec.db.DbAbstractStatement;
import io.welnetec.db.DbResultRow;
import io.welnetec.db.DbSelectItem;

import java.sql.SQLException;

/**
 * Runs the sp_ping procedure and maps its single result column to a Ping.
 */
public class DbPingReader extends DbAbstractStatement implements DbSelectItem<DbPingReader.Ping> {

  public static class DbPingAssigner extends DbAbstractAssigner<Ping> {
    protected DbPingAssigner() {
      // The 1 passed to DbAbstractAssigner matches the single column read in getItem.
      super(1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Ping getItem(DbResultRow dbResultRow) throws SQLException {
      // Only column 1 is read as a string; it may be null if the procedure returns a null value.
      return new Ping(dbResultRow.getString(1));
    }
  }

  /**
   * Holds the value returned from ping calls on the database.
   */
  public static class Ping {
    private final String pong;

    /**
     * Instantiates an instance of the class with the tag returned from the ping on the database.
     *
     * @param pong The response returned from the ping call on the database.
     */
    public Ping(String pong) {
      this.pong = pong;
    }

    /**
     * Get the response received when pinging the data source.
     *
     * @return The response from the database to a ping request, otherwise null is returned.
     */
    public String getPong() {
      return pong;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DbPingAssigner getDbAssigner() {
    return new DbPingAssigner();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<Ping> getElementClass() {
    return Ping.class;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applySelectionParameters() {
    //DO NOTHING.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSelectionStoredProcedure() {
    return "sp_ping";
  }
}
