package uk.co.calvanex.system.formData;

import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.iface.Configuration;

/** 
 * This class extends the BaseFormDataPPI and adds a binding interface.
 * Any number of datasources can be bound to a form and the processing logic
 * is centralised around the doCommand method, which handles the commands
 * first, next, prev, last and post prefixed with a datasource name.
 * 
 * @see BaseFormDataPPI
 */
public abstract class MultiFormDataPPI extends BaseFormDataPPI {

   private IFormatData formatData;

   private Hashtable dataSources;

   private Hashtable bindingSets;

   private Hashtable dataListeners;

   private IFormDataInput formData;

   /**
    * This method is called before a navigation command is processed. If
    * no closure needed does nothing.
    * 
    * @exception Exception
    */
   @Override
   protected void checkForChange() throws Exception {
   }

   /**
    * Connect a datasource to the form. This method will attach datasource
    * listeners. The name given to the datasource can be used to preface any
    * commands that will be used to control the datasource.
    * 
    * @param <code>name</code> is the name of the datasource
    * @param <code>dataSource</code> is the datasource to connect
    */
   protected void addDataSource(String name, IDataSource dataSource) {
      // The source and binding tables are always created together, so a name present in one is
      // present in the other.
      if (dataSources == null) {
         dataSources = new Hashtable();
         bindingSets = new Hashtable();
      }
      // Adding the same name again replaces the stored source, binding set and listener entry.
      dataSources.put(name, dataSource);
      // addBinding finds the binding set through ds.getName(), so the name must stay as set here.
      dataSource.setName(name);
      // Called only to create the shared formatter now, with the current language; the result is
      // not needed here.
      getFormatData();
      bindingSets.put(name, new DataBindingSet(formData, dataSource));
      DataListener dl = new DataListener(name);
      dataSource.addDataSourceListener(dl);
      if (dataListeners == null) dataListeners = new Hashtable();
      dataListeners.put(name, dl);

   }

   /**
    * This method returns the dataSource with requested name or null if none
    * exists then.
    * 
    * @param <code>name</code> is the name of the identifier.
    * @return IDataSource that was registered with the name or null if no
    *         object exists
    */
   IDataSource getDataSource(String name) {
      return (IDataSource) dataSources.get(name);
   }

   /**
    * This method processes commands that are prefixed with datasource
    * identifiers. The command is then passed on to the databinding object for
    * manipulation.
    */
   @Override
   protected boolean doCommand(String command) {
      String dataSourceId = null;
      IDataSource dataSource = null;
      DataBindingSet bindingSet = null;
      // Commands take the form source.action, e.g. "orders.next" gives source "orders" and action
      // "next". Only the first period splits, so "a.b.next" gives action "b.next", which matches
      // no action.
      int period = command.indexOf(".");
      // With no period, or a period at position 0, both lookups stay null and the command is
      // declined with false.
      if (period > 0) {
         dataSourceId = command.substring(0, period);
         command = command.substring(period + 1, command.length());
         dataSource = (IDataSource) dataSources.get(dataSourceId);
         bindingSet = (DataBindingSet) bindingSets.get(dataSourceId);
      }
      if (bindingSet == null || dataSource == null) { return false;
      }
      // true means the action was carried out; an action other than the five below, or one that
      // threw, returns false.
      try {
         if (command.equals("first")) {
            // checkForChange runs before every move so a subclass can deal with unsaved edits; if
            // it throws, the move is skipped.
            checkForChange();
            dataSource.moveFirst();
         } else if (command.equals("next")) {
            checkForChange();
            dataSource.moveNext();
         } else if (command.equals("prev")) {
            checkForChange();
            dataSource.movePrev();
         } else if (command.equals("last")) {
            checkForChange();
            dataSource.moveLast();
         } else if (command.equals("post")) {
            // Order matters: form values are copied into the record first, then the form is
            // validated, and only if that passes is the record posted.
            bindingSet.update(true);
            validateForm();
            dataSource.post();
         } else {
            return false;
         }
         return true;
      } catch (Throwable t) {
         t.printStackTrace(Configuration.getConfigInfo().getDebugWriter());
         return false;
      }
   }

   /**
    * This method returns the formatter class that is used to display fields on
    * this form.
    */
   protected IFormatData getFormatData() {
      // Created lazily with the language current at first use, so a later language change needs
      // langNotification.
      if (formatData == null) formatData = new BasicFormatData(Configuration
            .getConfigInfo().getLangInfo(null));
      return formatData;
   }

   /**
    * This method is called when a form receives notification of a change of
    * Language. The format data is updated with the current language.
    */
   protected void langNotification() {
      // When no formatter exists yet nothing is done; getFormatData picks up the current language
      // when it creates one.
      if (formatData != null) formatData.setLangInfo(Configuration
            .getConfigInfo().getLangInfo(null));
   }

