/*
 * Keeps an in-memory JNDI naming context that every caller of getInitialContext shares, because
 * the factory returns one static ContextImpl. Objects bound through one InitialContext can
 * therefore be looked up through any other in the same class loader. ContextImpl keeps its
 * bindings in a Hashtable keyed by Name. Each String overload wraps its argument in a
 * CompositeName, so the string and Name forms reach the same entry. Only bind, rebind, lookup,
 * unbind and close do anything; every other operation throws a NamingException.
 */
package uk.co.calvanex.util.tcpip;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class JNDIServer implements InitialContextFactory {
	/**
	 * The single context for the whole class. Because it is static, every factory instance hands
	 * out the same bindings, and they last beyond any one InitialContext.
	 */
	private static Context context					= new ContextImpl();
	
	/**
	 * The environment is ignored, so properties passed to InitialContext have no effect on which
	 * context is returned.
	 */
	public Context getInitialContext(Hashtable environment) {
		return context;
	}
	
	public static class ContextImpl implements Context {
		/**
		 * CompositeName compares by its components, so a name bound as the string "a/b" is found
		 * again by a lookup of new CompositeName("a/b"). Hashtable rejects null keys and values,
		 * so binding a null object throws NullPointerException.
		 */
		private Hashtable hash 						= new Hashtable();
		
		public Object lookupLink(Name name) throws NamingException { notImplemented(); return null; }
		public Object lookupLink(String name) throws NamingException { notImplemented(); return null; }
		public Hashtable getEnvironment() throws NamingException { notImplemented(); return null; }
		public String getNameInNamespace() throws NamingException { notImplemented(); return null; }
		/**
		 * No check is made for an existing entry, so bind replaces a previous binding exactly as
		 * rebind does.
		 */
		public void bind(Name name, Object obj) throws NamingException { hash.put(name, obj); }
		public void bind(String name, Object obj) throws NamingException { hash.put(new CompositeName(name), obj); }
		/**
		 * A null from get can only mean the name is absent, because null values are never stored.
		 * The missing name's text goes into the exception.
		 */
		public Object lookup(Name name) throws NamingException { Object obj = hash.get(name); if (obj == null) throw new NameNotFoundException(name.toString()); return obj; }
		public Object lookup(String name) throws NamingException { return lookup(new CompositeName(name)); }
		public Name composeName(Name name, Name prefix) throws NamingException { notImplemented(); return null; }
		public String composeName(String name, String prefix) throws NamingException { notImplemented(); return null; }
		public void destroySubcontext(Name name) throws NamingException { notImplemented(); }
		public void destroySubcontext(String name) throws NamingException { notImplemented(); }
		public NameParser getNameParser(Name name) throws NamingException { notImplemented(); return null; }
		public NameParser getNameParser(String name) throws NamingException { notImplemented(); return null; }
		public NamingEnumeration list(Name name) throws NamingException { notImplemented(); return null; }
		public NamingEnumeration list(String name) throws NamingException { notImplemented(); return null; }
		
		public void close() throws NamingException {
			// do nothing
		}
		
		public void rename(Name oldName, Name newName) throws NamingException { notImplemented(); }
		public void rename(String oldName, String newName) throws NamingException { notImplemented(); }
		public Context createSubcontext(Name name) throws NamingException { notImplemented(); return null; }
		public Context createSubcontext(String name) throws NamingException { notImplemented(); return null; }
		
		/**
		 * Removing a name that is not bound is a silent no-op.
		 */
		public void unbind(Name name) throws NamingException {
			hash.remove(name);
		}
		
		public void unbind(String name) throws NamingException {
			hash.remove(new CompositeName(name));
		}
		
		public Object addToEnvironment(String propName, Object propValue) throws NamingException { notImplemented(); return null; }
		public Object removeFromEnvironment(String propName) throws NamingException { notImplemented(); return null; }
		
		public NamingEnumeration listBindings(Name name) throws NamingException { notImplemented(); return null; }
		public NamingEnumeration listBindings(String name) throws NamingException { notImplemented(); return null; }
		
		public void rebind(Name name, Object obj) throws NamingException {
			hash.put(name, obj);
		}
		
		public void rebind(String name, Object obj) throws NamingException {
			hash.put(new CompositeName(name), obj);
		}
		
		/**
		 * Called by each unsupported operation; the return statements that follow those calls are
		 * never reached.
		 */
		private void notImplemented() throws NamingException {
			throw new NamingException("Not implemented");
		}
	}
}
