/*
 * Extends IInput with access to named form components and their text, the event source name, and
 * hooks for editing, focus, checkpointing and binding to an IDataSource; as a DataSourceListener
 * it also receives data source change events.
 */
package uk.co.calvanex.system.formData;

import java.applet.Applet;
import java.awt.Component;
import java.util.Enumeration;

import uk.co.calvanex.system.iface.IInput;

/**
 * specialised data input interface for form
 */
public interface IFormDataInput extends IInput, DataSourceListener {
    
    Component getComponent(String key);

    String getStringValue(String key);

    void setStringValue(String key, String text);

    Enumeration getKeys();

    String getSourceName();

    void setSourceName(String source);

    void setEditable(boolean editable);

    void setFocusField(Component field);

    void checkpoint();

    boolean isDirty();

    boolean changed();

    void update(boolean toDataSource) throws Exception;

    void setDataSource(IDataSource dataSource);

    Applet getForm();

    void setForm(Applet form);
}
