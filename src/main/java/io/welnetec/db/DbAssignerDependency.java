package io.welnetec.db;

import java.sql.SQLException;

/**
 * {@link DbAssignerDependency} defines the interface for any class that is dependent on a {@link DbAssigner}
 * instance.
 */
public interface DbAssignerDependency<E> {
    /**
     * Gets the {@link DbAssigner} instance.
     *
     * @return the assigner instance
     */
    DbAssigner<E> getDbAssigner();

    /**
     * Parses the row from a {@link DbResultSet} into an instance of &lt;E>
     *
     * @param element the result row
     *
     * @return an instance of a &lt;E>, if present, otherwise null
     *
     * @throws SQLException when an assignment failure occurs
     */
    default E getDbElement(final DbResultRow element) throws SQLException {
        // Uses whatever base index the assigner currently holds; none is set here.
        return getDbAssigner().getItem(element);
    }
}
