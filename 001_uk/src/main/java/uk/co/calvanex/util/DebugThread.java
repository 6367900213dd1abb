package uk.co.calvanex.util;

/**
 * To assist debugging of native threads this class is provided to allow
 * the debugger (windows) to show a name of the thread.
 * 
 * Naming windows threads requires a native call, and as such it is
 * slow on an enabled Jvm.
 * 
 * To enable this feature set the system property beanstore.namedThreads
 * (or com.cytelin.system.namedThreads) to true.
 */
public class DebugThread extends Thread {
	
	/**
	 * Set only when a property is true and the library loads.
	 */
	private static boolean debugging;
	private int handle;
	
	static {
		// Either property name enables thread naming.
		if (Boolean.getBoolean("beanstore.namedThreads") || Boolean.getBoolean("com.cytelin.system.namedThreads")) {
			try {
				Runtime.getRuntime().loadLibrary("JavaTime");
				debugging = true;
			} catch(UnsatisfiedLinkError e) {
				//debug libary not available
			}
		}
	}
	
    public DebugThread() {
    	super();
    }

    public DebugThread(Runnable target) {
    	super(target);
    }

    public DebugThread(ThreadGroup group, Runnable target) {
        super(group, target);
    }

    public DebugThread(String name) {
        super(name);
    }

    public DebugThread(ThreadGroup group, String name) {
        super(group, name);
    }

    public DebugThread(Runnable target, String name) {
        super(target, name);
    }

    public DebugThread(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }

    /**
     * Final so subclasses override runEx. The native naming and the handle release then always
     * wrap the thread body.
     */
    public final void run() {
    	try {
    		if (debugging) {
	    		String name = getName();
	    		if (name != null) {
	    			// The name is read once at start, so a later setName does not change the
	    			// native name.
	    			handle = setWindowsThreadName(name);
	    		}
    		} 
	    	runEx();
    	}
		finally {
			// Runs even if runEx throws. A handle of 0 means none was obtained.
			if (debugging && handle != 0)
				freeHandle(handle);
		}
	}
	
    /**
     * By default this runs the Runnable passed to the constructor, if any.
     */
    public void runEx() {
    	super.run();
    }

    private native int  setWindowsThreadName(String name);
    private native void freeHandle(int handle);
}
