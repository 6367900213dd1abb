package uk.co.calvanex.system.formdata2;

import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IData;

/**
 * Specifies a data hierarchy element that can be managed with data bindings.
 */
public interface IDataSource extends IData
{
 /**
  * Gets the name of the data source
  * @return Name of the data source
  */
 public String getName();

 /**
  * Gets data field value
  * @param name Name of field to find
  * @return Field value
  */
 public Object getBindData(String name);

 /**
  * Sets data field value
  * @param name Name of field to find
  * @param value Field value to set
  */
 public void setBindData(String name, Object value);

 /**
  * Gets the data type of a field
  * @param name Name of field to find
  * @return Data type
  */
 public Class bindDataType(String name);

 /**
  * Gets the data record associated with the data source
  * @return Data record object
  */
 public Object record();

 /**
  * Indicates if a record is present and valid
  * @return <code>true</code> if a record is present and valid
  */
 public boolean recordExists();

 /**
 * Moves to the first record from the current position
 * @return <code>true</code> if the move was successful
 * @exception uk.co.calvanex.system.error.NetworkException Thrown if there is a network error
 */
 public boolean moveFirst()
  throws NetworkException;

 /**
 * Moves to the next record from the current position
 * @return <code>true</code> if the move was successful
 * @exception uk.co.calvanex.system.error.NetworkException Thrown if there is a network error
 */
 public boolean moveNext()
  throws NetworkException;

 /**
 * Moves to the previous record from the current position
 * @return <code>true</code> if the move was successful
 * @exception uk.co.calvanex.system.error.NetworkException Thrown if there is a network error
 */
 public boolean movePrev()
  throws NetworkException;

 /**
 * Moves to the last record from the current position
 * @return <code>true</code> if the move was successful
 * @exception uk.co.calvanex.system.error.NetworkException Thrown if there is a network error
 */
 public boolean moveLast()
  throws NetworkException;

 /**
 * Moves to a new record, replacing any existing record.
 * The data record will have the base null values set.
 */
 public void moveNew();

 /**
 * This overwrites the current data record with the null values
 */
 public void moveNull();

 /**
 * Assigns a data record from an existing data source
 * @param record Record to assign
 * @see #fetch()
 */
 public void moveTo(Object record);

 /**
 * Retrieves a record from the current data record with the current table's settings
 * @return <code>true</code> if the fetch was successful
 * @exception uk.co.calvanex.system.error.NetworkException Thrown if there is a network error
 */
 public boolean fetch()
  throws NetworkException;

 /**
 * Writes the data record to the database as a new record
 * @exception uk.co.calvanex.system.error.PosException Thrown if there is a database error
 */
 public void insert()
  throws PosException;

 /**
 * Updates the data record to the database if the record exists
 * @exception uk.co.calvanex.system.error.PosException Thrown if there is a database error
 */
 public void update()
  throws PosException;

 /**
 * Posts the data record to the database
 * @exception uk.co.calvanex.system.error.PosException Thrown if there is a database error
 */
 public void post()
  throws PosException;

 /**
 * Deletes the data record from the database
 * @exception uk.co.calvanex.system.error.PosException Thrown if there is a database error
 */
 public void delete()
  throws PosException;

}
