package io.welnetec.db;

import java.sql.SQLException;

/**
 * {@link DbAssigner} defines the interface for any {@link DbStatement} assigner class to assign attributes of
 * a {@link DbResultSet} instance to an instance of a native type or class &lt;E>.  The assigner determines the
 * field positions within the row of &lt;E> from its base position to its end.
 *
 * @param <E> the type parameter
 */
public interface DbAssigner<E> {
    /**
     * Gets the base index of the assigner, which is the 1-based index used to find the first field of the current
     * assigner's &lt;E>.
     *
     * @return the base index for the instance
     */
    int getBaseIndex();

    /**
     * Parses a row from a {@link DbResultSet} into an instance of &lt;E>
     *
     * @param element the result row
     *
     * @return an instance of &lt;E>, if present, otherwise null
     *
     * @throws SQLException when an assignment failure occurs
     */
    E getItem(DbResultRow element) throws SQLException;

    /**
     * Parses a row from a {@link DbResultSet} into an instance of &lt;E>
     *
     * @param element the result row
     * @param index   the index to begin parsing from
     *
     * @return an instance of &lt;E>, if present, otherwise null
     *
     * @throws SQLException when an assignment failure occurs
     */
    default E getItem(DbResultRow element, final int index) throws SQLException {
        // The index is 1-based and stays set on the assigner, so later calls to getItem(element)
        // reuse it.
        setBaseIndex(index);
        // Delegates to the one-argument form after positioning, so implementations only handle a
        // single base index.
        return getItem(element);
    }

    /**
     * Sets the base index, which is the 1-based index of the start of the assigner's data from an element that
     * is being parsed.  If data for an instance of &lt;E> is spread across multiple elements in an array, the
     * base index tells the assigner in which position to begin parsing the instance of &lt;E>.
     *
     * @param index the base index
     */
    void setBaseIndex(int index);
}
