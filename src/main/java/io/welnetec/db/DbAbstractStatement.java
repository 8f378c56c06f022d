package io.welnetec.db;

import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;
import io.welnetec.validator.IntegerValidator;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;
import io.welnetec.validator.StringValidator;
import io.welnetec.variable.PrioritizedVariables;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class to stub out a {@link DbStatement}.
 */
public abstract class DbAbstractStatement implements DbConnectionPoolDependency, DbStatement {
    /**
     * The constant CONNECTION_TIMEOUT.
     */
    private static final int CONNECTION_TIMEOUT =
        PrioritizedVariables.getInstance().exists(DbConnectionPool.Variable.DATABASE_CONNECTION_TIMEOUT)
            ? PrioritizedVariables.getInstance().getInt(DbConnectionPool.Variable.DATABASE_CONNECTION_TIMEOUT)
            : (int) Duration.ofSeconds(10).toMillis();

    /**
     * The Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * The Connection.
     */
    protected Connection connection = null;
    /**
     * The Prepared statement.
     */
    private PreparedStatement preparedStatement = null;

    /**
     * Format the stored procedure.
     *
     * @param storedProcedure    the stored procedure
     * @param numberOfParameters the number of parameters
     *
     * @return the string
     */
    protected static String formatStoredProcedure(final String storedProcedure, final int numberOfParameters) {
        // A null or otherwise invalid name fails here, before any sanitizing or formatting.
        StringValidator.the(Nouns.ARGUMENT, "storedProcedure", storedProcedure).validate();
        IntegerValidator.the(Nouns.ARGUMENT, "numberOfParameters", numberOfParameters).minimum(0).validate();
        // Only letters, digits, underscore and hyphen survive; a length change means the name held
        // something else, and it is refused rather than silently stripped.
        final String sanitizedStoredProcedure = storedProcedure.replaceAll("[^a-zA-Z0-9_-]", "");
        if (storedProcedure.length() != sanitizedStoredProcedure.length()) {
            throw new IllegalArgumentException(Sentence
                .the(io.welnetec.sentence.Nouns.ARGUMENT, "storedProcedure", storedProcedure)
                .contains(Superlatives.ILLEGAL_CHARACTERS).period());
        }
        // One "?," is appended per parameter, e.g. name "p" with 3 parameters gives "p(?,?,?,)"
        // before the trailing comma is removed.
        final String formattedStatement = storedProcedure + "(" + "?,".repeat(numberOfParameters) + ")";
        // Removes the dangling comma; with 0 parameters "p()" has none, so it passes through
        // unchanged.
        return formattedStatement.replace(",)", ")");
    }

    /**
     * Close the connection to the database.
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public final void closeConnection() throws SQLException {
        logClassMethod("closeConnection()");
        if (connection != null) {
            // The pool closes the connection, and clearing the field afterwards lets setConnection
            // accept a new one.
            getDbConnectionPool().closeConnection(connection);
            connection = null;
        }
    }

    /**
     * Close the PreparedStatement.
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public final void closeStatement() throws SQLException {
        logClassMethod("closeStatement()");
        if (preparedStatement != null) {
            // Closing only when still open avoids a second close, and the reference is cleared
            // either way.
            if (!preparedStatement.isClosed()) {
                preparedStatement.close();
            }
            preparedStatement = null;
        }
    }

    /**
     * Commit a transactional connection.
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public final void commitTransaction() throws SQLException {
        logClassMethod("commitTransaction()");
        // The pool's default commit does nothing when the connection is null.
        getDbConnectionPool().commitTransaction(connection);
    }

    /**
     * Execute the statement.
     *
     * @return the result of the executed statement
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public final DbResultSet executeQuery() throws SQLException {
        // A statement must be prepared first; otherwise this throws IllegalStateException rather
        // than a NullPointerException.
        if (preparedStatement != null) {
            logClassMethod("executeQuery()");
            final ResultSet resultSet = preparedStatement.executeQuery();
            // The raw ResultSet is wrapped, so closing it is up to the DbResultSet holder.
            return new DbResultSet(resultSet);
        }
        throw new IllegalStateException(Sentence.the(io.welnetec.sentence.Nouns.PROPERTY, "preparedStatement")
            .is(Superlatives.NULL).period());
    }

    /**
     * Execute the statement.
     *
     * @return the result status of the executed statement
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public final int executeUpdate() throws SQLException {
        // Same precondition as executeQuery: prepareStatement or prepareSql must have run before
        // this.
        if (preparedStatement != null) {
            logClassMethod("executeUpdate()");
            return preparedStatement.executeUpdate();
        }
        throw new IllegalStateException(Sentence.the(io.welnetec.sentence.Nouns.PROPERTY, "preparedStatement")
            .is(Superlatives.NULL).period());
    }

    /**
     * Gets logger.
     *
     * @return the logger
     */
    public final Logger getLogger() {
        return logger;
    }

