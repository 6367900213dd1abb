/*
 * Ant task that runs the iDoc.Tool main method through reflection on the files matched under
 * basedir, then logs a filtered form of what the tool printed. execute raises the Beans
 * design-time flag, swaps System.out for a FilterStream buffer and installs a security manager
 * that turns exitVM checks into SecurityException, so the tool's exit does not end the build. It
 * restores all three afterwards. setBasedir must run first, because makeArguments and formatLog
 * both rely on the basepath it derives.
 */
package uk.co.calvanex.tools;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

public class JavadocCheck extends MatchingTask 
{
	private File basedir;
	private String basepath;
	private boolean checkabsence = false;
    private boolean checktagabsence = false;
	private PrintStream originalOut = null;
	
	public void execute() throws BuildException 
	{
		//	switched to design time only while calling iDoc
        boolean designTime = Beans.isDesignTime();
        // The caller's flag is saved first so the finally block can put it back.
        Beans.setDesignTime( true );
		try
		{
			// Both fields are set together by setBasedir, so this fails only if it was never
			// called. The outer catch rewraps this exception as "Reflection error".
			if( basedir == null || basepath == null )
				throw new BuildException( "basedir and basepath must be set" );
	
			//	redirect console 
			originalOut = System.out;
			// Tool output is kept in memory and logged only if invocation succeeds. If anything
			// throws, the buffered lines are never logged.
			FilterStream filter = new FilterStream();
			System.setOut( new PrintStream( filter ));
			
			//	reflect to get main method of iDoc.Tool
			Class iDocClazz = Class.forName( "iDoc.Tool" );
			String [] stringArray = new String[ 0 ];
			// The String[] parameter type is taken from an empty array's class.
			Method method = iDocClazz.getMethod( "main", stringArray.getClass() );
			method.setAccessible( true );
			
			//	call main method of iDoc.Tool
			//	this is prevented from calling System.exit but suppressing the SecurityException
			try
			{
				String [] args = makeArguments();
				// When no files match, the tool is skipped, but logData still runs on an empty
				// buffer.
				if( args != null )
				{
					System.setSecurityManager( new NoExitSecurityManager());
					// Wrapping args in Object[] passes the whole array as main's single argument
					// instead of spreading it as varargs.
					method.invoke( null, new Object [] { args });
				}
			}
			catch( SecurityException except )
			{
				//	ignore security exception
			}
			catch( InvocationTargetException except )
			{
				//	ignore security exception raised inside iDoc
				if( !( except.getCause() instanceof SecurityException ))
					throw except;
			}
			finally
			{
				System.setSecurityManager( null );
			}
			//	display iDoc errors
			filter.logData();
		}
		catch( Exception except )
		{
			// Every failure in the try block gets this message, including the missing-basedir
			// case.
			throw new BuildException( "Reflection error", except );
		}
		finally
		{
			//	reinstate previous state
			if( originalOut != null )
				System.setOut( originalOut );
			originalOut = null;
            Beans.setDesignTime( designTime );
		}
	}

	/**
	 * Builds the argument list for iDoc.
	 * @return the iDoc command line, or null if there are no files
	 */
	public String[] makeArguments() 
	{
		// The matched file names are relative to basedir.
		DirectoryScanner ds = getDirectoryScanner( basedir );
		String[] files = ds.getIncludedFiles();
	
		if (files == null || files.length == 0) 
		{
			return null;
		}
		log("Running iDoc on " + files.length + " files");
	
		Vector argsVector = new Vector();
	
		// These two flags are always passed; -t follows only when checkabsence is set.
		argsVector.addElement( "-s" );
        argsVector.addElement( "-n" );
        if( checkabsence )
            argsVector.addElement( "-t" );
        
	
		for (int index = 0; index < files.length; index++) 
		{
			// For example, basepath "\src" and file "a\B.java" give "\src\a\B.java".
			argsVector.addElement( basepath + File.separator + files[ index ] );
		}
		
		String[] args = new String[argsVector.size()];
		argsVector.copyInto( args );
		return args;
	}
		
	public void setBasedir( File basedir ) 
	{
		this.basedir = basedir;
		// A second character of ':' drops the first two characters, so "C:\work" becomes "\work".
		basepath = basedir.getAbsolutePath();
		if( basepath.length() > 1 && basepath.charAt(1) == ':' )
			basepath = basepath.substring(2);
	}
	
	public void setCheckabsence( boolean value) 
	{
        checkabsence = value;
	}

    public void setChecktagabsence( boolean value) 
    {
        checktagabsence = value;
    }

	/**
	 * This is an inner class so it can read the task's basepath and checktagabsence and log
	 * through the task.
	 */
	public class FilterStream extends OutputStream
	{
		//	buffer output until it is logged
		public ByteArrayOutputStream os = new ByteArrayOutputStream();

		@Override
		public void write(
			byte[] b,
			int off,
			int len )
		{
			os.write( b, off, len );
		}

		@Override
		public void write( int b ) 
		{
			os.write( b );
		}

		public void logData()
		{
			BufferedReader rd = new BufferedReader( new InputStreamReader( new ByteArrayInputStream( os.toByteArray() )));
			try
			{
				for( String line = rd.readLine(); line != null; line = rd.readLine() )
				{
                    // A line is kept only if it lacks "throws" and "deprecated" and is not a lone
                    // "]". It must also contain no "missing", contain "comment title missing", or
                    // checktagabsence must be set.
                    if( line.indexOf( "throws" ) == -1 &&
                        line.indexOf( "deprecated" ) == -1 &&
                        ( checktagabsence ||
	                      line.indexOf( "missing" ) == -1 ||
                          line.indexOf( "comment title missing" ) != -1 ) &&
                        ! line.trim().equals( "]" ))
						formatLog( line );
				}
			}
			catch( IOException except )
			{
				log( "IOException in Filter Thread" );
			}
		}

		protected void formatLog( String line )
		{
			int fileNameEnd = line.indexOf( ": " );
			int commentStart = line.indexOf( "iDoc." );
			if( commentStart != -1 )
				commentStart += 5;
			// Skips basepath and the separator after it. With basepath "\src", the line
			// "\src\a\B.java: x iDoc.Missing" logs as "a\B.java Missing".
			int basepathStart = basepath.length() + 1;
			if( basepathStart > line.length() ||
				fileNameEnd == -1 || 
				commentStart == -1 || 
				commentStart > line.length() ||
				basepathStart > fileNameEnd )
			{
				// If any marker is absent or the positions overlap, the line is logged unchanged.
				log( line );
			}
			else
			{
				log( line.substring( basepathStart , fileNameEnd ) + " " + line.substring( commentStart ));
			}
		}
	}

	private class NoExitSecurityManager extends SecurityManager 
	{
        @Override
        public void checkPermission( Permission perm )
        {
	        // Only names starting with "exitVM" are refused; every other permission check returns
	        // normally.
	        if( perm.getName().startsWith( "exitVM" ))
            	throw new SecurityException( "System.exit() not allowed" );
		}
	}
}
