/*
 * Reads settings from a beanstore.properties file in a node directory and answers typed lookups
 * with caller-supplied defaults. setDir must be called before the getters return anything but
 * defaults. Each getter reads the property as a string and converts it on each call, so the
 * dynamic variants only wrap the value read at that moment.
 */
package com.cytelin.v21.dataDistribution.delivery.dummy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import uk.co.calvanex.system.engine2.BasicManager;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.util.IncludingProperties;

  public class DummyConfigManager extends BasicManager implements IConfigManager {

    /**
     * Holds every key loaded by setDir; starts empty, so lookups before setDir fall back to
     * defaults.
     */
    private IncludingProperties properties = new IncludingProperties();

    public DummyConfigManager() {
    }

    /**
     * Loads beanstore.properties from the given directory, if present
     *
     * @param dir String
     */
    public void setDir( String dir ) {
      // A missing file or read error is ignored, leaving the properties as they were, so a node
      // directory without the file simply yields defaults.
      try {
        File f = new File( dir, "beanstore.properties" );
        InputStream inp = new FileInputStream( f );
        properties.load( inp );
        inp.close();
      }
      catch ( FileNotFoundException e ) {
      }
      catch ( IOException ioe ) {
      }
    }

    public boolean getBoolean( String name ) {
      String v = properties.getProperty( name );
      // An absent key reads as false; otherwise Boolean.valueOf gives true only for "true" in any
      // case, so "yes" or "1" also give false.
      if ( v == null )return false;
      return Boolean.valueOf( v ).booleanValue();
    }

    /**
     * Each dynamic getter wraps the value read at call time; later changes are not tracked here.
     */
    public BooleanConfig getDynamicBoolean( String name ) {
      return new BooleanConfig( getBoolean( name ) );
    }

    public IntegerConfig getDynamicInteger( String name, int val ) {
      return new IntegerConfig( getInteger( name, val ) );
    }

    public StringConfig getDynamicString( String name, String val ) {
      return new StringConfig( getString( name, val ) );
    }

    public int getInteger( String name, int val ) {
      String v = properties.getProperty( name );
      // An absent key returns the caller's default, e.g. DummyClient passes 0 for the port and
      // treats 0 as missing; a present non-numeric value makes parseInt throw
      // NumberFormatException.
      if ( v == null )return val;
      return Integer.parseInt( v );
    }

    /**
     * Returns the live store itself, so changes made through it are seen by later getter calls.
     */
    public Properties getProperties() {
      return ( Properties ) properties;
    }

    public String getString( String name, String val ) {
      String v = properties.getProperty( name );
      if ( v == null )return val;
      return v;
    }
  }
