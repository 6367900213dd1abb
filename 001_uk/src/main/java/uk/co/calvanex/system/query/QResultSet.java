/*
 * Holds the rows of a query result in memory and lets callers step through them, reading column
 * values by position or by QField. Each element of records is itself a Vector of column values,
 * and the field list maps a QField to its column position. The cursor starts before the first row,
 * so next or setRecord must be called before any getter, since every getter reads from current.
 * Primitive getters turn a null column into a fixed sentinel, while the Object getters return the
 * stored value, null included.
 */
package uk.co.calvanex.system.query;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

public class QResultSet {
    
    /**
     * Column descriptors; a field's position here is the position of its value inside each row
     * vector, and toString pairs fields and values by that position.
     */
    protected QFields fields;
    
    /**
     * One Vector per row, each holding that row's column values in field order.
     */
    protected Vector records;
    
    /**
     * The constructor resets this to -1, meaning before the first row, so the first next() moves
     * to row 0.
     */
    protected int index = 0;
    
    /**
     * Stays null until next(), previous() or setRecord() succeeds, so a getter called earlier
     * fails with a NullPointerException.
     */
    protected Vector current = null;
    
    public QResultSet( final QFields fields, final Vector records ) {
        this.fields = fields;
        this.records = records;
        this.index = -1;
    }

    public int getRecord() {
        return this.index;
    }
    
    /**
     * Has no bounds check of its own: a record outside 0 to getRecords()-1 makes elementAt throw
     * ArrayIndexOutOfBoundsException after index has already been changed, while current keeps the
     * previous row.
     */
    public void setRecord( final int record ) {
        this.index = record;
        this.current = ( Vector ) this.records.elementAt( this.index );        
    }
    
    public int getRecords() {
        return this.records.size();
    }
    
    /**
     * Every QField overload below resolves the column position through this method before reading
     * from the current row.
     */
    public int findField( final QField field ) {
        return this.fields.indexOf( field );
    }

    /**
     * Each typed getter casts the stored object, so a column holding a different type throws
     * ClassCastException; a null column comes back as null.
     */
    public BigDecimal getBigDecimal( final int index ) {
        return ( BigDecimal ) this.current.elementAt( index );
    }
    
    public BigDecimal getBigDecimal( final QField field ) {
        return this.getBigDecimal( this.findField( field ) );
    }

    public Blob getBlob( final int index ) {
        return ( Blob ) this.current.elementAt( index );
    }

    public Blob getBlob( final QField field ) {
        return this.getBlob( this.findField( field ) );
    }

    /**
     * A null column reads as false, so callers that must tell null from false should use
     * getBooleanObject.
     */
    public boolean getBoolean( final int index ) {
        final Boolean b = ( Boolean ) this.current.elementAt( index );
        return  b == null ? false : b.booleanValue();
    }

    public boolean getBoolean( final QField field ) {
        return this.getBoolean( this.findField( field ) );
    }

    public Boolean getBooleanObject( final int index ) {
        return ( Boolean ) this.current.elementAt( index );
    }

    public Boolean getBooleanObject( final QField field ) {
        return this.getBooleanObject( this.findField( field ) );
    }

    public String getString( final int index ) {
        return ( String ) this.current.elementAt( index );
    }

    public String getString( final QField field ) {
        return this.getString( this.findField( field ) );
    }
    
    public Timestamp getTimestamp( final int index ) {
        return ( Timestamp ) this.current.elementAt( index );
    }

    public Timestamp getTimestamp( final QField field ) {
        return this.getTimestamp( this.findField( field ) );
    }
    
    /**
     * A null column reads as Byte.MIN_VALUE (-128); the short, int and long getters likewise use
     * their type's MIN_VALUE, and the float and double getters use negative infinity.
     */
    public byte getByte( final int index ) {
        final Byte b = ( Byte ) this.current.elementAt( index );
        return  b == null ? Byte.MIN_VALUE : b.byteValue();
    }

    public byte getByte( final QField field ) {
        return this.getByte( this.findField( field ) );
    }

    public Byte getByteObject( final int index ) {
        return ( Byte ) this.current.elementAt( index );
    }

    public Byte getByteObject( final QField field ) {
        return this.getByteObject( this.findField( field ) );
    }

    public short getShort( final int index ) {
        final Short s = ( Short ) this.current.elementAt( index );
        return  s == null ? Short.MIN_VALUE : s.shortValue();
    }

    public short getShort( final QField field ) {
        return this.getShort( this.findField( field ) );
    }

    public Short getShortObject( final int index ) {
        return ( Short ) this.current.elementAt( index );
    }

    public Short getShortObject( final QField field ) {
        return this.getShortObject( this.findField( field ) );
    }

    /**
     * Same result as getInteger(int), including Integer.MIN_VALUE for a null column.
     */
    public int getInt( final int index ) {
        return getInteger( index );
    }

    public int getInteger( final int index ) {
        final Integer i = ( Integer ) this.current.elementAt( index );
        return  i == null ? Integer.MIN_VALUE : i.intValue();
    }
    
    public int getInteger( final QField field ) {
        return this.getInteger( this.findField( field ) );
    }

