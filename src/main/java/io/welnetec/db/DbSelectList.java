package io.welnetec.db;

import io.welnetec.parameter.PaginationParametersDependency;
import io.welnetec.parameter.ParametersDependency;
import io.welnetec.parameter.SortParametersDependency;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This provides a way to retrieve multiple items from a database and is based on the stored procedure name provided by
 * implementation of the {@link #getSelectionStoredProcedure()} method from the
 * {@link DbSelection} interface.
 * <p>
 * Example:
 * <p>
 * new StringDbSelectList().selectList();
 *
 * <br>
 *   private class StringDbSelectList extends DbAbstractStatement implements DbSelectList<String> {
 *     {@code @Override}
 *     public String getSelectionStoredProcedure() {
 *         return "sp_Select";
 *     }
 *
 *     {@code @Override}
 *     public DbAssigner<String> getDbAssigner() {
 *         return new DbAbstractAssigner<String>(1) {
 *
 *             {@code @Override}
 *             public String getItem(DbResultRow dbResultRow) throws SQLException {
 *                 return dbResultRow.getString(1);
 *             }
 *         };
 *     }
 *
 *     {@code @Override}
 *     public void applySelectionParameters() throws SQLException {
 *     }
 *
 *     {@code @Override}
 *     public Class<?> getElementClass() {
 *         return String.class;
 *     }
 * }
 *
 * {@code @param <E> is the type of element to be retrieved.}
 *
 */
public interface DbSelectList<E> extends DbConnectionPoolDependency, DbSelection<E> {
  /**
   * Retrieves all rows from the table based on the {@link #getSelectionStoredProcedure()}
   *
   * @return all rows from the table
   */
  default List<E> selectList() {
    // Parameter validation runs before any connection is taken, so invalid sort, pagination or
    // selection parameters fail without touching the pool.
    logInterfaceMethod(DbSelectList.class, "selectList()");
    if (this instanceof ParametersDependency) {
      ((ParametersDependency) this).getParameters().validate();
    }
    if (this instanceof SortParametersDependency) {
      ((SortParametersDependency) this).getSortParameters().validate();
    }
    if (this instanceof PaginationParametersDependency) {
      ((PaginationParametersDependency) this).getPaginationParameters().validate();
    }

    List<E> list = new ArrayList<>();
    Connection connection = null;
    DbResultSet dbResultSet = null;
    RuntimeException runtimeException = null;

    try {
      // A connection already set by the caller is reused and left open on success; only a
      // connection taken here from the pool is closed afterwards.
      if (this.isNotConnected()) {
        connection = this.getDbConnectionPool().getReadOnly();
        this.setConnection(connection);
      }

      this.prepareStatement(this.getSelectionStoredProcedure());

      // Selection parameters are applied only when this also implements ParametersDependency;
      // other implementations run the procedure with no bound values.
      if (this instanceof ParametersDependency) {
        this.applySelectionParameters();
      }

      dbResultSet = this.executeQuery();
      // Each row is mapped through getDbElement; an empty result set yields an empty list, never
      // null.
      while (dbResultSet.next()) {
        E item = this.getDbElement(dbResultSet.getDbResultRow());
        list.add(item);
      }
    } catch (SQLException sqlException) {
      // The SQLException is wrapped and held rather than thrown so the finally block can release
      // resources first.
      runtimeException = new RuntimeException(sqlException);
    } finally {
      try {
        this.closeDbResultSet(dbResultSet);
      } catch (SQLException e) {
        //DO NOTHING.
      }

      try {
        this.closeStatement();
      } catch (SQLException e) {
        //DO NOTHING.
      }

      // The connection is closed when it was taken here, or on any failure even if the caller
      // supplied it.
      if ((runtimeException != null) || (connection != null)) {
        try {
          this.closeConnection();
        } catch (SQLException e) {
          //DO NOTHING.
        }
      }
    }

    // Errors while closing are swallowed, so the caller sees only the original query failure.
    if (runtimeException != null) {
      throw runtimeException;
    }

    return list;
  }
}
