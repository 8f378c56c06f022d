package io.welnetec.db;

import io.welnetec.validator.IntegerValidator;
import io.welnetec.validator.Nouns;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

/**
 * Abstract base class to stub out a {@link DbAssigner} &lt;E>.
 *
 * @param <E> the type parameter
 */
public abstract class DbAbstractAssigner<E> implements DbAssigner<E> {
    /**
     * The number of fields.
     */
    // Integer to keep track of the number of SQL fields used by the assigner.
    private final int numberOfFields;
    /**
     * The Base index.
     */
    // Integer to keep track of the base index for a given assigner.
    private int baseIndex = 0;

    /**
     * Instantiates a new Db abstract assigner.
     *
     * @param numberOfFields the number of fields that the assigner and it's sub-assigners will put across a JDBC
     * connection
     */
    protected DbAbstractAssigner(final int numberOfFields) {
        // Rejecting zero or negative counts keeps the upper bound in getColumnIndex at one or
        // more, so relative index 1 is always addressable.
        IntegerValidator.the(Nouns.ARGUMENT, "numberOfFields", numberOfFields).minimum(1).validate();
        this.numberOfFields = numberOfFields;
    }

    /*
     * The base index is intentionally 0-based to facilitate inheritance (see getColumnIndex(), below), however
     * column indices in the JDBC are 1-based (and thus should be bounds-checked). getBaseIndex() returns a
     * 1-based index to accommodate the JDBC spec. setBaseIndex() therefore expects a 1-based index, which it
     * subsequently converts into a 0-based index.
     */

    /**
     * Gets the base index of the assigner, which is the 1-based index used to find the first field of the current
     * assigner's &lt;E>.
     *
     * @return the base index
     */
    @Override
    public final int getBaseIndex() {
        // The field holds the 0-based offset, so this adds one back; with no setBaseIndex call it
        // returns 1.
        return baseIndex + 1;
    }

    /**
     * Retrieves the raw boolean value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Boolean getBoolean(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        // Validation happens inside getColumnIndex, so an out-of-range relative index throws
        // before the row is touched.
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getBoolean(columnIndex);
    }

    /**
     * Retrieves the raw byte value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Byte getByte(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getByte(columnIndex);
    }

    /**
     * Gets column index.
     *
     * @param relativeIndex the relative index
     *
     * @return the column index
     */
    protected final int getColumnIndex(final int relativeIndex) {
        // Relative indices run from 1 to numberOfFields inclusive; 0 or anything past the
        // assigner's own fields is rejected.
        IntegerValidator.the(Nouns.ARGUMENT, "relativeIndex", relativeIndex).minimum(1).maximum(numberOfFields)
            .validate();
        // The 0-based offset plus a 1-based relative index gives a 1-based JDBC column, e.g. base
        // index 4 (stored as 3) and relative index 2 give column 5.
        return baseIndex + relativeIndex;
    }

    /**
     * Retrieves the raw date value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Date getDate(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        // The returned value is whatever type DbResultRow.getDate yields for that column.
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getDate(columnIndex);
    }

    /**
     * Retrieves the raw double value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Double getDouble(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getDouble(columnIndex);
    }

    /**
     * Retrieves the raw float value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Float getFloat(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getFloat(columnIndex);
    }

    /**
     * Retrieves the raw integer value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Integer getInteger(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getInteger(columnIndex);
    }

    /**
     * Parses the result row into an instance of &lt;E>
     *
     * @param dbResultRow result row from the Db
     *
     * @return a parsed instance of &lt;E>
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public abstract E getItem(DbResultRow dbResultRow) throws SQLException;

    /**
     * Retrieves the raw long value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Long getLong(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        // Uses the same relative-to-absolute mapping as every other getter here, so nested
        // assigners read only their own columns.
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getLong(columnIndex);
    }

    /**
     * Retrieves the raw short value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final Short getShort(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getShort(columnIndex);
    }

    /**
     * Retrieves the raw string value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final String getString(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getString(columnIndex);
    }

    /**
     * Retrieves the raw UUID value at the index specified in the ResultRow
     *
     * @param dbResultRow   result row from the Db
     * @param relativeIndex relative index within the assigner where the value is stored
     *
     * @return the raw value from the row
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final UUID getUuid(final DbResultRow dbResultRow, final int relativeIndex) throws SQLException {
        // The column is resolved through the base index like the others; how the UUID is decoded
        // is left to DbResultRow.
        final int columnIndex = getColumnIndex(relativeIndex);
        return dbResultRow.getUuid(columnIndex);
    }

    /**
     * Sets the base index of the assigner, which is the 1-based index used to find the first field of the current
     * assigner's &lt;E>.
     *
     * @param baseIndex base index to begin from
     */
    @Override
    public final void setBaseIndex(final int baseIndex) {
        // The argument is 1-based to match JDBC, so values below 1 are rejected before conversion.
        IntegerValidator.the(Nouns.ARGUMENT, "baseIndex", baseIndex).minimum(1).validate();
        // Stored 0-based so getColumnIndex can add a 1-based relative index directly; passing 1
        // stores 0.
        this.baseIndex = baseIndex - 1;
    }
}
