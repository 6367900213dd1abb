package uk.co.calvanex.system.util;

import java.io.Serializable;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IText;

/**
** Implements an IText object which goes to the current language
** resource bundle to load the most recent form of the text required
*/

public class TextPackager implements IText, Serializable {

    private static final long serialVersionUID = -7405038306724492190L;

    /**
     * prefix and name must be non-null, because equals and hashCode dereference them.
     */
    private String name, prefix;
    private IData data;

    /**
    ** Create a TextPackager for a given resource bundle type and some text located within a
    ** 'suite'.
    *
    * @param prefix the resource bundle type
    * @param name the key within the suite
    */

    public TextPackager( String prefix, String name ) {
        this( prefix, name, null );
    }

    /**
    ** Create a TextPackager for a given resource bundle type and some text located within a
    ** 'suite'.
    *
    * @param prefix the resource bundle type
    * @param name a key defined within a suite located in the resource bundle
    * @param data an optional set of data used when formatting the text
    */

    public TextPackager( String prefix, String name, IData data ) {
        this.prefix = prefix;
        this.name = name;
        this.data = data;
    }
    
	/**
    ** Get the text relating to this object for the specified language in String format
    *
    * @param langInfo the language information
    */
    
    public String stringValue( ILangInfo langInfo ) {
        return this.outputJobValue( langInfo ).toString();        
    }

    /**
    ** Get the text relating to this object for the specified language in IOutputJob format
    *
    * @param langInfo the language information
    */
    
    public IOutputJob outputJobValue( ILangInfo langInfo ) {
        // Nothing is cached here; every call goes to FormatController.
        return uk.co.calvanex.system.util.FormatController.getOutputJob( this.prefix, this.name, this.data, langInfo );
    }

    public String toString() {
        // Returns the key, not the localized text; use stringValue for the text.
        return this.name;
    }

    public boolean equals( Object obj ) {
        if ( !( obj instanceof TextPackager ) ) return false;
        if ( this.prefix.equals( ((TextPackager)obj).prefix ) && this.name.equals( ((TextPackager)obj).name ) ) {
            // data is compared with equals, and null matches only null, consistent with hashCode
            // below.
            return this.data == null ? ((TextPackager)obj).data == null : this.data.equals( ((TextPackager)obj).data );
        }
        return false;
    }
    
    public int hashCode() {
        int hash = this.prefix.hashCode() ^ this.name.hashCode();
        if ( this.data != null ) hash ^= this.data.hashCode();
        return hash;
    }
}
