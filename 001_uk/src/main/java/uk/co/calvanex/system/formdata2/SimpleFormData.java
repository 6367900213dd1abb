/*
 * Binds AWT components to fields of registered data sources and hands lifecycle, focus and key
 * events to an interaction object that the subclass creates through createInteraction. Data
 * bindings and label bindings are kept in insertion order, and every bulk operation visits them in
 * that order: dirty check, refresh, update, activation and language push. onLoaded applies the
 * stored active flag to the bindings, and onUnloaded deactivates them without changing the flag.
 * The language info is fetched from the display interface on initial load and again on each
 * language event, then pushed to every binding and label present at that moment. Named groups let
 * whole sets of components be enabled or disabled at once.
 */
package uk.co.calvanex.system.formdata2;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PPICalledEvent;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;

/**
 * A variation on FormData which places a basic form processing logic into an
 * Interaction object.
 * <p>
 * This class lets the developer build a form that is data bound to variables
 * within its registered data sources.
 * <p>
 * Some useful functionality:
 * <ul>
 * <li>Methods to automatically manage update forms</li>
 * <li>Localised labels</li>
 * </ul>
 *
 */

public abstract class SimpleFormData extends BasicFormData implements IFormData, ILangInfoListener {

    /**
     * Created on the first of onInitialLoad or onLoaded; while it is null, every event method
     * returns without doing anything.
     */
    private IFormDataInteraction interaction;
    /**
     * Each binding receives the converter that is current when it is added, so replacing this
     * later affects only bindings added afterwards.
     */
    private ITypeConversion typeConversion = new SimpleTypeConversion();
    private Vector bindingSet = new Vector();
    /**
     * The requested binding state; onUnloaded switches bindings off without clearing this, so the
     * next onLoaded restores it.
     */
    private boolean active = true;
    /**
     * Maps group name to Group; a group is created on first addToGroup and is never removed.
     */
    private Hashtable groups = new Hashtable();
    private Vector labelSet = new Vector();
    /**
     * setLangID does not refetch, so a new ID takes effect only at the next onInitialLoad or
     * language event.
     */
    private String langID = "";
    /**
     * Null until onInitialLoad, and refetched on each language event.
     */
    private ILangInfo langInfo;

    public java.lang.String getLangID() {
	return langID;
    }

    public void setLangID(java.lang.String value) {
	langID = value;
    }

    public ITypeConversion getTypeConversion() {
	// Recreates the default when it has been set to null, so the add methods never pass a null
	// converter.
	if (typeConversion == null) {
	    typeConversion = new SimpleTypeConversion();
	}
	return typeConversion;
    }

    public void setTypeConversion(ITypeConversion typeConversion) {
	this.typeConversion = typeConversion;
    }

    @Override
    public void onInitialLoad() throws PosException {
	// Either onInitialLoad or onLoaded may run first; both create the interaction if it is still
	// missing.
	if (interaction == null) {
	    interaction = createInteraction();
	}
	if (interaction != null) {
	    interaction.onInitialLoad();
	}
	// Subclass hook that runs before langInfo is fetched, for example to add labels that should
	// receive the first language push.
	prepareLangNotification();
	langInfo = displayInterface.getLangInfo(langID);
	// Registers for language events, which arrive at langNotification(LanguageEvent); destroy
	// removes the registration.
	displayInterface.addLangInfoListener(this);
	// Only bindings and labels added so far receive the language; those added later wait for the
	// next language event.
	langNotification();
    }

    @Override
    public void destroy() {
	// The listener is removed before super.destroy, so no language event reaches a form that is
	// being torn down.
	displayInterface.removeLangInfoListener(this);
	super.destroy();
    }

    protected void prepareLangNotification() {
    }

    @Override
    public void onLoaded() throws PosException {
	if (interaction == null) {
	    interaction = createInteraction();
	}
	if (interaction != null) {
	    interaction.onLoaded();
	}
	// Affects only the bindings that exist now; a binding added later is not switched by this
	// call.
	setBindingActiveImpl(active);
    }

    @Override
    public void onLoadedPosted() throws PosException {
	if (interaction != null) {
	    interaction.onLoadedPosted();
	}
    }

    public void onStateEntered(PPICalledEvent e) throws PosException {
	if (interaction != null) {
	    interaction.onStateEntered();
	}
    }

    @Override
    public void onUnloaded() throws PosException {
	if (interaction != null) {
	    interaction.onUnloaded();
	}
	// Leaves active unchanged, so a form that reloads resumes in its chosen state.
	setBindingActiveImpl(false);
    }

    /**
     * Passes the event on to the interaction.
     */
    @Override
    public void onEvent(java.util.EventObject event) throws PosException {
	if (interaction != null) {
	    interaction.onEvent(event);
	}
    }

    /**
     * Passes the posted event on to the interaction.
     */
    @Override
    public void onEventPosted(EventObject event) throws PosException {
	if (interaction != null) {
	    interaction.onEventPosted(event);
	}
    }