    public Integer getIntegerObject( final int index ) {
        return ( Integer ) this.current.elementAt( index );
    }

    public Integer getIntegerObject( final QField field ) {
        return this.getIntegerObject( this.findField( field ) );
    }
    
    public long getLong( final int index ) {
        final Long l = ( Long ) this.current.elementAt( index );
        return  l == null ? Long.MIN_VALUE : l.longValue();
    }

    public long getLong( final QField field ) {
        return this.getLong( this.findField( field ) );
    }

    public Long getLongObject( final int index ) {
        return ( Long ) this.current.elementAt( index );
    }

    public Long getLongObject( final QField field ) {
        return this.getLongObject( this.findField( field ) );
    }
    
    public float getFloat( final int index ) {
        final Float f = ( Float ) this.current.elementAt( index );
        return  f == null ? Float.NEGATIVE_INFINITY : f.floatValue();
    }

    public float getFloat( final QField field ) {
        return this.getFloat( this.findField( field ) );
    }

    public Float getFloatObject( final int index ) {
        return ( Float ) this.current.elementAt( index );
    }

    public Float getFloatObject( final QField field ) {
        return this.getFloatObject( this.findField( field ) );
    }
    
    public double getDouble( final int index ) {
        final Double d = ( Double ) this.current.elementAt( index );
        return  d == null ? Double.NEGATIVE_INFINITY : d.doubleValue();
    }

    public double getDouble( final QField field ) {
        return this.getDouble( this.findField( field ) );
    }
    
    public Double getDoubleObject( final int index ) {
        return ( Double ) this.current.elementAt( index );
    }

    public Double getDoubleObject( final QField field ) {
        return this.getDoubleObject( this.findField( field ) );
    }

    /**
     * Converts through the stored BigDecimal's string form, e.g. a stored 12.50 is passed on as
     * "12.50"; a null column gives null rather than a sentinel.
     */
    public ScaledNumber getScaledNumber( final int index ) {
        final BigDecimal d = this.getBigDecimal( index );
        return d == null ? null : new ScaledNumber( d.toString() );
    }
    
    public ScaledNumber getScaledNumber( final QField field ) {
        return this.getScaledNumber( this.findField( field ) );
    }
    
    public Date getDate( final int index ) {
        return ( Date ) this.current.elementAt( index );
    }
    
    public Date getDate( final QField field ) {
        return this.getDate( this.findField( field ) );
    }
    
    public Time getTime( final int index ) {
        return ( Time ) this.current.elementAt( index );
    }
    
    public Time getTime( final QField field ) {
        return this.getTime( this.findField( field ) );
    }
    
    public LocalDate getLocalDate( final int index ) {
        return ( LocalDate ) this.current.elementAt( index );
    }
    
    public LocalDate getLocalDate( final QField field ) {
        return this.getLocalDate( this.findField( field ) );
    }

    public LocalTime getLocalTime( final int index ) {
        return ( LocalTime ) this.current.elementAt( index );
    }
    
    public LocalTimestamp getLocalTimestamp( final int index ) {
        return ( LocalTimestamp ) this.current.elementAt( index );
    }

    public LocalTimestamp getLocalTimestamp( final QField field ) {
        return this.getLocalTimestamp( this.findField( field ) );
    }
    
    public Object getBinary( final int index ) {
        return this.current.elementAt( index );
    }
    
    public Object getBinary( final QField field ) {
        return this.getBinary( this.findField( field ) );
    }
    
    /**
     * Moves forward only while a following row exists: with 3 rows and index 2 the test 3 < 3
     * fails, false is returned and the cursor stays on the last row. On an empty result the first
     * call returns false and current stays null.
     */
    public boolean next() {
        if ( this.index + 1 < this.records.size() ) {
            this.index++;
            current = ( Vector ) this.records.elementAt( this.index );
            return true;
        }
        return false;
    }
    
    /**
     * Moves back only from index 1 or above; at row 0, or before the first row at -1, it returns
     * false and leaves the cursor unchanged.
     */
    public boolean previous() {
        if ( this.index > 0 ) {
            this.index--;
            current = ( Vector ) this.records.elementAt( this.index );
            return true;
        }
        return false;
    }
    
    @Override
    public String toString() {
        // Dumps every row as field=value pairs, matching the j-th value to the j-th field, and
        // reads records directly, so the cursor is not moved. Each QIndent.indent(n) is matched by
        // an indent(-n) before returning.
        String s = "QResultSet(";
        QIndent.indent( 11 );
        final Vector f = this.fields.getVector();
        for ( int i = 0; i < this.records.size(); i++ ) {
            s += "record(";
            QIndent.indent( 7 );
            final Vector v = ( Vector ) this.records.elementAt( i );
            for ( int j = 0; j < v.size(); j++ ) {
                if ( j != 0 ) {
                    s += QIndent.indent() + ",";
                }
                s += f.elementAt( j ) + "=" + v.elementAt( j ) + "\n";
            }
            QIndent.indent( -7 );
        }
        s += QIndent.indent() + ")\n";
        QIndent.indent( -11 );
        return s;
    }
    
}
