/*
 * Command-line code generator that turns each non-option argument into a UserInterface and sets
 * flags from the options. It then links methods that return another listed interface to that
 * interface. It also replaces matching add/remove method pairs with RemoteListener entries.
 * Finally it fills in "Root.template" with this object as the bean. Every argument must be parsed
 * before the linking passes, because those passes search the whole interface list.
 */
package uk.co.calvanex.system.codegen2.rmi;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.Template;
import uk.co.calvanex.system.codegen2.TemplateBean;
import uk.co.calvanex.system.codegen2.UserInterface;
import uk.co.calvanex.system.codegen2.UserMethod;
import uk.co.calvanex.system.codegen2.UserProperty;
import uk.co.calvanex.util.JavaCompiler;
import uk.co.calvanex.util.config.ParseHTMLException;

public class MakeRemote extends TemplateBean {
    private  String[] args;
    private  Vector interfaces = new Vector(); // UserInterface[n]
    private  boolean serverFactory = false;
    private  boolean weblogic = false;
    private  boolean ejb = false;
    private  boolean remoteSupport = false;
   
	/**
	 * Counts main calls still running in this JVM, so System.exit fires only when the last one
	 * finishes.
	 */
	private static int count=0;
	
    public static void main( String[] args) {
		synchronized( MakeRemote.class) { count++; }
        try {
        	new MakeRemote(args).process();
        }
        catch(ThreadDeath t) {
            // No action.
        }
        catch(Throwable t) {
            System.out.println( t.toString());
            // Checked exceptions print only their message; unchecked exceptions and errors also
            // print a stack trace.
            if(t instanceof RuntimeException || t instanceof Error)
                t.printStackTrace( System.out);
        }
        finally {
        	synchronized( MakeRemote.class) {
        		count--;
        		if(count==0)
        			System.exit( 0);
        	}
        }
    }
    
    
    private MakeRemote( String[] args) {
        this.args = args;
    }
    
    
    private void process() throws IOException, ParseHTMLException, ClassNotFoundException, IntrospectionException {
        for(int i=0; i<args.length; i++) {
            // Options are matched case-insensitively, and "-d" consumes the following argument as
            // the target directory. Anything unrecognised is taken as an interface name for
            // UserInterface.initialize.
            if( args[ i].equalsIgnoreCase("-d"))
                JavaCompiler.setTargetDirectory( args[ ++i]);
            else if( args[ i].equalsIgnoreCase("-serverFactory"))
                serverFactory = true;
            else if( args[ i].equalsIgnoreCase("-weblogic"))
                weblogic = true;
            else if( args[ i].equalsIgnoreCase("-ejb"))
                ejb = true;
            else if( args[ i].equalsIgnoreCase("-support"))
                remoteSupport = true;
            else {
                UserInterface ui = new UserInterface();
                ui.initialize( args[ i]);
                interfaces.addElement( ui);
            }
        }
        
	    for( Enumeration interfaceEnum = interfaces.elements(); interfaceEnum.hasMoreElements();) {
	        UserInterface iface = (UserInterface) interfaceEnum.nextElement();
	        for( Enumeration methodEnum = iface.getMethods().elements(); methodEnum.hasMoreElements();) {
	            UserMethod method = (UserMethod) methodEnum.nextElement();
	            // Every listed interface is checked, so if several types match, the last call to
	            // setRemote wins.
	            for( Enumeration isearch = interfaces.elements(); isearch.hasMoreElements();) {
	                UserInterface isearched = (UserInterface) isearch.nextElement();
		            if( method.getType().equals( isearched.getType()))
		                method.setRemote( isearched.getType().getBaseName());
	            }
	        }
	    }
        
	    // Each ordered pair of interfaces is examined, including an interface paired with itself.
	    // For an inner base name "Foo", this looks in the outer interface for void methods addFoo
	    // and removeFoo taking exactly one Foo parameter.
	    for( Enumeration outer=interfaces.elements(); outer.hasMoreElements();) {
	        UserInterface outerIface = (UserInterface) outer.nextElement();
	        for( Enumeration inner=interfaces.elements(); inner.hasMoreElements();) {
	            UserInterface innerIface = (UserInterface) inner.nextElement();
	            UserMethod addcall=null;
	            UserMethod removecall=null;
	            for( Enumeration imeth=outerIface.getMethods().elements(); imeth.hasMoreElements();) {
	                UserMethod umeth = (UserMethod) imeth.nextElement();
	                if( umeth.isVoid()) {
	                    Vector iparma = umeth.getParameters();
	                    if( iparma.size()==1) {
	                        UserProperty iparm = (UserProperty) iparma.elementAt(0);
	                        if( iparm.getType().equals( innerIface.getType())) {
	                            if( umeth.getName().equals( "add"+ innerIface.getType().getBaseName()))
	                                addcall = umeth;
	                            if( umeth.getName().equals( "remove"+ innerIface.getType().getBaseName()))
	                                removecall = umeth;
	                        }
	                    }
	                }
	            }
	            // A lone add or remove method is left untouched; the pair is replaced only when
	            // both are found. The listener's flag is true only if both methods report
	            // getVException.
	            if( addcall!=null && removecall!=null) {
	                outerIface.getMethods().removeElement( addcall);
	                outerIface.getMethods().removeElement( removecall);
	                boolean vexception = addcall.getVException() && removecall.getVException(); 
	                // Class.forName loads the interface by name, and a ClassNotFoundException
	                // propagates out of process to main.
	                outerIface.addRemoteListener( new RemoteListener( Class.forName( innerIface.getType().getIface()), innerIface.getType().getBaseName(), vexception));
	            }
	        }
	    }
	    
        // Runs after all methods have been linked and rewritten, so the template sees the final
        // interface list and flags.
        new Template( null, getClass(), "Root.template", this).fillIn();

    }


    /**
     * Returns the live Vector that process modified, not a copy.
     */
    public Vector   getInterfaces() { return interfaces; }

    public boolean getServerFactory() { return serverFactory; }

    public boolean getWeblogic() { return weblogic; }

    public boolean getEjb() { return ejb; }

    public boolean getRemoteSupport() { return remoteSupport; }
    
}