    /**
     * Check if a connection to the database is currently open.
     *
     * @return true if a connection is assigned and open, false if none is assigned
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public final boolean isConnected() throws SQLException {
        logClassMethod("isConnected()");
        // Having no connection is a normal state and reports false.
        if (connection == null) {
            return false;
        }
        if (!connection.isClosed()) {
            return true;
        }
        // A connection that is assigned but closed is treated as an illegal state rather than
        // reported as false.
        throw new IllegalStateException(
            Sentence.the(io.welnetec.sentence.Nouns.PROPERTY, "connection").is(Superlatives.CLOSED).period());
    }

    /**
     * Prepare a stored procedure call.  This method applies some rudimentary (but not absolute) SQL sanitization.
     *
     * @param storedProcedure stored procedure with "?" used for field substitution
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public void prepareStatement(final String storedProcedure) throws SQLException {
        // Subclasses may override this, but the default treats the text as a stored procedure call
        // and not as plain SQL.
        prepareStoredProcedure(storedProcedure);
    }

    /**
     * Prepare SQL stored procedure with parameter substitution indicators ("?").  This method applies some rudimentary
     * (but not absolute) SQL sanitization.
     *
     * @param storedProcedure stored procedure with substitution markers, <code>{CALL
     * StoredProcedureName(?,?,?)}</code>
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void prepareStoredProcedure(final String storedProcedure) throws SQLException {
        logClassMethod("prepareCall(%s)", storedProcedure);
        StringValidator.the(Nouns.ARGUMENT, "storedProcedure", storedProcedure).validate();
        // Unlike formatStoredProcedure, this also allows commas, "?" and parentheses, so a string
        // like "name(?,?)" passes; spaces and quotes do not.
        final String sanitizedStoredProcedure = storedProcedure.replaceAll("[^a-zA-Z0-9_,?)(-]", "");
        if (storedProcedure.length() != sanitizedStoredProcedure.length()) {
            throw new IllegalArgumentException(Sentence
                .the(io.welnetec.sentence.Nouns.ARGUMENT, "storedProcedure", storedProcedure)
                .contains(Superlatives.ILLEGAL_CHARACTERS).period());
        }
        // The JDBC escape syntax wraps the call, e.g. "name(?,?)" becomes "{CALL name(?,?)}".
        final String sql = String.format("{CALL %s}", storedProcedure);
        // Requires setConnection to have succeeded first, since connection is dereferenced here.
        preparedStatement = connection.prepareCall(sql);
    }

    /**
     * Prepare SQL statement with parameter substitution indicators ("?").
     *
     * @param sql SQL statement with "?" used for field substitution
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void prepareSql(final String sql) throws SQLException {
        logClassMethod("prepareStatement(%s)", sql);
        StringValidator.the(Nouns.ARGUMENT, "sql", sql).validate();
        // The SQL text is passed through unchanged; only its validity as a string is checked.
        preparedStatement = connection.prepareStatement(sql);
    }

    /**
     * Roll back a transactional connection.
     *
     * @throws SQLException when a SQL failure occurs
     */
    @Override
    public final void rollbackTransaction() throws SQLException {
        logClassMethod("rollbackTransaction()");
        // Skipped when no connection is assigned, so calling it after closeConnection is harmless.
        if (connection != null) {
            getDbConnectionPool().rollbackTransaction(connection);
        }
    }

