package io.welnetec.db;

import java.sql.SQLException;

/**
 * This extends {@link DbSelect} to provide prepared statement parameter values for the value elements of the item being
 * selected.
 *
 * {@code @param <E> is the type of item being selected.}
 *
 */
public interface DbSelection<E> extends DbAssignerDependency<E>, DbSelect {
  /**
   * Binds values onto the prepared statement; called only after prepareStatement.
   */
  void applySelectionParameters() throws SQLException;

  String getSelectionStoredProcedure();
}
