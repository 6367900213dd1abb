package uk.co.calvanex.system.iface.server;

/**
 * Describes how a record class maps to the database for one operation. The method codes run from 1
 * to 11. The first three are the equal, all and by fetches, and 4 is the query fetch. Codes 5 to 7
 * are the three fetch opens that return a handle. The last four are post, update, insert and
 * delete. setMethod takes any int, so nothing in the type keeps a value inside that range. The
 * codes are compile-time constants that callers inline, so renumbering one means rebuilding those
 * callers. Match and exceed are also plain ints, and no constants are defined for them here.
 * createXML returns the entry as an XML string.
 */
public interface IMappingDetails
{
        /**************************************************************************
    * DATABASE MAPPING METHODS
    **************************************************************************/

    /**
    * Fetch an equal record
    */
    public static final int FETCH_EQUAL = 1;

    /**
    * The fetch all method
    */
    public static final int FETCH_ALL = 2;

    /**
    * The fetch by method
    */
    public static final int FETCH_BY = 3;

    /**
    * The fetch query method
    */
    public static final int FETCH_QUERY = 4;

    /**
    * The fetch open method that returns a handle
    */
    public static final int FETCH_OPEN_1 = 5;

    /**
    * The fetch open equal method, returns a handle
    */
    public static final int FETCH_OPEN_2 = 6;

    /**
    * The fetch condition method, returns a handle
    */
    public static final int FETCH_OPEN_3 = 7;

    /**
    * The post method
    */
    public static final int POST = 8;

    /**
    * The sql update method
    */
    public static final int UPDATE = 9;

    /**
    * The sql insert method
    */
    public static final int INSERT = 10;

    /**
    * The sql delete method
    */
    public static final int DELETE = 11;


  /**************************************************************************
   * gets store code
   *
   * @return  String the store code
   *
   * @persist
   */
  public String getStoreCode();


  /**************************************************************************
   * sets store code
   *
   * @param value store code
   */
  public void setStoreCode(String value);


  /**************************************************************************
   * gets class name
   *
   * @return  String the class name
   *
   * @persist
   */
  public String getClassName();


  /**************************************************************************
   * sets class name
   *
   * @param value class name
   */
  public void setClassName(String value);


  /**************************************************************************
   * gets key name
   *
   * @return  String the key name
   *
   * @persist
   */
  public String getKeyName();


  /**************************************************************************
   * sets the key name
   *
   * @param value key name
   */
  public void setKeyName(String value);


  /**************************************************************************
   * gets method type
   *
   * @return  method type
   *
   * @persist
   */
  public int getMethod();


  /**************************************************************************
   * sets method type
   *
   * @param value method type
   */
  public void setMethod(int value);


  /**************************************************************************
   * gets match type
   *
   * @return  match type
   *
   * @persist
   */
  public int getMatch();


  /**************************************************************************
   * sets match type
   *
   * @param value match type
   */
  public void setMatch(int value);


  /**************************************************************************
   * gets exceed type
   *
   * @return  exceed
   *
   * @persist
   */
  public int getExceed();


  /**************************************************************************
   * sets exceed type
   *
   * @param value exceed type
   */
  public void setExceed(int value);


  /**************************************************************************
   * gets reverse flag
   *
   * @return  reverse flag
   *
   * @persist
   */
  public boolean getReverse();


  /**************************************************************************
   * sets reverse flag
   *
   * @param value reverse flag
   */
  public void setReverse(boolean value);


  /**************************************************************************
   * Create an xml representation of this mapping details entry.
   *
   * @return  xml representation of mapping details
   */
  public String createXML();
}
