package uk.co.calvanex.system.iface;

/**
 * Interface to an object that supplies IValidator's with enough
 * information to do their job. A standard IValidatorInfo is usually
 * created by the DataTab.
 * If validation should be done after all, the user should take care
 * of all other activities that are normally done by DataTab or one of
 * its derived objects.
 */
public interface IValidationInfo {
  /** Validating for a search key (primary search / Find window) */
  public static final int SEARCH = 1;

  /** Validating for editing (Edit) */
  public static final int EDIT   = 2;

  /** Validating for entry of an extra record (Add) */
  public static final int INSERT = 3;

  /** Validating for deletion of the current record (Delete) */
  public static final int DELETE = 4;

  // Special indications only for use in "next" and "previous":

  /** Moving to first record (First) */
  public static final int FIRST  = 10;

  /** Moving to previous record (Prev) */
  public static final int PREV   = 11;

  /** Moving to next record (Next) */
  public static final int NEXT   = 12;

  /** Moving to last record (Last) */
  public static final int LAST   = 13;

  // ...and support for checking of correctness while in OK and Cancel:

  /** Validating while OK button gets pressed */
  public static final int OK     = 20;

  /** Validating while Cancel button gets pressed */
  public static final int CANCEL = 21;

   // empty + illegal combination (is also a valid indication!)
   public static final int STATUS_EMPTY   = -1;

   // normal data record (readable + updatable)
   public static final int STATUS_NORMAL  = -2;

   // deleted indicator (line="deleted item")
   public static final int STATUS_DELETED = -3;
   
   // missing data record (secured field)
   public static final int STATUS_MISSING = -4;

	/**
    * Get the requested action
    * @return The action (SEARCH, EDIT, INSERT, DELETE, FIRST, PREV, NEXT, LAST)
    */
	public int getAction();

  /**
   * Get name of the DBContentField for which this call has been made
   *
   * @return The name of the field with focus (or empty)
   */
	public String getFieldName();

   /**
    * Get mode. To be called on acceptance of data or load of data
    * (e.g. PostValidate with data) only.
    *
    * @return The requested mode (EDIT or INSERT)
    */
	public int getMode();

   /**
    * Set mode - the only thing that the validator is allowed to do.
    * Most likely to be called on load of data (in SEARCH mode)
    *
    * @param mode The requested mode (EDIT or INSERT)
    */
	public void setMode(int mode);

   /**
    * Move the focus to the given edit field within the DataTab
    *
    * @param fieldName The name of the field to get the focus and be displayed
    */
	public void moveFocusToField(String fieldName);

   /**
    * Move the focus to the given button within the DataTab
    *
    * @param button The button to get the focus and be displayed, one of
    * SEARCH, EDIT, INSERT, DELETE, FIRST, PREV, NEXT or LAST
    */
	public void moveFocusToButton(int button);

   /**
    * Get the status of the Data, as does DataTab...
    *
    * @return <br>- the value of STATUS_EMPTY when the search returned no record
    *       <br>- the value of STATUS_DELETED when the record exist yet is marked for deletion (possibly undelete)
    *       <br>- the value of STATUS_NORMAL when the search returned a data record that
    *          has not been marked for deletion (possibly recoverable)
    */
	public int getDataStatus();

   /**
    * Get the Data, if any
    *
    * @return the Data (or null when none)
    */
	public IData getData();
}
