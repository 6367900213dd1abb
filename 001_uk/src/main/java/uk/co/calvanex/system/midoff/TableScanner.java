/*
 * Ties a table's data bean and a reflectively loaded Lookup support object to the edit fields,
 * control buttons and validators that share its applet page, to drive a search, edit, insert and
 * delete screen. start() loads the Lookup and Data classes by name, scans the sibling applets,
 * maps each edit field to a bean property, registers itself as their action listener, fetches the
 * first record and enters search mode. Each field event writes the typed value into the current
 * bean, running its validator and rolling back on failure. Each button event switches mode, moves
 * between records or writes through update(). The fields mode, status, action, fieldName and data
 * are shared state that the Info view hands to validators.
 */
package uk.co.calvanex.system.midoff;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IValidationInfo;
import uk.co.calvanex.system.iface.IValidator;
import uk.co.calvanex.system.util.PropertyInfo;
import uk.co.calvanex.util.ICloneable;
import uk.co.calvanex.util.IsAssignable;

public class TableScanner
	extends BasicApplet
	implements IFetchRecord, ActionListener
{

	/**
	 * Type codes chosen once per property in FieldXref, so that setDataValue knows how to convert
	 * an incoming value before calling the bean's setter.
	 */
	static final int
		BOOLEAN		=  1,
		BYTE		=  2,
		SHORT		=  4,
		INT		=  5,
		LONG		=  6,
		FLOAT		=  7,
		DOUBLE		=  8,
		CURRENCY	=  9,
		STRING		= 10,
		OTHER		= 11;

	/**
	 * Lets start() run its scan and listener registration only once, even if the applet is started
	 * again.
	 */
	private boolean started = false;
	private String packageRoot = "uk.co.calvanex.beanstore";
	private String tableName;
	/**
	 * fieldXref maps an IEditField to its FieldXref. controlXref maps an IControlButton to its
	 * parsed validator spec, and only buttons that have a spec get an entry. validators maps a
	 * validator name to its ValidatorInfo.
	 */
	private Hashtable
		fieldXref = new Hashtable(),
		controlXref = new Hashtable(),
		validators = new Hashtable();
	private IValidationInfo validationInfo;
	private Object supportObject;
	/**
	 * Set in start() from the Lookup's declared methods and invoked on supportObject. One stays
	 * null if the Lookup declares no method of that name.
	 */
	private Method	createMethod,
			fetchMethod,
			deleteMethod,
			updateMethod,
			insertMethod;
	private Class lookupClass;
	/**
	 * Focus targets: the last field or button found with focusDefault set or, if none is set, the
	 * first one found in the applet enumeration.
	 */
	private IEditField firstKeyField,
			firstDataField;
	private IControlButton firstSearchButton,
			firstConfirmButton;

	// mode: 1 search, 2 edit, 3 insert, 4 delete
	int mode, status, action;
	/**
	 * Written by update() and read straight after by the OK branch, so mode leaves edit, insert or
	 * delete only when the Lookup call and the commit both succeeded.
	 */
	private boolean updateOk;
	/**
	 * Name of the field whose event is being handled, or null during a button event. Validators
	 * read it through Info.getFieldName.
	 */
	String fieldName;
	IData data;

	/**
	 * editFields is keyed by property name string and controlButtons by Integer action code, so a
	 * later applet with the same name or action replaces the earlier one in these maps.
	 */
	Hashtable
		editFields = new Hashtable(),
		controlButtons = new Hashtable();

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tn)
	{
		tableName = tn;
	}

	public String getPackageRoot()
	{
		return packageRoot;
	}

	public void setPackageRoot(String pr)
	{
		packageRoot = pr;
	}

	public void start()
	{
		if (started)	return;

		started = true;

		try {

			// For example, with the default root and tableName "Stock" this loads
			// uk.co.calvanex.beanstore.db.StockLookup.
			lookupClass = Class.forName(packageRoot + ".db." + tableName + "Lookup");

			// The Lookup's own methods: a Lookup is an applet, whose inherited update(Graphics)
			// would otherwise match "update".
			Method[] methods = lookupClass.getDeclaredMethods();
			int i;

			for (i = 0; i < methods.length; i++) {
				// Methods are matched on name only, so if a name appears more than once in the
				// Lookup class, the one kept depends on the order getDeclaredMethods returns.
				if      (methods[i].getName().equals("fetchEmpty"))
					createMethod = methods[i];
				else if (methods[i].getName().equals("fetchRecord"))
					fetchMethod  = methods[i];
				else if (methods[i].getName().equals("delete"))
					deleteMethod = methods[i];
				else if (methods[i].getName().equals("update"))
					updateMethod = methods[i];
				else if (methods[i].getName().equals("insert"))
					insertMethod = methods[i];
			}

			// The object the reflected fetchEmpty, fetchRecord, delete, update and insert methods
			// are invoked on.
			supportObject = configInfo.getSupport(tableName + "Lookup", getAppletContext());

			Class dataClass = Class.forName(packageRoot + ".db." + tableName + "Data");
			// Bean properties of the Data class, matched by exact name against each edit field's
			// field name.
			PropertyDescriptor[] properties = Introspector.getBeanInfo(dataClass).getPropertyDescriptors();

			Enumeration el = getAppletContext().getApplets();
			while (el.hasMoreElements()) {
				Object applet = el.nextElement();

				// Throwing here ends the scan. The catch below logs it, and start() stops before
				// the first fetch and before entering search mode.
				if (applet instanceof TableScanner && applet != this)
					throw new PosException("TableScannerDuplicate");

				if (applet instanceof IEditField) {
					IEditField editField = (IEditField) applet;

					String propertyName = editField.getFieldName();

					// A field whose name matches no property gets no FieldXref. display() never
					// fills it and its edits are never written, yet it is still enabled and
					// disabled with each mode change.
					for (i = 0; i < properties.length; i++) {
						if (properties[i].getName().equals(propertyName)) {
							fieldXref.put(editField, new FieldXref(editField, properties[i]));
						}
					}

					if (editField.isKeyfield()) {
						if (editField.isFocusDefault() || firstKeyField == null)
							firstKeyField = editField;
					}
					else {
						if (editField.isFocusDefault() || firstDataField == null)
							firstDataField = editField;
					}

					editField.addActionListener(this);
					editFields.put(propertyName, editField);
				}

				if (applet instanceof IControlButton) {
					IControlButton controlButton = (IControlButton) applet;

					if (isSearchAction(controlButton)) {
						if (controlButton.isFocusDefault() || firstSearchButton == null)
							firstSearchButton = controlButton;
					}
					else {
						if (controlButton.isFocusDefault() || firstConfirmButton == null)
							firstConfirmButton = controlButton;
					}

					controlButton.addActionListener(this);
					controlButtons.put(new Integer(controlButton.getAction()), controlButton);

					String name = controlButton.getValidator();

					// Buttons without a validator spec get no controlXref entry, so
					// actionPerformed skips validation for them.
					if (name != null)
						controlXref.put(controlButton, new ValidatorUserXref(name));
				}

				if (applet instanceof IValidator) {
					ValidatorInfo validatorInfo = new ValidatorInfo((IValidator) applet);
					validators.put(validatorInfo.getName(), validatorInfo);
				}
			}

			// Created before the first fetch, so any validator that runs later has a live view of
			// the shared state.
			validationInfo = new Info();

			// data is still null here, so the Lookup receives null as the current record.
			fetchRecord(FIRST);

			// If the first fetch fails, data stays null and status becomes EMPTY. editMode and
			// deleteMode then refuse to run until a fetch succeeds.
			status = (data == null)? IValidationInfo.STATUS_EMPTY : IValidationInfo.STATUS_NORMAL;

			display();
			searchMode();

		} catch (Exception exception) {

			debug(DEBUG_EXCEPTION, exception.toString());
			exception.printStackTrace(IDebug.debug.getDebugWriter());

		}
	}


	/**
	 * Search mode enables only key fields, and only buttons whose action code is below OK.
	 */
	void searchMode()
	{
		mode = IValidationInfo.SEARCH;

		Enumeration el = editFields.elements();

		while (el.hasMoreElements()) {
			IEditField editField = (IEditField) el.nextElement();
			editField.setEnabled(editField.isKeyfield());
		}

		el = controlButtons.elements();

		while (el.hasMoreElements()) {
			IControlButton controlButton = (IControlButton) el.nextElement();
			controlButton.setEnabled(isSearchAction(controlButton));
		}

		if (firstSearchButton != null)
			firstSearchButton.requestFocus();
	}


	void editMode()
	{
		// Edit is refused unless the current record was fetched normally, so an empty, missing or
		// deleted status keeps the screen in its current mode.
		if (status != IValidationInfo.STATUS_NORMAL)
			return;

		mode = IValidationInfo.EDIT;

		// When the bean implements ICloneable, edits go into the clone's result rather than the
		// fetched object; otherwise the fetched instance itself is changed.
		if (data instanceof ICloneable)
			data = (IData)((ICloneable)data).clone();

		Enumeration el = editFields.elements();

		while (el.hasMoreElements()) {
			IEditField editField = (IEditField) el.nextElement();
			// Key fields are locked while editing, so CANCEL can re-read the record by the bean's
			// unchanged key.
			editField.setEnabled(!editField.isKeyfield());
		}

		el = controlButtons.elements();

		while (el.hasMoreElements()) {
			IControlButton controlButton = (IControlButton) el.nextElement();
			controlButton.setEnabled(!isSearchAction(controlButton));
		}

		if (firstDataField != null)
			firstDataField.requestFocus();
	}


	/**
	 * Insert has no status check. With no record, fetchEmpty supplies a blank bean; with a record,
	 * the current bean's values are the starting point.
	 */
	void insertMode()
	{
		mode = IValidationInfo.INSERT;

		if (data == null)
			fetchEmpty();

		if (data instanceof ICloneable)
			data = (IData)((ICloneable)data).clone();

		Enumeration el = editFields.elements();

		while (el.hasMoreElements()) {
			IEditField editField = (IEditField) el.nextElement();
			editField.setEnabled(true);
		}

		el = controlButtons.elements();

		while (el.hasMoreElements()) {
			IControlButton controlButton = (IControlButton) el.nextElement();
			controlButton.setEnabled(!isSearchAction(controlButton));
		}

		if (firstKeyField != null)
			firstKeyField.requestFocus();
	}


	/**
	 * Every field is disabled and only confirm buttons stay enabled, so the user can only confirm
	 * or cancel the delete.
	 */
	void deleteMode()
	{
		if (status != IValidationInfo.STATUS_NORMAL)
			return;

		mode = IValidationInfo.DELETE;

		Enumeration el = editFields.elements();

		while (el.hasMoreElements()) {
			IEditField editField = (IEditField) el.nextElement();
			editField.setEnabled(false);
		}

		el = controlButtons.elements();

		while (el.hasMoreElements()) {
			IControlButton controlButton = (IControlButton) el.nextElement();
			controlButton.setEnabled(!isSearchAction(controlButton));
		}

		if (firstConfirmButton != null)
			firstConfirmButton.requestFocus();
	}


	/**
	 * Only fields that have a FieldXref are refreshed. With no current record, getDataValue
	 * returns null for each one.
	 */
	private void display()
	{
		Enumeration el = fieldXref.elements();

		while (el.hasMoreElements()) {
			FieldXref fieldXref = (FieldXref) el.nextElement();
			fieldXref.getEditField().setDisplayedObject(fieldXref.getDataValue());
		}
	}


	private void update()
	{
		updateOk = false;
		try {
			// The same single-argument call serves delete, update and insert. In search mode no
			// Lookup method is invoked and only the commit runs.
			Object[] args = new Object[1];
			args[0] = data;

			switch (mode) {

			case IValidationInfo.DELETE:
				deleteMethod.invoke(supportObject, args);
				break;

			case IValidationInfo.EDIT:
				updateMethod.invoke(supportObject, args);
				break;

			case IValidationInfo.INSERT:
				insertMethod.invoke(supportObject, args);
				break;

			}

			// Reached only when the invoked method returned normally. An exception skips the
			// commit and leaves updateOk false.
			configInfo.commit();
			updateOk = true;

		} catch (InvocationTargetException exception) {

			Throwable th = exception.getTargetException();

			debug(DEBUG_EXCEPTION, th.toString());
			th.printStackTrace(IDebug.debug.getDebugWriter());

		} catch (Exception exception) {

			debug(DEBUG_EXCEPTION, exception.toString());
			exception.printStackTrace(IDebug.debug.getDebugWriter());

		}
	}


	private boolean fetchEmpty()
	{
		// Kept so that a null result or a failure restores the previous record instead of losing
		// it.
		IData save = data;

		try {

			Object[] args = new Object[0];

			if ((data = (IData) createMethod.invoke(supportObject, args)) != null)
				return true;

		} catch (InvocationTargetException exception) {

			Throwable th = exception.getTargetException();

			debug(DEBUG_EXCEPTION, th.toString());
			th.printStackTrace(IDebug.debug.getDebugWriter());

		} catch (Exception exception) {

			debug(DEBUG_EXCEPTION, exception.toString());
			exception.printStackTrace(IDebug.debug.getDebugWriter());

		}

		data = save;

		return false;
	}


	private boolean fetchRecord(int usage)
	{

		IData save = data;

		try {

			// Arguments are the usage code as an Integer, the current record (null before the
			// first fetch) and the fixed Integer 0.
			Object[] args = new Object[3];
			args[0] = new Integer(usage);
			args[1] = data;
			args[2] = new Integer(0);

			if ((data = (IData) fetchMethod.invoke(supportObject, args)) != null)
				return true;

		} catch (InvocationTargetException exception) {

			Throwable th = exception.getTargetException();

			debug(DEBUG_EXCEPTION, th.toString());
			th.printStackTrace(IDebug.debug.getDebugWriter());

		} catch (Exception exception) {

			debug(DEBUG_EXCEPTION, exception.toString());
			exception.printStackTrace(IDebug.debug.getDebugWriter());

		}

		// On failure, data points again at the record held before the call, so display() keeps
		// showing it.
		data = save;

		return false;
	}


	public void actionPerformed(ActionEvent event)
	{
		// The thread's engine is swapped for configInfo during the event. The finally block then
		// puts back the previous engine, or unregisters if there was none.
		IPosEngine savePosEngine = PosThread.currentPosEngine();
		try {

			PosThread.registerPosEngine((IPosEngine)configInfo);

			Object source = event.getSource();

			// Reset on every event so that Info reports only the event now being handled.
			action = 0;
			fieldName = null;

			if (source instanceof IEditField) {

				IEditField editField = (IEditField) source;
				fieldName = editField.getFieldName();
				FieldXref field = (FieldXref) fieldXref.get(editField);
				if (field != null) {

					// An invalid entry returns before the bean is touched; the finally block still
					// restores the engine.
					if (!editField.isValueValid())
						return;

					// Previous bean value, used to roll back both the bean and the field if
					// validation fails.
					Object save = field.getDataValue();

					debug(DEBUG_VERBOSE, "field " + fieldName + " value " + editField.getCurrentObject());

					field.setDataValue(editField.getCurrentObject());

					String name = field.getValidatorName();

					if (name != null) {

						ValidatorInfo validatorInfo = (ValidatorInfo) validators.get(name);

						if (validatorInfo != null) {

							// The validator is shared, so its properties are set from this field's
							// spec before each run.
							validatorInfo.setProperties(field);

							if (!validatorInfo.doValidation()) {
								debug(DEBUG_VERBOSE, "validation failed: field reset to " + save);
								field.setDataValue(save);
								editField.setDisplayedObject(save);
								editField.requestFocus();
								return;
							}

						}
					}

				}


				// In search mode any field event, even one with no FieldXref, looks up the record
				// equal to the current bean. On a miss, status becomes MISSING and the bean is the
				// previous record with the typed key value already written into it.
				if (mode == IValidationInfo.SEARCH) {
					if (fetchRecord(EQUAL))
						status = IValidationInfo.STATUS_NORMAL;
					else
						status = IValidationInfo.STATUS_MISSING;
					display();
					debug(DEBUG_VERBOSE, "status " + status);
				}
			}

			if (source instanceof IControlButton) {

				IControlButton controlButton = (IControlButton) source;

				ValidatorUserXref field = (ValidatorUserXref) controlXref.get(controlButton);

				action = controlButton.getAction();
				debug(DEBUG_VERBOSE, "button " + action);

				// The button's validator, when named and registered, must pass before its action
				// runs. A failure returns with focus back on the button.
				if (field != null) {

					String name = field.getValidatorName();

					if (name != null) {

						ValidatorInfo validatorInfo = (ValidatorInfo) validators.get(name);

						if (validatorInfo != null) {

							validatorInfo.setProperties(field);

							if (!validatorInfo.doValidation()) {
								debug(DEBUG_VERBOSE, "validation failed");
								controlButton.requestFocus();
								return;
							}

						}
					}

				}


				switch (action) {

				case IValidationInfo.EDIT:
					editMode();
					break;

				case IValidationInfo.INSERT:
					insertMode();
					break;

				case IValidationInfo.DELETE:
					deleteMode();
					break;

				// A failed navigation keeps the previous record and status, and display() redraws
				// it unchanged.
				case IValidationInfo.FIRST:
					if (fetchRecord(FIRST))
						status = IValidationInfo.STATUS_NORMAL;
					display();
					break;

				case IValidationInfo.PREV:
					if (fetchRecord(PREV))
						status = IValidationInfo.STATUS_NORMAL;
					display();
					break;

				case IValidationInfo.NEXT:
					if (fetchRecord(NEXT))
						status = IValidationInfo.STATUS_NORMAL;
					display();
					break;

				case IValidationInfo.LAST:
					if (fetchRecord(LAST))
						status = IValidationInfo.STATUS_NORMAL;
					display();
					break;

				// If the write fails, the screen stays in its current mode so the user can try
				// again or cancel. A successful delete marks the status DELETED, which blocks edit
				// and delete until a later fetch succeeds.
				case IValidationInfo.OK:
					update();
					if (!updateOk)
						break;
					if (mode == IValidationInfo.DELETE)
						status = IValidationInfo.STATUS_DELETED;
					searchMode();
					break;

				// Discards edits by re-reading the record that matches the current bean. If that
				// read fails, the edited bean stays as data and the status is unchanged.
				case IValidationInfo.CANCEL:
					if (fetchRecord(EQUAL))
						status = IValidationInfo.STATUS_NORMAL;
					display();
					searchMode();
					break;
				}

				debug(DEBUG_VERBOSE, "mode " + mode + " status " + status);
			}
		} finally {
			if (savePosEngine == null)
				PosThread.unregisterPosEngine();
			else
				PosThread.registerPosEngine(savePosEngine);
		}

	}


	/**
	 * Action codes below OK count as search-mode buttons. OK and every higher code count as
	 * confirm buttons.
	 */
	private boolean isSearchAction(IControlButton controlButton)
	{
		return (controlButton.getAction() < IValidationInfo.OK);
	}


	protected void debug(int level, String msg)
	{
		super.debug(level, msg);
	}


	public class ValidatorUserXref
	{
		private String validatorName;
		private Hashtable parameters = new Hashtable();

		/**
		 * First token, split on space or tab, is the validator name; the rest alternate key and
		 * value, split on '=', space or tab. For example "Range min=1 max=10" gives name "Range"
		 * and parameters min="1", max="10". A key with no value after it is dropped, and a null
		 * spec leaves the name null.
		 */
		public ValidatorUserXref(String spec)
		{
			if (spec != null) {
				StringTokenizer toks = new StringTokenizer(spec);
				if (toks.hasMoreTokens())
					validatorName = toks.nextToken(" \t");
				while (toks.hasMoreTokens()) {
					String key = toks.nextToken("= \t");
					if (toks.hasMoreTokens()) {
						String value = toks.nextToken("= \t");
						parameters.put(key, value);
					}
				}
			}
		}

		String getValidatorName()
		{
			return validatorName;
		}

		String getParameter(String name)
		{
			return (String) parameters.get(name);
		}
	}


	public class FieldXref
		extends ValidatorUserXref
	{
		private IEditField editField;
		private PropertyDescriptor property;
		private Method readMethod, writeMethod;
		private int type;

		/**
		 * The validator spec comes from the field itself. The property type is tested in a fixed
		 * order and the first match sets the conversion code.
		 */
		public FieldXref(IEditField editField, PropertyDescriptor property)
		{
			super(editField.getValidator());

			this.editField = editField;
			this.property  = property;

			readMethod = property.getReadMethod();
			writeMethod = property.getWriteMethod();

			Class theClass = property.getPropertyType();

			if      (IsAssignable.from(Boolean.TYPE,     theClass)) type = BOOLEAN;
			else if (IsAssignable.from(Double.TYPE,      theClass)) type = DOUBLE;
			else if (IsAssignable.from(Float.TYPE,       theClass)) type = FLOAT;
			else if (IsAssignable.from(Long.TYPE,        theClass)) type = LONG;
			else if (IsAssignable.from(Integer.TYPE,     theClass)) type = INT;
			else if (IsAssignable.from(Short.TYPE,       theClass)) type = SHORT;
			else if (IsAssignable.from(Byte.TYPE,        theClass)) type = BYTE;
			else
			if      (IsAssignable.from(ICurrency.class,  theClass)) type = CURRENCY;
			else if (IsAssignable.from(String.class,     theClass)) type = STRING;
			else                                                    type = OTHER;

		}

		IEditField getEditField()
		{
			return editField;
		}

		/**
		 * Reads from the scanner's current data at call time, so the same FieldXref follows every
		 * newly fetched record. Returns null when there is no record, no getter, or the getter
		 * throws.
		 */
		Object getDataValue()
		{
			try {

				return (data != null && readMethod != null)?

					readMethod.invoke(data) : null;

			} catch (InvocationTargetException exception) {

				Throwable th = exception.getTargetException();

				debug(DEBUG_EXCEPTION, th.toString());
				th.printStackTrace(IDebug.debug.getDebugWriter());

			} catch (Exception exception) {

				debug(DEBUG_EXCEPTION, exception.toString());
				exception.printStackTrace(IDebug.debug.getDebugWriter());

			}

			return null;
		}

		void setDataValue(Object value)
		{
			try {

				Object[] args = new Object[1];

				// Numbers narrow by Java's primitive conversion, so an Integer 300 into a BYTE
				// property becomes 44. Strings are parsed, and a parse failure is caught below,
				// leaving the bean unchanged. BOOLEAN treats any nonzero number as true and
				// accepts only "true", ignoring case, from text. A null value reaches toString()
				// in every branch but OTHER.
				switch (type) {

				case BOOLEAN:
					if      (value instanceof Boolean)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = new Boolean(((Number)value).doubleValue() != 0);
					else
						args[0] = Boolean.valueOf(value.toString());
					break;

				case BYTE:
					if      (value instanceof Byte)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = new Byte(((Number)value).byteValue());
					else
						args[0] = Byte.valueOf(value.toString());
					break;

				case SHORT:
					if      (value instanceof Short)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = new Short(((Number)value).shortValue());
					else
						args[0] = Short.valueOf(value.toString());
					break;

				case INT:
					if      (value instanceof Integer)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = new Integer(((Number)value).intValue());
					else
						args[0] = Integer.valueOf(value.toString());
					break;

				case LONG:
					if      (value instanceof Long)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = new Long(((Number)value).longValue());
					else
						args[0] = Long.valueOf(value.toString());
					break;

				case FLOAT:
					if      (value instanceof Float)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = new Float(((Number)value).floatValue());
					else
						args[0] = Float.valueOf(value.toString());
					break;

				case DOUBLE:
					if      (value instanceof Double)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = new Double(((Number)value).doubleValue());
					else
						args[0] = Double.valueOf(value.toString());
					break;

				case CURRENCY:
					if      (value instanceof ICurrency)
						args[0] = value;
					else if (value instanceof Number)
						args[0] = configInfo.newCurrency(null, ((Number)value).doubleValue());
					else
						args[0] = configInfo.newCurrency(null, Double.valueOf(value.toString()).doubleValue());
					break;

				case STRING:
					args[0] = value.toString();
					break;

				default:
					args[0] = value;
					break;

				}

				// The conversion runs even when there is no record or setter; the write is then
				// skipped without any message.
				if (data != null && writeMethod != null)
					writeMethod.invoke(data, args);

			} catch (InvocationTargetException exception) {

				Throwable th = exception.getTargetException();

				debug(DEBUG_EXCEPTION, th.toString());
				th.printStackTrace(IDebug.debug.getDebugWriter());

			} catch (Exception exception) {

				debug(DEBUG_EXCEPTION, exception.toString());
				exception.printStackTrace(IDebug.debug.getDebugWriter());

			}
		}
	}


	public class ValidatorInfo
	{
		private IValidator validator;
		private PropertyDescriptor[] propDesc;

		public ValidatorInfo(IValidator validator)
		{
			this.validator = validator;
			try {
				propDesc = PropertyInfo.getPropertyDescriptors(validator.getClass(), Applet.class);
			} catch (Exception exception) {
				debug(DEBUG_EXCEPTION, exception.toString());
				exception.printStackTrace(IDebug.debug.getDebugWriter());
			}
		}

		String getName()
		{
			return validator.getName();
		}
		
		/**
		 * Sets only properties that have both a getter and a setter and are named in the user's
		 * spec. Only String, int, double and boolean properties are converted; others are skipped.
		 * Because the validator is shared, a property not named here keeps whatever an earlier
		 * caller set.
		 */
		void setProperties(ValidatorUserXref user)
		{
			for (int i = 0; i < propDesc.length; i++) {

				Method writeMethod = propDesc[i].getWriteMethod();

				if (writeMethod != null && propDesc[i].getReadMethod() != null) {

					Object[] arg = new Object[1];

					Class theClass = propDesc[i].getPropertyType();
					String propertyName = propDesc[i].getName();
					String value = user.getParameter(propertyName);

					if (value != null) {

						if      (IsAssignable.from(String.class,     theClass))        arg[0] = value;
						else if (IsAssignable.from(Integer.TYPE,     theClass))        arg[0] = Integer.valueOf(value);
						else if (IsAssignable.from(Double.TYPE,      theClass))        arg[0] = Double.valueOf(value);
						else if (IsAssignable.from(Boolean.TYPE,     theClass))        arg[0] = Boolean.valueOf(value);
						else                                                    arg[0] =  null;

						try {
							 if (arg[0] != null)
								writeMethod.invoke(validator, arg);
						}
						catch (InvocationTargetException exception) {
							Throwable th = exception.getTargetException();
							debug(DEBUG_EXCEPTION, th.toString());
							th.printStackTrace(IDebug.debug.getDebugWriter());
						}
						catch (Exception exception) {
							debug(DEBUG_EXCEPTION, "setting " + propertyName + ": " + exception.toString());
							exception.printStackTrace(IDebug.debug.getDebugWriter());
						}
					}
				}
			}
		}
			
		/**
		 * Passes the scanner's single Info, so the validator sees the current action, field name,
		 * mode, status and record.
		 */
		boolean doValidation()
		{
			return validator.doValidation(validationInfo);
		}
	}

	/**
	 * Live view over the scanner's fields: nothing is copied, so each getter returns the value at
	 * the time it is called.
	 */
	public class Info
		implements IValidationInfo
	{
		public int getAction()
		{
			return action;
		}

		public String getFieldName()
		{
			return fieldName;
		}

		public int getMode()
		{
			return mode;
		}

		/**
		 * Only SEARCH and EDIT are acted on, and any other code is ignored. EDIT still goes
		 * through editMode's status check.
		 */
		public void setMode(int mode)
		{
			switch (mode) {
			case SEARCH:
				searchMode();
				break;
			case EDIT:
				editMode();
				break;
			}
		}

		/**
		 * Looks up the field by property name and does nothing if no field has that name.
		 */
		public void moveFocusToField(String fieldName)
		{
			IEditField editField = (IEditField) editFields.get(fieldName);
			if (editField != null)
				editField.requestFocus();
		}

		/**
		 * Looks up the button by action code and does nothing if no button has that code.
		 */
		public void moveFocusToButton(int action)
		{
			IControlButton controlButton = (IControlButton) controlButtons.get(new Integer(action));
			if (controlButton != null)
				controlButton.requestFocus();
		}

		public int getDataStatus()
		{
			return status;
		}

		public IData getData()
		{
			return data;
		}
	}

}
