/*
 * Declares configuration lookups by key in two forms: a plain form that returns the value, and a
 * dynamic form that returns a holder object. Integer and string lookups take a default, but
 * boolean lookups do not.
 */
package uk.co.calvanex.system.iface2;

import java.util.Properties;

public interface IConfigManager extends IInstanceComponent {
    boolean getBoolean(String key);
    int getInteger(String key, int defaultValue);
    String getString(String key, String defaultValue);
    Properties getProperties();
    BooleanConfig getDynamicBoolean(String key);
    IntegerConfig getDynamicInteger(String key, int defaultValue);
    StringConfig getDynamicString(String key, String defaultValue);
    /**
     * Each holder exposes a public mutable value field, so a caller can keep the reference and
     * read value again later.
     */
    public static class BooleanConfig {
        public boolean value;
        public BooleanConfig(boolean value) {
            this.value = value;
        }
    }
    public static class IntegerConfig {
        public int value;
        public IntegerConfig(int value) {
            this.value = value;
        }
    }
    public static class StringConfig {
        public String value;
        public StringConfig(String value) {
            this.value = value;
        }
    }
}
