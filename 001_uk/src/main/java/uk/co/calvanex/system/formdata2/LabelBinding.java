/*
 * Shows localized text on a component, using a prefix together with the component's initial value,
 * or an explicit name, as the lookup key. Each setLanguage call fetches the formatted text for
 * that language and writes it into the component.
 */
package uk.co.calvanex.system.formdata2;

import java.awt.Component;

import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.util.FormatController;

public class LabelBinding extends Binding {

    private String prefix;
    private String name;

    public LabelBinding(String prefix, String name, Component component, String getterName, String setterName, ITypeConversion conversion) {

        super(component, getterName, setterName, conversion);
        // With no explicit name, the component's value at construction becomes the key, so that
        // value must be non-null.
        if (name == null)
	    name = getValue().toString();
	this.prefix = prefix;
        this.component = component;
 	this.name = name;
    }

    public LabelBinding(String prefix, String name, Component component, String propertyName, ITypeConversion conversion) {

	super(component, propertyName, conversion);
	if (name == null)
	    name = getValue().toString();
	this.prefix = prefix;
	this.component = component;
	this.name = name;
    }

    public LabelBinding(String prefix, String name, Component component, ITypeConversion conversion) {

	this(prefix, name, component, "text", conversion);
    }

    public LabelBinding(String prefix, Component component, String getterName, String setterName, ITypeConversion conversion) {

        this(prefix, null, component, getterName, setterName, conversion);
    }

    public LabelBinding(String prefix, Component component, String propertyName, ITypeConversion conversion) {

        this(prefix, null, component, propertyName, conversion);
    }

    public LabelBinding(String prefix, Component component, ITypeConversion conversion) {

        this(prefix, null, component, conversion);
    }

    @Override
    public void setLanguage(ILangInfo langInfo) {
        // The conversion gets the new language before setValue uses it to convert the label text.
        super.setLanguage(langInfo);
        // setValue also resets the dirty baseline, so relabelling never makes the form look
        // edited.
        setValue(FormatController.getOutputJob(prefix, name, langInfo));
    }

}
