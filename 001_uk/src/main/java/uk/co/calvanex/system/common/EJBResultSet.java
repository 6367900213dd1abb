/*
 * Wraps a JDBC ResultSet with typed getters that take 1-based column indexes. The primitive
 * getters pass the driver's value straight through, which by JDBC is 0 or false for SQL NULL. The
 * object getters return null for SQL NULL instead. Callers must call next before reading a row,
 * and close releases the underlying ResultSet.
 */
package uk.co.calvanex.system.common;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

public class EJBResultSet {

    public EJBResultSet (ResultSet resultSet) {
      this.resultSet = resultSet;
    }

    public boolean next () throws SQLException {
      return resultSet.next();
    }

    public void close () throws SQLException {
      resultSet.close();
    }

    public boolean getBoolean (int index) throws SQLException {
      return resultSet.getBoolean (index);
    }

    /**
     * The return in finally overrides the value from the try. wasNull then refers to the getter
     * just called, so a NULL column yields null rather than a Boolean of false.
     */
    public Boolean getBooleanObject (int index) throws SQLException {
      try {
        return new Boolean (resultSet.getBoolean(index));
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public byte getByte (int index) throws SQLException {
      return resultSet.getByte (index);
    }

    public Byte getByteObject (int index) throws SQLException {
      try {
        return new Byte (resultSet.getByte(index));
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public short getShort (int index) throws SQLException {
      return resultSet.getShort (index);
    }

    public Short getShortObject (int index) throws SQLException {
      try {
        return new Short (resultSet.getShort(index));
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public int getInt (int index) throws SQLException {
      // Delegates to getInteger, so both names read the column the same way.
      return getInteger (index);
    }

    public int getInteger (int index) throws SQLException {
      return resultSet.getInt (index);
    }

    public Integer getIntegerObject (int index) throws SQLException {
      try {
        return new Integer (resultSet.getInt(index));
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public long getLong (int index) throws SQLException {
      return resultSet.getLong (index);
    }

    public Long getLongObject (int index) throws SQLException {
      try {
        return new Long (resultSet.getLong(index));
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public float getFloat (int index) throws SQLException {
      return resultSet.getFloat (index);
    }

    public Float getFloatObject (int index) throws SQLException {
      try {
        return new Float (resultSet.getFloat(index));
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public double getDouble (int index) throws SQLException {
      return resultSet.getDouble (index);
    }

    public Double getDoubleObject (int index) throws SQLException {
      try {
        return new Double (resultSet.getDouble(index));
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    /**
     * Goes through the BigDecimal's string form, so the scale the driver reports carries into the
     * ScaledNumber.
     */
    public ScaledNumber getScaledNumber(int index) throws SQLException {
      try {
        BigDecimal d = resultSet.getBigDecimal(index);
        return d == null ? null : new ScaledNumber(d.toString());
      } finally {
        if( resultSet.wasNull() ) {
          return null;
        }
      }
    }

    public BigDecimal getBigDecimal(int index) throws SQLException {
      try {
        return resultSet.getBigDecimal (index);
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    /**
     * Checks wasNull straight after the read because wasNull only describes the most recent getter
     * call.
     */
    public String getString(int index) throws SQLException {
      String string = resultSet.getString (index);
      if( resultSet.wasNull() )
        string = null;
      return string;
    }

    public java.sql.Date getDate(int index) throws SQLException {
      try {
        return resultSet.getDate (index);
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public java.sql.Time getTime(int index) throws SQLException {
      try {
        return resultSet.getTime (index);
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    public java.sql.Timestamp getTimestamp(int index) throws SQLException {
      try {
        return resultSet.getTimestamp (index);
      } finally {
        if (resultSet.wasNull())
          return null;
      }
    }

    /**
     * Reads a java.sql.Date and, unless it is NULL, wraps it in the utility LocalDate type;
     * getLocalTime and getLocalTimestamp follow the same pattern.
     */
    public LocalDate getLocalDate(int index) throws SQLException {
      java.sql.Date d = resultSet.getDate(index);
      if( resultSet.wasNull() ) {
        return null;
      }
      return d == null ? null : new LocalDate(d);
    }

    public LocalTime getLocalTime(int index) throws SQLException {
      java.sql.Time d = resultSet.getTime(index);
      if( resultSet.wasNull() ) {
        return null;
      }
      return d == null ? null : new LocalTime(d);
    }

    public LocalTimestamp getLocalTimestamp(int index) throws SQLException {
      java.sql.Timestamp d = resultSet.getTimestamp(index);
      if( resultSet.wasNull() ) {
        return null;
      }
      return d == null ? null : new LocalTimestamp(d);
    }

    /**
     * The actual result set from the sql query
     */
    protected ResultSet resultSet = null;
}
