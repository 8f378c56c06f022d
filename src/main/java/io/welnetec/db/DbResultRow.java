/*
 * Reads one column of a ResultSet's current row by 1-based index into a boxed value. SQL NULL
 * becomes null instead of the 0 or false that JDBC's primitive getters give. The numeric, boolean
 * and UUID getters call wasNull after reading, while dates and strings depend on the driver
 * returning null. The row is wherever the result set's cursor stands, so callers move it with next
 * first.
 */
package io.welnetec.db;

import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

public class DbResultRow {

  private final ResultSet resultSet;

  public DbResultRow(final ResultSet resultSet) {
    ObjectValidator.the(Nouns.ARGUMENT, "resultSet", resultSet).validate();
    this.resultSet = resultSet;
  }

  public final Boolean getBoolean(final int columnIndex) throws SQLException {
    // wasNull describes the most recent get, so it must follow this read directly; on NULL the
    // boxed value holds false.
    Boolean result = resultSet.getBoolean(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    return result;
  }

  public final Byte getByte(final int columnIndex) throws SQLException {
    final Byte result = resultSet.getByte(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    return result;
  }

  public final Date getDate(final int columnIndex) throws SQLException {
    // The Date keeps the timestamp's milliseconds; any finer nanosecond part is dropped.
    final Timestamp timestamp = resultSet.getTimestamp(columnIndex);
    if (timestamp == null) {
      return null;
    }
    return new Date(timestamp.getTime());
  }

  public final Double getDouble(final int columnIndex) throws SQLException {
    final Double result = resultSet.getDouble(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    return result;
  }

  public final Float getFloat(final int columnIndex) throws SQLException {
    final Float result = resultSet.getFloat(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    return result;
  }

  public final Integer getInteger(final int columnIndex) throws SQLException {
    final Integer result = resultSet.getInt(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    return result;
  }

  public final Long getLong(final int columnIndex) throws SQLException {
    final Long result = resultSet.getLong(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    return result;
  }

  public final Short getShort(final int columnIndex) throws SQLException {
    final Short result = resultSet.getShort(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    return result;
  }

  public final String getString(final int columnIndex) throws SQLException {
    return resultSet.getString(columnIndex);
  }

  public final UUID getUuid(final int columnIndex) throws SQLException {
    // The column holds the UUID as bytes: the first 8, read big-endian, give the most significant
    // bits and the next 8 the least; bytes beyond 16 are ignored, and fewer than 16 make getLong
    // throw BufferUnderflowException.
    final byte[] bytes = resultSet.getBytes(columnIndex);
    if (resultSet.wasNull()) {
      return null;
    }
    final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
    long high = byteBuffer.getLong();
    long low = byteBuffer.getLong();
    return new UUID(high, low);
  }
}
