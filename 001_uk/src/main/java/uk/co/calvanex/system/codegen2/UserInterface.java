/*
 * Describes one class or interface, loaded by name in initialize, as template data: its sorted
 * properties, its public methods and its constructors. initialize must run first, because it sets
 * the name and fills the lists that the getters return. Each constructor is modelled as a nested
 * UserInterface whose properties are that constructor's parameters. Remote listeners can be
 * attached later through addRemoteListener.
 */
package uk.co.calvanex.system.codegen2;

import java.beans.IntrospectionException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

public class UserInterface extends TemplateBeanProperties {

	private String			name;
	private boolean			isclass;
	private TypeName		typeName;
	private Vector			constructors = new Vector();
	private Vector			methods = new Vector();
	private Vector			remoteListeners = null;

	public void initialize(String name) throws ClassNotFoundException, IntrospectionException {

		this.name = name;
		Class theInterface = Class.forName(name);

		this.listProperties(theInterface);

		Hashtable duplicates = new Hashtable();

		// getMethods includes inherited public methods and can repeat a name and parameter list,
		// for example when several supertypes declare it, so only the first method seen for each
		// signature is kept.
		Method[] theMethods = theInterface.getMethods();
		for(int i = 0; i < theMethods.length; i++) {
			if (Modifier.isPublic(theMethods[i].getModifiers())){
				Signature signature = new Signature(theMethods[i]);
				if (!duplicates.containsKey(signature)){
					this.methods.addElement(new UserMethod(theMethods[i]));
					duplicates.put(signature, theMethods[i]);
				}
			}
		}

		this.isclass = !theInterface.isInterface();

		if (this.isclass) {

			Constructor[] theConstructors = theInterface.getConstructors();
			for(int i = 0; i < theConstructors.length; i++) {
				// The nested object is never initialized, so only its name and its parameter
				// properties are set; a constructor taking (int, String) gives param0 and param1.
				UserInterface construct = new UserInterface();
				construct.name = name;
				Class[] params = theConstructors[i].getParameterTypes();
				for(int j = 0; j < params.length; j++) {
					construct.properties.addElement(this.newUserProperty(params[j], "param" + j));
				}
				this.constructors.addElement(construct);
			}
		} else {
			// An interface gets a single constructor entry with no parameters.
			UserInterface post = new UserInterface();
			post.name = name;
			this.constructors.addElement(post);
		}
	}

	public TypeName getType() {
		if (this.typeName == null) {
			this.typeName = new TypeName(this.name);
		}
		return this.typeName;
	}

	public boolean isClass() {
		return this.isclass;
	}

	public Vector getProperties() {
		return this.properties;
	}

	public Vector getConstructors() {
		return this.constructors;
	}

	public Vector getMethods() {
		return this.methods;
	}

	public void addRemoteListener(UserProperty remoteListener) {
		if (this.remoteListeners == null) {
			this.remoteListeners = new Vector();
		}
		this.remoteListeners.addElement(remoteListener);
	}

	/**
	 * Null until addRemoteListener is first called.
	 */
	public Vector getRemoteListeners() {
		return this.remoteListeners;
	}

	public UserProperty findProperty(String name){
		UserProperty property;
		for(int i = 0; i < this.properties.size(); i++){
			property = (UserProperty)this.properties.elementAt(i);
			if (property.getName().equals(name)){
				return property;
			}
		}
		// On a miss, the known property names are printed before the exception is thrown, to show
		// what the lookup could have matched.
		System.out.println("Property "+name+" not found in interface "+this.name);
		System.out.println("The only properties found in this interface are:");
		for(int i = 0; i < this.properties.size(); i++){
			System.out.println("  "+((UserProperty)this.properties.elementAt(i)).getName());
		}
		throw new IllegalArgumentException("Property "+name+" not found in interface "+this.name);
	}

	public String getName() {
		return this.name;
	}

	/**
	 * A method key that ignores return type and declaring class: two keys are equal when name and
	 * parameter types match, and they are hashed by name alone.
	 */
	static public class Signature {

		private Method method;

		public Signature(Method method){
			this.method = method;
		}

		public boolean equals(Object obj){
			if (!(obj instanceof Signature)){
				return false;
			}
			Method other = ((Signature)obj).method;
			if (!this.method.getName().equals(other.getName())){
				return false;
			}
			Class[] params1 = this.method.getParameterTypes();
			Class[] params2 = other.getParameterTypes();
			if (params1.length != params2.length){
				return false;
			}
			for(int i = 0; i < params1.length; i++){
				if (!params1[i].equals(params2[i])){
					return false;
				}
			}
			return true;
		}

		public int hashCode(){
			return this.method.getName().hashCode();
		}

	}
}