    public void onFocusGained(FocusEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onFocusGained(event);
	}
    }

    public void onFocusGainedPosted(FocusEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onFocusGainedPosted(event);
	}
    }

    public void onFocusLost(FocusEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onFocusLost(event);
	}
    }

    public void onFocusLostPosted(FocusEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onFocusLostPosted(event);
	}
    }

    public void onKeyTyped(KeyEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onKeyTyped(event);
	}
    }

    public void onKeyTypedPosted(KeyEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onKeyTypedPosted(event);
	}
    }

    public void onKeyPressed(KeyEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onKeyPressed(event);
	}
    }

    public void onKeyPressedPosted(KeyEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onKeyPressedPosted(event);
	}
    }

    public void onKeyReleased(KeyEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onKeyReleased(event);
	}
    }

    public void onKeyReleasedPosted(KeyEvent event) throws PosException {
	if (interaction != null) {
	    interaction.onKeyReleasedPosted(event);
	}
    }

    /**
     * Refetches for the current langID, so a setLangID made since the last fetch takes effect
     * here.
     */
    public void langNotification(LanguageEvent event) {
	langInfo = displayInterface.getLangInfo(langID);
	langNotification();
    }

    protected ILangInfo getLangInfo() {
	return langInfo;

    }

    @Override
    protected IInput inputFactory(String sourceName) {
	return new FormDataInput(sourceName, this);
    }

    /**
     * Every addBinding overload appends a DataBinding that carries the current converter; the
     * overloads differ only in what they pass on to DataBinding.
     */
    public void addBinding(String name, Component comp, String getterName, String setterName) {
	bindingSet.addElement(new DataBinding(name, comp, getterName, setterName, getTypeConversion()));
    }

    public void addBinding(String name, Component comp, String propertyName) {
	bindingSet.addElement(new DataBinding(name, comp, propertyName, getTypeConversion()));
    }

    public void addBinding(String name, Component comp) {
	bindingSet.addElement(new DataBinding(name, comp, getTypeConversion()));
    }

    public void addBinding(Component comp, String getterName, String setterName) {
	bindingSet.addElement(new DataBinding(comp, getterName, setterName, getTypeConversion()));
    }

    public void addBinding(Component comp, String propertyName) {
	bindingSet.addElement(new DataBinding(comp, propertyName, getTypeConversion()));
    }

    public void addBinding(Component comp) {
	bindingSet.addElement(new DataBinding(comp, getTypeConversion()));
    }

    /**
     * A component added twice is stored twice, and the same component may belong to several
     * groups.
     */
    public void addToGroup(Component comp, String groupName) {
	Group g = (Group) groups.get(groupName);
	if (g == null) {
	    g = new Group();
	    groups.put(groupName, g);
	}
	g.add(comp);
    }

    /**
     * The label overloads without a prefix argument use this form's getName() as the prefix.
     */
    public void addLabel(String name, Component comp, String getterName, String setterName) {
	labelSet.addElement(new LabelBinding(getName(), name, comp, getterName, setterName, getTypeConversion()));
    }

    public void addLabel(String name, Component comp, String propertyName) {
	labelSet.addElement(new LabelBinding(getName(), name, comp, propertyName, getTypeConversion()));
    }

    public void addLabel(String name, Component comp) {
	labelSet.addElement(new LabelBinding(getName(), name, comp, getTypeConversion()));
    }

    public void addLabel(String prefix, String name, Component comp) {
	labelSet.addElement(new LabelBinding(prefix, name, comp, getTypeConversion()));
    }

    public void addLabel(Component comp, String getterName, String setterName) {
	labelSet.addElement(new LabelBinding(getName(), comp, getterName, setterName, getTypeConversion()));
    }

    public void addLabel(Component comp, String propertyName) {
	labelSet.addElement(new LabelBinding(getName(), comp, propertyName, getTypeConversion()));
    }

    public void addLabel(Component comp) {
	labelSet.addElement(new LabelBinding(getName(), comp, getTypeConversion()));
    }

    public boolean isBindingActive() {
	return active;
    }

    /**
     * Stores the flag and applies it at once to every current binding.
     */
    public void setBindingActive(boolean value) {
	active = value;
	setBindingActiveImpl(active);
    }

    public boolean isGroupActive(String name) {
	Group g = (Group) groups.get(name);
	// An unknown group reports false, although a newly created group starts active.
	return g == null ? false : g.isActive();
    }

    public void setGroupActive(String name, boolean value) {
	Group g = (Group) groups.get(name);
	// An unknown name is silently ignored, so a group that was never populated makes updateStatus
	// calls for it do nothing.
	if (g != null) {
	    g.setActive(value);
	}
    }

    public Vector groupNames() {
	// Returns a snapshot; groups created later do not appear in it.
	return enumToVector(groups.keys());
    }

    /**
     * Create the interaction that handles this form's events. May return null,
     * in which case the form does no event handling.
     * 
     */
    protected abstract IFormDataInteraction createInteraction();

    /**
     * When someone alters a value (e.g. a text field), it's so useful for the
     * application developer to know if the form has been changed. Change is
     * detected against the data that the datasource gives you. You should use
     * this value, for sample, before you permit an update method or cancel
     * method.
     * 
     * This is a client side processing, there is no SQL here, it's quite darn
     * quick.
     */
    public boolean isFormDirty() {
	// Stops at the first dirty binding; a form with no bindings is never dirty.
	for (int i = 0; i < bindingSet.size(); i++) {
	    if (((DataBinding) bindingSet.elementAt(i)).isFormDirty()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Refreshes every bound component from its data source.
     */
    public void refreshForm() {
	for (int i = 0; i < bindingSet.size(); i++) {
	    ((DataBinding) bindingSet.elementAt(i)).refreshForm();
	}
    }

    public void refreshFormTable(String table) {
	// The trailing dot stops prefix clashes: table "order" gives "order.", which matches
	// "order.id" but not "orders.id".
	String tableSearch = table + ".";
	for (int i = 0; i < bindingSet.size(); i++) {
	    DataBinding dataBinding = ((DataBinding) bindingSet.elementAt(i));
	    String name = dataBinding.getName();
	    if (name.startsWith(tableSearch)) {
		dataBinding.refreshForm();
	    }
	}
    }

    public void updateDataSourceTable(String table) {
	// Uses the same "table." prefix rule as refreshFormTable, but writes component values back
	// instead of reading them.
	String tableSearch = table + ".";
	for (int i = 0; i < bindingSet.size(); i++) {
	    DataBinding dataBinding = ((DataBinding) bindingSet.elementAt(i));
	    String name = dataBinding.getName();
	    if (name.startsWith(tableSearch)) {
		dataBinding.updateDataSource();
	    }
	}
    }

    /**
     * An exception from any binding leaves the loop, so the bindings after it are not copied.
     */
    public void updateDataSource() {
	for (int i = 0; i < bindingSet.size(); i++) {
	    ((DataBinding) bindingSet.elementAt(i)).updateDataSource();
	}
    }

    public Object dataSourceRecord(String name) {
	// Returns null when no source is registered under that name.
	IDataSource dataSource = DataSource.find(name);
	return (dataSource == null) ? null : dataSource.record();
    }

    public Vector dataSourceNames() {
	return enumToVector(DataSource.names());
    }

    /**
     * Leaves the active flag untouched, which is why onUnloaded can use it.
     */
    private void setBindingActiveImpl(boolean value) {
	for (int i = 0; i < bindingSet.size(); i++) {
	    ((DataBinding) bindingSet.elementAt(i)).setActive(value);
	}
    }

    /**
     * Passes the current language to all data and label bindings.
     */
    protected void langNotification() {
	for (int i = 0; i < bindingSet.size(); i++) {
	    ((DataBinding) bindingSet.elementAt(i)).setLanguage(langInfo);
	}
	for (int i = 0; i < labelSet.size(); i++) {
	    ((LabelBinding) labelSet.elementAt(i)).setLanguage(langInfo);
	}
    }

    private Vector enumToVector(Enumeration enum_) {
	Vector vector = new Vector();
	while (enum_.hasMoreElements()) {
	    vector.addElement(enum_.nextElement());
	}
	return vector;
    }

    /**
     * Looks up "source" or "source.field" in the registered data sources.
     */
    public Object getValue(String name) {
	// Splits at the first dot: "customer.address.city" looks up source "customer" and asks its
	// record for "address.city".
	int i = name.indexOf(".");
	IDataSource dataSource = DataSource.find(i < 0 ? name : name.substring(0, i));
	if (dataSource == null) {
	    return null;
	}
	IData record = (IData) dataSource.record();
	// With no dot the whole record is returned; if the record is null, the result is null either
	// way.
	return (i < 0 || record == null) ? record : record.getValue(name.substring(i + 1));
    }

    public void setValue(String name, Object value) {
    }

    public void setValue(String name, IInput value) {
    }

    @Override
    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
    }

    /**
     * A named set of components that are enabled or disabled together.
     */
    public static class Group {

	/**
	 * Holds members in insertion order, duplicates included.
	 */
	private Vector members = new Vector();
	private boolean active = true;

	boolean isActive() {
	    return active;
	}

	/**
	 * Records the state, then enables or disables every member to match it.
	 */
	void setActive(boolean value) {
	    active = value;
	    for (int i = 0; i < members.size(); i++) {
		((Component) members.elementAt(i)).setEnabled(value);
	    }
	}

	void add(Component comp) {
	    // Enables or disables the new member to match the group, so a component joining an
	    // inactive group starts disabled.
	    comp.setEnabled(active);
	    members.addElement(comp);
	}
    }
}