   /**
    * Method adds a bind between named formDisplay and named column in datasource.
    * The named column must be a property that can be read and written
    * @param <code>ds</code> is the datasource to bind
    * @param <code>formDisplay</code> is the displayed field.
    * @param <code>column</code> is the accessing name of the datasource field.
    * @param <code>property1</code> is the name of the accessor property
    * @throw Exception on failure to bind
    */
   protected void addBinding(IDataSource ds, String formDisplay, String column,
         String property1) throws Exception {
      String name = ds.getName();
      // The source must have been added through addDataSource, since the set is found by its name.
      DataBindingSet binds = (DataBindingSet) bindingSets.get(name);
      binds.add(formDisplay, column, property1, getFormatData());
   }

   /**
    * Method adds a bind between named formDisplay and named column in datasource.
    * The named column must be a property that can be read and written
    * @param <code>ds</code> is the datasource to bind
    * @param <code>formDisplay</code> is the displayed field.
    * @param <code>column</code> is the accessing name of the datasource field.
    * @param <code>property1</code> is the name of the accessor property
    * @param <code>fdi</code> is formatData interface used for this display
    * @throw Exception on failure to bind
    */
   protected void addBinding(IDataSource ds, String formDisplay, String column,
         String property1, IFormatData fdi) throws Exception {
      String name = ds.getName();
      DataBindingSet binds = (DataBindingSet) bindingSets.get(name);
      binds.add(formDisplay, column, property1, fdi);
   }

   /**
    * Method adds a bind between named formDisplay and named column in datasource.
    * 
    * The named column must be a property that can be read and written
    * @param <code>ds</code> is the datasource to bind
    * @param <code>formDisplay</code> is the displayed field.
    * @param <code>column</code> is the accessing name of the datasource field.
    * @param <code>property1</code> is the name of the accessor property
    * @param <code>property2</code> is the name of mutator property
    * @throw Exception on failure to bind
    */
   protected void addBinding(IDataSource ds, String formDisplay, String column,
         String property1, String property2) throws Exception {
      String name = ds.getName();
      DataBindingSet binds = (DataBindingSet) bindingSets.get(name);
      binds.add(formDisplay, column, property1, property2, getFormatData());
   }

   /**
    * Method adds a bind between named formDisplay and named column in datasource.
    * The named column must be a property that can be read and written
    * @param <code>ds</code> is the datasource to bind
    * @param <code>formDisplay</code> is the displayed field.
    * @param <code>column</code> is the accessing name of the datasource field.
    * @param <code>property1</code> is the name of the accessor property
    * @param <code>property2</code> is the name of mutator property
    * @param <code>fdi</code> is formatData interface used for this display
    * @throw Exception on failure to bind
    */
   protected void addBinding(IDataSource ds, String formDisplay, String column,
         String property1, String property2, IFormatData fdi) throws Exception {
      String name = ds.getName();
      DataBindingSet binds = (DataBindingSet) bindingSets.get(name);
      binds.add(formDisplay, column, property1, property2, fdi);
   }

   /**
    * This method overrides the base class implementation to store the
    * formDataInput
    */
   @Override
   protected void load(IFormDataInput formData) {
      super.load(formData);
      this.formData = formData;
   }

   /**
    * This method returns a binding set based on its name
    * @param <code>bindName</code> is the name of binding to fetch
    * @return binding set or null on failure
    */
    DataBindingSet getBindingSet(String bindName) {
      return (DataBindingSet) bindingSets.get(bindName);
   }

   /**
    * This method returns binding based on dataSource object
    * @param <code>ds</code> is the datasource value
    * @return binding set or null on failure
    */
  DataBindingSet getBindingSet(IDataSource ds) {
      return getBindingSet(ds.getName());
   }

   /**
    * Overrides the standard unload method. This method deactivates every
    * datasource and removes the datasource listeners of this form.
    */
   @Override
  protected void unload() {
      // Every source is deactivated and its listener removed before the tables are dropped;
      // afterwards addDataSource starts with fresh tables.
      super.unload();
      if (dataSources != null) {
         Enumeration i = dataSources.elements();
         Enumeration e = dataSources.keys();
         for (; i.hasMoreElements() && e.hasMoreElements();) {
            IDataSource ds = (IDataSource) i.nextElement();
            String name = (String) e.nextElement();
            ds.deactivate();
            if (dataListeners != null) {
               DataListener dl = (DataListener) dataListeners.get(name);
               ds.removeDataSourceListener(dl);
            }
         }
      }
      dataListeners = null;
      bindingSets = null;
      dataSources = null;
   }

   private class DataListener implements DataSourceListener {

      String name;

      public DataListener(String name) {
         this.name = name;
      }

      public void dataSourceChange(int type) {
         // Looked up by name when the event arrives, so events reach a binding set that a later
         // addDataSource stored under the same name.
         DataBindingSet binding = (DataBindingSet) bindingSets.get(name);
         binding.dataSourceChange(type);
      }

   }

}
