package uk.co.calvanex.system.query;

/**
 * Mutually inheritable constants to be used with conditions
 * such as those defined to determine sub-sets of records in tables<br>
*/

public interface QConstants {

  /*- comparison operator */
  /**
   *  Comparison operator
  */
  public static final int Q_EQUALS = 0;
  /**
   *  Comparison operator
  */
  public static final int Q_NOT_EQUALS = 1;
  /**
   *  Comparison operator
  */
  public static final int Q_GREATER_THAN_OR_EQUALS = 2;
  /**
   *  Comparison operator
  */
  public static final int Q_GREATER_THAN = 3;
  /**
   *  Comparison operator
  */
  public static final int Q_LESS_THAN_OR_EQUALS = 4;
  /**
   *  Comparison operator
  */
  public static final int Q_LESS_THAN = 5;
  /**
   *  Comparison operator
  */
  public static final int Q_CONTAINS = 6;
  /**
   *  Comparison operator
  */
  public static final int Q_NOT_CONTAINS = 7;
  /**
   *  Boolean operator
  */
  public static final int Q_AND = 8;
  /**
   *  Boolean operator
  */
  public static final int Q_OR = 9;
  /**
   *  Boolean operator with single operand
  */
  public static final int Q_TRUE = 10; // always true
  /**
   *  Boolean operator with single operand
  */
  public static final int Q_FALSE = 11; // always false

  /**
   *  Comparison operator
  */
  public static final int QEQ = 0;
  /**
   *  Comparison operator
  */
  public static final int QNE = 1;
  /**
   *  Comparision operator
  */
  public static final int QGE = 2;
  /**
   *  Comparision operator
  */
  public static final int QGT = 3;
  /**
   *  Comparision operator
  */
  public static final int QLE = 4;
  /**
   *  Comparision operator
  */
  public static final int QLT = 5;
  /**
   *  Comparison operator
  */
  public static final int QCO = 6;
  /**
   *  Comparison operator
  */
  public static final int QNC = 7;
  /**
   *  Boolean operator
  */
  public static final int QAND = 8;
  /**
   *  Boolean operator
  */
  public static final int QOR = 9;
  /**
   *  Boolean operator with single operand
  */
  public static final int QTRUE = 10; // always true
  /**
   *  Boolean operator with single operand
  */
  public static final int QFALSE = 11; // always false

}