    /**
     * Populate the blob placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          input stream
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setBlob(final int parameterIndex, final InputStream value) throws SQLException {
        if (value == null) {
            // Null values are sent as typed SQL NULLs, since the JDBC setters take primitives or
            // non-null objects.
            preparedStatement.setNull(parameterIndex, Types.BLOB);
        } else {
            preparedStatement.setBlob(parameterIndex, value);
        }
    }

    /**
     * Populate the boolean placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          boolean
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setBoolean(final int parameterIndex, final Boolean value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.BOOLEAN);
        } else {
            preparedStatement.setBoolean(parameterIndex, value);
        }
    }

    /**
     * Populate the byte placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          byte
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setByte(final int parameterIndex, final Byte value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.TINYINT);
        } else {
            preparedStatement.setByte(parameterIndex, value);
        }
    }

    /**
     * Set the statement's connection.  This method checks the connection for validity and appropriate parameters
     * before assigning it to the object property.
     *
     * @param connection the connection to be assigned to this statement object
     */
    @Override
    public final void setConnection(final Connection connection) {
        logClassMethod("setConnection(...)");
        ObjectValidator.the(Nouns.ARGUMENT, "connection", connection).validate();
        // Only one connection per statement; closeConnection must run before another can be
        // assigned.
        if (this.connection != null) {
            throw new IllegalStateException(Sentence.the(io.welnetec.sentence.Nouns.PROPERTY, "connection")
                .is(Superlatives.ALREADY_ASSIGNED).period());
        }
        RuntimeException runtimeException = null;
        IllegalArgumentException illegalArgumentException = null;
        try {
            // isValid takes its timeout in seconds, CONNECTION_TIMEOUT is in milliseconds: rounded up,
            // so that a setting under a second does not become 0, which JDBC reads as no timeout.
            if (!connection.isValid((CONNECTION_TIMEOUT + 999) / 1000)) {
                throw new IllegalArgumentException(
                    Sentence.the(io.welnetec.sentence.Nouns.ARGUMENT, "connection").isNot(Superlatives.VALID).period());
            }
            if (connection.isClosed()) {
                throw new IllegalArgumentException(
                    Sentence.the(io.welnetec.sentence.Nouns.ARGUMENT, "connection").is(Superlatives.CLOSED).period());
            }
            // The connection is kept only after both checks pass.
            this.connection = connection;
        } catch (final IllegalArgumentException exception) {
            illegalArgumentException = exception;
        } catch (final SQLException exception) {
            // SQLException is wrapped because this method declares no checked exceptions.
            runtimeException = new RuntimeException(exception);
        } finally {
            // On any failure the connection passed in is rolled back and closed, so a rejected
            // connection is never left open.
            if (illegalArgumentException != null || runtimeException != null) {
                try {
                    // Read-only connections are not rolled back; a failure here is ignored so the
                    // close still runs.
                    if (!connection.isReadOnly()) {
                        getDbConnectionPool().rollbackTransaction(connection);
                    }
                } catch (final SQLException exception) {
                    /* will close anyway */
                }
                // Close errors are swallowed so the original failure, not a cleanup error, is what
                // gets thrown.
                try {
                    getDbConnectionPool().closeConnection(connection);
                } catch (final SQLException exception) {
                    /* will set to null anyway */
                }
                this.connection = null;
            }
        }
        // Rethrowing after finally means cleanup always completes before the caller sees the
        // exception.
        if (illegalArgumentException != null) {
            throw illegalArgumentException;
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
    }

    /**
     * Populate the date placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          instance of Date
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setDate(final int parameterIndex, final Date value) throws SQLException {
        if (value == null) {
            // Dates are bound as TIMESTAMP, so both date and time of day are kept.
            preparedStatement.setNull(parameterIndex, Types.TIMESTAMP);
        } else {
            // Converts by epoch milliseconds, so sub-millisecond precision is never present.
            preparedStatement.setTimestamp(parameterIndex, new Timestamp(value.getTime()));
        }
    }

    /**
     * Populate the double placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          double
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setDouble(final int parameterIndex, final Double value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.DOUBLE);
        } else {
            preparedStatement.setDouble(parameterIndex, value);
        }
    }

    /**
     * Populate the float placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          float
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setFloat(final int parameterIndex, final Float value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.FLOAT);
        } else {
            preparedStatement.setFloat(parameterIndex, value);
        }
    }

    /**
     * Populate the integer placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          Integer
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setInteger(final int parameterIndex, final Integer value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.INTEGER);
        } else {
            preparedStatement.setInt(parameterIndex, value);
        }
    }

    /**
     * Populate the long placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          long
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setLong(final int parameterIndex, final Long value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.BIGINT);
        } else {
            preparedStatement.setLong(parameterIndex, value);
        }
    }

    /**
     * Populate the short placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          short
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setShort(final int parameterIndex, final Short value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.SMALLINT);
        } else {
            preparedStatement.setShort(parameterIndex, value);
        }
    }

    /**
     * Populate the String placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          String
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setString(final int parameterIndex, final String value) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(parameterIndex, Types.VARCHAR);
        } else {
            preparedStatement.setString(parameterIndex, value);
        }
    }

    /**
     * Populate the UUID placeholder with the specified value.
     *
     * @param parameterIndex substitution parameter index
     * @param value          instance of UUID
     *
     * @throws SQLException when a SQL failure occurs
     */
    protected final void setUuid(final int parameterIndex, final UUID value) throws SQLException {
        if (value == null) {
            // UUIDs are stored as raw bytes, so a null is typed BINARY to match.
            preparedStatement.setNull(parameterIndex, Types.BINARY);
        } else {
            // The 16 bytes are the high 64 bits followed by the low 64 bits, big-endian, which is
            // the UUID's canonical byte order.
            final byte[] bytes = ByteBuffer.wrap(new byte[16]).order(ByteOrder.BIG_ENDIAN)
                .putLong(value.getMostSignificantBits()).putLong(value.getLeastSignificantBits()).array();
            preparedStatement.setBytes(parameterIndex, bytes);
        }
    }
}
