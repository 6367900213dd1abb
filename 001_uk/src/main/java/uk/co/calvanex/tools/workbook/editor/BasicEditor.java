/*
 * Base for the editors: keeps each editor's name and a display string, and reads and writes the
 * edited value through ConfigReader under that name, so every subclass shares one store keyed by
 * name.
 */
package uk.co.calvanex.tools.workbook.editor;

import uk.co.calvanex.tools.workbook.ConfigReader;

abstract public class BasicEditor implements IEditor {
    private String name;
    private String printValue;

    void initialize(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPrintValue() {
        return printValue;
    }

    String getStringValue() {
        return ConfigReader.getProperty(name);
    }

    Object getValue() {
        return ConfigReader.get(name);
    }

    void setValue(Object value) {
        ConfigReader.put(name, value);
    }

    void setPrintValue(String printValue) {
        this.printValue = printValue;
    }
}
