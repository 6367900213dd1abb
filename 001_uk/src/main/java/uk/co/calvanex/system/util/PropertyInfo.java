package uk.co.calvanex.system.util;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.util.IsAssignable;

/**
** This is a replacement for the java.beans.Introspector class.
*/
public class PropertyInfo {

    /**
     * Descriptors keyed by property name. Each call uses a fresh instance, so results never mix
     * between classes.
     */
    private Hashtable properties = new Hashtable();

    /**
     * Analyze a bean class and return the properties supported.
     * @param beanClass the root of the class to analyze
     * @return the list of property descriptors
     * @exception IntrospectionException if there is a problem finding the
     *             properties.
     */

    public static PropertyDescriptor[] getPropertyDescriptors( Class beanClass ) throws IntrospectionException {
        // With no stop class the walk reaches Object, so its public getClass also yields a "class"
        // property.
        return new PropertyInfo().examineClass( beanClass, null );
    }

    /**
     * Analyze a class and return the properties supported. The analysis of 
     * super classes will stop when the stopClass is reached
     * @param beanClass the root of the class to analyze
     * @param stopClass the Class before which analysis will stop
     * @return the list of property descriptors
     * @exception IntrospectionException if there is a problem finding the
     *             properties.
     */
    public static PropertyDescriptor[] getPropertyDescriptors( Class beanClass, Class stopClass ) throws IntrospectionException {
        return new PropertyInfo().examineClass( beanClass, stopClass );
    }

    /**
     * Analyis a Class by introspecting for methods that conform to the property
     * access rules,
     */
    private PropertyDescriptor[] examineClass( Class beanClass, Class stopClass ) throws IntrospectionException {

        // Subclass methods are examined before those of each superclass. Within one class they
        // come in the order getDeclaredMethods returns, which is not specified.
        while ( beanClass != null ) { // descend the classes to base

            Method methods[] = beanClass.getDeclaredMethods();

            for ( int i = 0; i < methods.length; i++ ) {
                Method method = methods[i];
                // Only public methods count. Inherited ones are picked up when their declaring
                // superclass is visited.
                if ( !Modifier.isPublic( method.getModifiers() ) ) continue;

                String name = method.getName();
                Class[] argTypes = method.getParameterTypes();
                Class resultType = method.getReturnType();

                PropertyDescriptor pd = null;
                // The no-argument get is tested before the indexed get. Names drop the prefix and
                // are decapitalized: getName gives "name", while getURL stays "URL".
                if ( name.startsWith( "get" ) && name.length() > 3 && argTypes.length == 0 && resultType != void.class ) { // standard read
                    pd = new PropertyDescriptor( Introspector.decapitalize( name.substring( 3 )), method, null );
                } else if ( name.startsWith( "get" ) && name.length() > 3 && argTypes.length == 1 && argTypes[0] == int.class ) { // series read
                    pd = new IndexedPropertyDescriptor( Introspector.decapitalize( name.substring( 3 )), null, null, method, null );                    
                } else if ( name.startsWith( "set" ) && name.length() > 3 && argTypes.length == 1 && resultType == void.class ) { // standard write
                    pd = new PropertyDescriptor( Introspector.decapitalize( name.substring( 3 )), null, method );
                } else if ( name.startsWith( "set" ) && name.length() > 3 && argTypes.length == 2 && argTypes[0] == int.class ) { // series write
                    pd = new IndexedPropertyDescriptor( Introspector.decapitalize( name.substring( 3 )), null, null, null, method );
                } else if ( name.startsWith( "is" )  && argTypes.length == 0 && resultType == boolean.class) { // boolean read
                    pd = new PropertyDescriptor( Introspector.decapitalize( name.substring( 2 )), method, null );
                }

                if ( pd != null) this.addProperty( pd );

            }
            
            // get super class and check to see if the stop class has been reached
            
            beanClass = beanClass.getSuperclass();
            // The test runs after moving up, so the starting class is always examined even if it
            // matches the stop class.
            if ( stopClass != null && IsAssignable.from( beanClass, stopClass ) ) break;
        }

        // The order of the returned descriptors follows the Hashtable and is not defined.
        PropertyDescriptor[] result = new PropertyDescriptor[ this.properties.size() ];
        Enumeration elements = this.properties.elements();
        for ( int i = 0; i < result.length; i++ ) result[ i ] = (PropertyDescriptor)elements.nextElement();
        return result;
    }

    /**
     * Add an entry to the hash table of properties. If there are overloaded
     * property definitions this is where the entries are merged
     */
     
    private void addProperty( PropertyDescriptor pd ) throws IntrospectionException {
        
        String name = pd.getName();
        PropertyDescriptor old = (PropertyDescriptor)this.properties.get( name );
        if ( old == null ) { // property does not already exist  just put them in the table
        
            this.properties.put( name, pd );
            
        } else { // entry already exists so decide whether it should be replaced or merged
        
            Class opd = old.getPropertyType();
            Class npd = pd.getPropertyType(); 
            
            // A known type that differs replaces the earlier entry outright, so the class visited
            // later (higher in the hierarchy) wins. A null type never counts as a conflict.
            if ( opd != null && npd != null && opd != npd ) { // different data types - the new entry replaces the old one
                this.properties.put( name, pd );
                return;
            } 
            
            // ok we neeed to merge to property descriptors into a composite
            
            Method getter = pd.getReadMethod();
            // The incoming descriptor's accessors take precedence and the older one only fills
            // gaps. Since superclasses are visited later, a superclass getter is preferred over a
            // same-typed one found in the subclass.
            if ( getter == null ) getter = old.getReadMethod();
            Method setter = pd.getWriteMethod();
            if ( setter == null ) setter = old.getWriteMethod();
            
            Method indexedGetter;
            Method indexedSetter;
            
            if ( pd instanceof IndexedPropertyDescriptor ) { // set up the initial value for indexed properties
                indexedGetter = ((IndexedPropertyDescriptor)pd).getIndexedReadMethod();
                indexedSetter = ((IndexedPropertyDescriptor)pd).getIndexedWriteMethod();
            } else {
                indexedGetter = indexedSetter = null;
            }
            
            if ( old instanceof IndexedPropertyDescriptor ) { // try to fill in get indexed readers and writers from old
                if ( indexedGetter == null ) indexedGetter = ((IndexedPropertyDescriptor)old).getIndexedReadMethod();
                if ( indexedSetter == null ) indexedSetter = ((IndexedPropertyDescriptor)old).getIndexedWriteMethod();
            }
            
            // If the methods cannot form one descriptor, the constructor throws and the earlier
            // entry is kept unchanged.
            try {
                PropertyDescriptor composite;
                // The result stays indexed once either side is indexed.
                if ( old instanceof IndexedPropertyDescriptor || pd instanceof IndexedPropertyDescriptor ) {
                    composite = new IndexedPropertyDescriptor( name, getter, setter, indexedGetter, indexedSetter );
                } else {
                    composite = new PropertyDescriptor( name, getter, setter );
                }
                this.properties.put( name, composite );
            } catch ( IntrospectionException ex ) {} // incompatible methods are ignored
            
        }
    }
}
