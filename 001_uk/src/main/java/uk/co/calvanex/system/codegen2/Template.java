package uk.co.calvanex.system.codegen2;

import java.beans.IntrospectionException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.JavaCompiler;
import uk.co.calvanex.util.SpawnProcess;
import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class Template {

    private static final String compiler =
	System.getProperty("javac","javac");

    static {
	System.getProperties().put("env.class.path",
				   System.getProperty("java.class.path"));
    }

    private String prefix;
    private Class templateClass;
    private String templateName;
    private TemplateBean root;

    private File realFile,tempFile;
    private Vector template;
    private String packageName;
    private PrintWriter nullFile=new PrintWriter(new NullStream());
    private PrintWriter out=nullFile;

    private int fileCount;
    private String suffix;

    private Vector tempFiles=new Vector();

    private Vector compilationList=new Vector();
    private Vector compilationCommands=new Vector();
    private Vector possibleExecutionCommands=new Vector();
    private Vector alternativeExecutionCommands=new Vector();
    private Vector executionCommands=new Vector();

    private int recursionStart;
    private String recursionName;

    private String loopSeparator;
    private boolean loopStarted;
    private boolean loopSeparatorPrinted;
    private Vector counterStack=new Vector();
    private int depth;
    private TemplateStack stack=new TemplateStack();

    private Properties serialVersions=new Properties();

    private boolean printed=false;

    public Template(String prefix,Class templateClass,
		    String templateName,TemplateBean root) {
	this.prefix=prefix;
	this.templateClass=templateClass;
	this.templateName=templateName;
	this.root=root;
    }

    /**
     * Reads the whole template into a list first, so include can splice items in and loop, if and
     * recurse can reprocess the same offsets. Commands run only after all files are generated, in
     * the order they were queued, and the first failing one exits the JVM with a nonzero status.
     */
    public void fillIn() throws ParseHTMLException,IOException {
	Enumeration enumeration;
	try {
	    enumeration=XMLParser.parseAndClose
		(new BufferedReader(new InputStreamReader
		    (templateClass.getResourceAsStream(templateName))),
		 true,true,templateName);
	    template=new Vector();
	    while(enumeration.hasMoreElements())
		template.addElement(enumeration.nextElement());
	    process(0,0,null);
	    closeOutputFile();
	    System.out.println("Created "+fileCount+" files");
	    flushCompilationList();
	    // Execution commands queued by the last files follow the final javac batch, so they run
	    // after it has compiled.
	    enumeration=executionCommands.elements();
	    while(enumeration.hasMoreElements())
		compilationCommands.addElement(enumeration.nextElement());
	    executionCommands.removeAllElements();
	    enumeration=compilationCommands.elements();
	    while(enumeration.hasMoreElements()) {
		String command=(String)enumeration.nextElement();
		boolean ok=false;
		// StringTokenizer skips repeated spaces, so the double space that flushCompilationList
		// puts after the compiler name yields no empty argument.
		StringTokenizer tok=new StringTokenizer(command," ");
		String progname=tok.nextToken();
		// A java command runs the class's main in this JVM. If loading or invoking it throws, it
		// falls through to running the whole command line as an external process.
		if(progname.equals("java")) {
		    String classname=tok.nextToken();
		    if(!classname.startsWith("-")) {
			String[] args=new String[tok.countTokens()];
			for(int i=0;i<args.length;i++)
			    args[i]=tok.nextToken();
			try {
			    Class.forName(classname).getMethod
				("main",args.getClass())
				.invoke(null,new Object[]{args});
			    ok=true;
			}
			catch(Exception ex) {
			    // something went wrong, so run the java class
			    // externally
			}
		    }
		} else if(progname.equals("javac")) {
		    String[] args=new String[tok.countTokens()];
		    for(int i=0;i<args.length;i++)
			args[i]=tok.nextToken().replace
			    ('/',File.separatorChar);
		    System.out.println("Running javac on "+args.length+" files");
		    if(!JavaCompiler.javac(args,System.out))
			System.exit(1);
		    ok=true;
		} else if(progname.equals("rmic")) {
		    String[] args=new String[tok.countTokens()];
		    for(int i=0;i<args.length;i++)
			args[i]=tok.nextToken();
		    System.out.println("Running rmic");
		    if(!JavaCompiler.rmic(args,System.out))
			System.exit(1);
		    ok=true;
		} else if(progname.equals("touch")) {
		    while(tok.hasMoreTokens())
			touch(new File(tok.nextToken()
				       .replace('/',File.separatorChar)));
		    ok=true;
		} else if(progname.equals("skip"))
		    ok=true;
		if(!ok) {
		    System.out.println(command);
		    Process process=SpawnProcess.exec(command);
		    try {process.waitFor();} catch(InterruptedException ex) {}
		    int exitValue=process.exitValue();
		    if(exitValue!=0) System.exit(exitValue);
		}
	    }
	}
	finally {
	    // Temp files still listed here never reached the byte compare in closeOutputFile, for
	    // example after an exception.
	    template=null;
	    if(out!=nullFile) {
		out.close();
		out=nullFile;
	    }
	    enumeration=tempFiles.elements();
	    while(enumeration.hasMoreElements())
		new File((String)enumeration.nextElement()).delete();
	}
    }

    private void process(int offset,int count,String delimiter)
	throws ParseHTMLException,IOException {
	process(offset,count,delimiter,null);
    }

    /**
     * Consumes items until delimiter1 or delimiter2 and returns just past it. count is the current
     * loop index, printed by the count tag and tested by if count.
     */
    private void process(int offset,int count,String delimiter1,String delimiter2)
	throws ParseHTMLException,IOException {
	while(offset<template.size()) {
	    ParseHTMLItem item=(ParseHTMLItem)template.elementAt(offset++);
	    String name=item.name();
	    if(!item.isTag()) {
		emitLoopSeparator();
		out.print(name);
		printed=true;
	    }
	    else if(name.equals(delimiter1) || name.equals(delimiter2))
		return; // finished processing the tag introducing us
	    else if(name.equals("p"))
		out.println();
	    else if(name.equals("/p")) {
	    } else if(name.equals("filename")) {
		// the filename tag defines the output file which
		// subsequent text will be placed in.
		// Any tag content must be the name of the output file,
		// and any further nested tags are ignored
		//
		// close the output file if it's open
		closeOutputFile();
		// If keep is set then don't overwrite a file that already
		// exists
		boolean keep=Boolean.valueOf(item.attrib("keep")).booleanValue();
		// set up a temporary output destination so the contents of
		// the filename tag can be extracted
		CharArrayWriter chars=new CharArrayWriter();
		// Output is captured into a buffer so the tag's content becomes the file name; the real
		// output stream is opened afterwards.
		out=new PrintWriter(chars);
		process(offset,count,"/filename");
		String s=chars.toString(); // this is the filename
		// Split the filename into a directory tree and a suffix
		// Everything after the last '.' is the filesuffix
		int i=s.lastIndexOf('.');
		// Without a dot, the whole text is the name and the suffix is empty. With prefix "a.b",
		// "foo/Bar.java" gives file a/b/foo/Bar.java, package a.b.foo and temp file
		// a/b/foo/Bar.temp.
		if(i<0) i=s.length();
		String fileName=s.substring(0,i);
		// If a prefix is being used (ie, to place generated code
		// into a particular package) then join this to the front
		// of the filename
		if(prefix!=null)
		    fileName=prefix.replace('.','/')+"/"+fileName;
		suffix=s.substring(i);
		// Replace the slashes in the directory tree with whatever
		// the OS wants and construct the filename
		String OSFileName=fileName.replace('/',File.separatorChar);
		realFile=new File(OSFileName+suffix);
		if(realFile.exists() && keep)
		    out=nullFile; // send anything to the bitbucket
		else {
		    // If the file exists, update it to a *.temp file
		    if(realFile.exists()) {
			tempFile=new File(OSFileName+".temp");
			// Recorded so the temp file is deleted if generation stops before closeOutputFile
			// compares it.
			tempFiles.addElement(tempFile.getPath());
		    } else // otherwise output directly to the real file
			tempFile=realFile;
		    fileCount++;
		    // package name is the directory tree converted to
		    // period separators
		    int j=fileName.lastIndexOf('/');
		    packageName=(j<0)?null:
			fileName.substring(0,j).replace('/','.');
		    // create directories to hold class files if required
		    if(packageName!=null) {
			String directory=packageName.replace
			    ('.',File.separatorChar);
			new File(directory).mkdirs();
			if(suffix.equals(".java")) {
			    String classes=JavaCompiler.getTargetDirectory();
			    if(classes!=null)
				new File(classes+File.separator+directory)
				    .mkdirs();
			}
		    }
		    out=new PrintWriter
			(new BufferedOutputStream
			 (new FileOutputStream(tempFile)));
		}
		// process stopped at the first /filename. Skipping from the tag's content start lands past
		// that same closing tag.
		offset=skip(offset,"/filename"); // skip past the end of
						 // the filename tag
	    } else if(name.equals("depends")) {
		// get the filename from the contents of the tag in the
		// same way as for the <filename> tag
		// then generate a command to touch that file
		// this is used to update the latest version of a file
		// which would be generated otherwise
		PrintWriter save=out;
		CharArrayWriter chars=new CharArrayWriter();
		out=new PrintWriter(chars);
		process(offset,count,"/depends"); // get filename into chars
		String s=chars.toString();
		int i=s.lastIndexOf('.');
		if(i<0) i=s.length();
		String fileName=s.substring(0,i);
		if(prefix!=null)
		    fileName=prefix.replace('.','/')+"/"+fileName;
		fileName=fileName+s.substring(i);
		// Queued only until this output file is closed, and kept there only if the file turns out
		// unchanged.
		alternativeExecutionCommands.addElement("touch "+fileName);
		out=save;
		offset=skip(offset,"/depends");
	    } else if(name.equals("execute")) {
		// store this command, use/ discard it when the current file has been generated: if the file has been changed and rewritten then run the command, otherwise use the touch command generated by the <depends> tag.
		PrintWriter save=out;
		CharArrayWriter chars=new CharArrayWriter();
		out=new PrintWriter(chars);
		process(offset,count,"/execute");
		// Kept only if the current output file turns out to be new or changed.
		possibleExecutionCommands.addElement(chars.toString());
		offset=skip(offset,"/execute");
		out=save;
	    } else if(name.equals("include")) {
		// This tag includes the content of another file into the
		// template at the point where the include tag is encountered.
		// The name of the file is given by the attribute called name
		ParseHTML parse=new ParseHTML
		    (new BufferedReader(new InputStreamReader
			(templateClass.getResourceAsStream(item.attrib("name")))),
		     true,true);
		parse.close();
		int i=0;
		Enumeration enumeration=parse.elements();
		while(enumeration.hasMoreElements()) {
		    template.insertElementAt(enumeration.nextElement(),
					    offset+i++);
		}
		// don't bother processing this little tag
		template.removeElementAt(--offset);
	    } else if(name.equals("loop")) {
		// the loop tag is used to loop over a collection of objects
		// The contained content (up to a </loop> tag) is repeated
		// for each object in the collection
		String sep=item.attrib("sep");
		String cond=item.attrib("cond");
		boolean reverse=false;
		if(cond!=null && cond.startsWith("!")) {
		    cond=cond.substring(1);
		    reverse=true;
		}
		String s=item.attrib("count");
		// A missing or zero count means no limit on iterations.
		int max=s==null?0:Integer.parseInt(s);
		Object loopvar=getProperty(item.attrib("index"));
		int loopCount=0;
		if((loopvar instanceof Vector) 
		   || (loopvar instanceof Enumeration)) {
		    Enumeration enumeration=(loopvar instanceof Vector)?
			((Vector)loopvar).elements():(Enumeration)loopvar;
		    printed=false;
		    loopSeparatorPrinted=false;
		    // loopCount counts only iterations whose cond held, so count inside the body runs
		    // 0,1,2... over the printed items, not over all elements.
		    for(int i=0;enumeration.hasMoreElements()
			    && (max==0 || loopCount<max);) {
			Object obj=enumeration.nextElement();
			// Pushed under the singular of the index's last segment, for example "root.tables" as
			// "table", so the body and cond can refer to the element.
			stack.push(item.attrib("index"),obj);
			boolean condition=true;
			if(cond!=null) {
			    Object obj1=getProperty(cond);
			    condition=(obj1 instanceof Boolean)?
				((Boolean)obj1).booleanValue():obj1!=null;
			    if(reverse) condition=!condition;
			}
			if(condition) {
			    // sep goes between iterations only when the previous iteration actually printed
			    // something.
			    if(printed && sep!=null)
				out.print(sep);
			    printed=false;
			    loopSeparatorPrinted=false;
			    process(offset,loopCount++,"/loop");
			} else
			    skip(offset,"/loop");
			stack.pop();
			i++;
		    }
		} else if(loopvar instanceof Number) {
		    Number number=(Number)loopvar;
		    // A Number loops from 0 to n-1; any other value, including null, produces no output.
		    for(int i=0;i<number.intValue()
			    && (max==0 || i<max);i++) {
			if(printed && sep!=null)
			    out.print(sep);
			printed=false;
			loopSeparatorPrinted=false;
			process(offset,i,"/loop");
		    }
		}
		offset=skip(offset,"/loop");
	    } else if(name.equals("sep")) {
		// The sep tag sets a separator to print between repeated
		// items collected by a loop, such that the separator is
		// not printed before the first or after the last hit
		loopSeparator=item.attrib("value");
		loopStarted=false;
		loopSeparatorPrinted=false;
	    } else if(name.equals("/sep"))
		loopSeparator=null;
	    else if(name.equals("recurse")) {
		// again later reprocesses from this offset with a new value under the same name, giving
		// recursion over a tree.
		recursionStart=offset;
		recursionName=item.attrib("on");
		stack.push(recursionName,getProperty(recursionName));
		process(offset,count+1,"/recurse");
		stack.pop();
		offset=skip(offset,"/recurse");
	    } else if(name.equals("again")) {
		stack.push(recursionName,getProperty(item.attrib("using")));
		depth++;
		// Makes sure counterStack has a slot for the new depth before counter or increment read
		// it.
		if(depth>=counterStack.size())
		    counterStack.addElement(new Integer(0));
		process(recursionStart,count+1,"/recurse");
		depth--;
		stack.pop();
	    } else if(name.equals("if")) {
		// the if tag is used to select which of nested tags are to
		// be processed.  The condition can be based on a number of
		// conditions, usually the count variable in a loop
		boolean condition=false;
		// the cond attribute enables a general condition to be
		// processed.  If the attribute starts with '!' then the
		// result of the condition is inverted
		// It can either be a single boolean property, or an
		// expression of the form prop1==prop2, where each property
		// can point to a variable or to a 'quoted' literal.  The
		// condition is true if both properties evaluate to null.
		// A numeric property binds to true if it is non-zero
		String s=item.attrib("cond");
		if(s==null) {
		    // compare the current loop count to an explicit number
		    // specified (<if count="5">...</if>)
		    s=item.attrib("count");
		    // If both count and depth are given, depth decides.
		    if(s!=null)
			condition=s.equals(Integer.toString(count));
		    // compare the current recursion depth to an explicit
		    // number specified (<if depth="2">...</if>)
		    s=item.attrib("depth");
		    if(s!=null)
			condition=s.equals(Integer.toString(depth));
		}
		else {
		    boolean reverse=s.startsWith("!");
		    if(reverse) s=s.substring(1);
		    int index=s.indexOf("==");
		    if(index==-1) {
			Object obj=getProperty(s);
			if(obj instanceof Boolean)
			    condition=((Boolean)obj).booleanValue();
			else if(obj instanceof Number)
			    condition=((Number)obj).intValue()!=0;
			else
			    condition=obj!=null;
		    }
		    else {
			String s1=s.substring(0,index);
			Object obj1=null;
			// A side containing a quote is a literal: its first and last characters are stripped,
			// so 'abc' compares as abc.
			if(s1.indexOf("'")==-1)
			    obj1=getProperty(s1);
			else
			    obj1=s1.substring(1,s1.length()-1);
			String s2=s.substring(index+2,s.length());
			Object obj2=null;
			if(s2.indexOf("'")==-1)
			    obj2=getProperty(s2);
			else
			    obj2=s2.substring(1,s2.length()-1);
			if((obj1==null && obj2==null) ||
			   (obj1!=null && obj2!=null && obj1.equals(obj2)))
			    condition=true;
		    }
		    if(reverse) condition=!condition;
		}
		if(condition) {
		    process(offset,count,"/if","else");
		    offset=skip(offset,"/if");
		} else {
		    // A negative result means an else was reached; its magnitude is the offset just past
		    // it.
		    offset=skip(offset,"/if","else");
		    if(offset<0) {
			offset= -offset;
			process(offset,count,"/if");
			offset=skip(offset,"/if");
		    }
		}
	    } else if(name.equals("switch")) {
		// Every case whose value matches runs, not just the first. Text between cases, including
		// whitespace, is rejected.
		String s=getProperty(item.attrib("on")).toString();
		boolean processed=false;
		while(offset<template.size()) {
		    // a switch must have a number of <case> tags, each of which
		    // must have a value attribute, or a <default> tag
		    // The system executes the tags contained within every case
		    // whose value equals the property specified in the switch
		    // tag.  The default tag is ignored once a case has matched
		    item=(ParseHTMLItem)template.elementAt(offset++);
		    if(!item.isTag())
			throw new ParseHTMLException
			    ("Expected <case> tag at line "+item.linenr+" in template");
		    if(item.name().equals("case")) {
			if(item.attrib("value").equals(s)) {
			    process(offset,count,"/case");
			    processed=true;
			}
			offset=skip(offset,"/case");
		    } else if(item.name().equals("default")) {
			if(!processed)
			    process(offset,count,"/default");
			offset=skip(offset,"/default");
		    } else if(item.name().equals("/switch"))
			break;
		    else
			throw new ParseHTMLException
			    ("Expected <case> tag at line "+item.linenr+" in template");
		}
	    } else if(name.equals("count")) {
		String s=item.attrib("off");
		int off=s==null?0:Integer.parseInt(s);
		emitLoopSeparator();
		out.print(count+off);
		printed=true;
	    } else if(name.equals("depth")) {
		String s=item.attrib("off");
		int off=s==null?0:Integer.parseInt(s);
		emitLoopSeparator();
		out.print(depth+off);
		printed=true;
	    } else if(name.equals("counter")) {
		String s=item.attrib("off");
		int off=s==null?0:Integer.parseInt(s);
		emitLoopSeparator();
		// Needs an entry at the current depth, which reset or again provides.
		out.print(((Integer)counterStack.elementAt(depth)).intValue()
			  +off);
		printed=true;
	    } else if(name.equals("previous")) {
		emitLoopSeparator();
		out.print(counterStack.elementAt(depth-1));
		printed=true;
	    } else if(name.equals("increment"))
		counterStack.setElementAt
		    (new Integer(((Integer)counterStack.elementAt(depth)).intValue()
				 +1),depth);
	    else if(name.equals("reset")) {
		counterStack.removeAllElements();
		counterStack.addElement(new Integer(0));
	    } else if(name.equals("package")) {
		emitLoopSeparator();
		out.print(packageName);
		printed=true;
	    } else if(name.equals("prefix")) {
		emitLoopSeparator();
		out.print(new Boolean(item.attrib("file")).booleanValue()?
			  prefix.replace('.','/'):prefix);
		printed=true;
	    } else if(name.indexOf('.')>=0) {
		Object property=getProperty(name);
		String data=(property==null)?"":property.toString();
		if(Boolean.valueOf(item.attrib("cap")).booleanValue()
		   && data.length()>0)
		    data=capitalize(data);
		if(Boolean.valueOf(item.attrib("file")).booleanValue())
		    data=data.replace('.','/');
		// Inside non-Java output, an escaped quote from a property becomes a plain quote, or
		// &quot; for .xml. For .xml, a\"b becomes a&quot;b. The scan runs right to left so earlier
		// positions stay valid after each replacement.
		if(suffix!=null && !suffix.equals(".java")) {
		    String javaQuote="\\\"";
		    String xmlQuote=suffix.equals(".xml")?"&quot;":"\"";
		    int posn=data.lastIndexOf(javaQuote);
		    int length=javaQuote.length();
		    while(posn>=0) {
			if(posn==0)
			    data=xmlQuote+data.substring(length);
			else if(posn==data.length()-length)
			    data=data.substring(0,posn)+xmlQuote;
			else
			    data=data.substring(0,posn)+xmlQuote+
				data.substring(posn+length);
			posn=data.lastIndexOf(javaQuote,posn);
		    }
		}
		emitLoopSeparator();
		out.print(data);
		printed=true;
	    } else if(name.equals("serialVersionUID")) {
		// Stays 0 unless default names a Number property. Unlike other output tags it neither
		// emits the loop separator nor sets printed.
		long svid=0;
		String def=item.attrib("default");
		if(def!=null) {
		    Object obj=getProperty(def);
		    if(obj instanceof Number)
			svid=((Number)obj).longValue();
		}
		out.print(svid);
	    } else
		throw new ParseHTMLException
		    ("Unknown tag <"+name+"> at line "+item.linenr+" in template");
	}
    }

    /**
     * Emit a separator if one has been defined and not printed already
     */
    private void emitLoopSeparator() {
	// Prints the separator before every output after the first, at most once between resets by
	// loop and sep.
	if(loopSeparator!=null && !loopSeparatorPrinted) {
	    if(loopStarted)
		out.print(loopSeparator);
	    else
		loopStarted=true;
	    loopSeparatorPrinted=true;
	}
    }

    private int skip(int offset,String delimiter) {
	return skip(offset,delimiter,null);
    }

    /**
     * Returns the offset just past delimiter1, or its negative when delimiter2 comes first. Nested
     * loop and if blocks are stepped over so their closing tags don't end the scan. If neither is
     * found, template.size() is returned.
     */
    private int skip(int offset,String delimiter1,String delimiter2) {
	while(offset<template.size()) {
	    ParseHTMLItem item=(ParseHTMLItem)template.elementAt(offset++);
	    String name=item.name();
	    if(item.isTag()) {
		if(name.equals(delimiter1))
		    return offset;
		else if(name.equals(delimiter2))
		    return -offset;
		else if(name.equals("loop"))
		    offset=skip(offset,"/loop");
		else if(name.equals("if")) {
		    offset=skip(offset,"/if","else");
		    if(offset<0) {
			offset= -offset;
			offset=skip(offset,"/if");
		    }
		}
	    }
	}
	return offset;
    }

    // name is a dotted path: a stack variable or root property,
    // followed by nested bean properties
    private Object getProperty(String name) throws ParseHTMLException {
	// The first segment is resolved through the stack: pushed variables, then root. Each later
	// segment is read from the previous value, which must be a TemplateBean.
	StringTokenizer tok=new StringTokenizer(name,".");
	String sourceName=tok.nextToken();
	Object property=null;
	try {
	    property=stack.getProperty(sourceName);
	}
	catch(IntrospectionException ex) {
	    throw new ParseHTMLException("Unknown property <"+name+">");
	}
	while(tok.hasMoreTokens()) {
	    try {
		property=((TemplateBean)property).getProperty(tok.nextToken());
	    }
	    catch(IntrospectionException ex) {
		throw new ParseHTMLException("Invalid property <"+name+">");
	    }
	}
	return property;
    }

    private void closeOutputFile() throws IOException {
	boolean doOtherCommands=false;
	try {
	    if(out==nullFile) return;
	    out.close();
	    out=nullFile;
	    String fileName=realFile.getPath();
	    boolean javaFile=fileName.endsWith(".java");
	    // A file that did not exist before is always new: it is compiled and its execute commands
	    // kept.
	    if(tempFile==realFile) {
		if(javaFile) addToCompilationList(fileName);
		doOtherCommands=true;
		return;
	    }
	    
	    // Perform a byte by byte compare between the temporary file and
	    // the existing file.  If there is a difference then rename the
	    // temporary file, otherwise leave the existing file in place.

	    InputStream file1=
		new BufferedInputStream(new FileInputStream(realFile.getPath()));
	    InputStream file2=
		new BufferedInputStream(new FileInputStream(tempFile.getPath()));
	    boolean same=false;
	    // read() returns -1 at end of file, so a length difference also ends the loop with same
	    // false.
	    while(true) {
		int i=file1.read(),j=file2.read();
		if(i!=j) break;
		if(i==-1 && j==-1) {
		    same=true;
		    break;
		}
	    }
	    file1.close();
	    file2.close();
	    tempFiles.removeElement(tempFile.getPath());
	    if(same) {
		// If the two files are identical then discard the new file.
		// This won't affect the timestamp of the file
		tempFile.delete();

		// If we were compiling a java file then check if its class
		// file is up to date.  If it is, then update its timestamp,
		// otherwise add the file to the compilation list
		if(javaFile) {
		    // Drops ".java" (5 characters): X.java gives X.class in the same directory, or under the
		    // compiler's target directory when one is set.
		    String classes=JavaCompiler.getTargetDirectory();
		    File classFile=new File
			((classes==null?"":classes+File.separator)
			 +fileName.substring(0,fileName.length()-5)+".class");
		    if(classFile.exists()
		       && classFile.lastModified()>realFile.lastModified())
			touch(classFile);
		    else {
			addToCompilationList(fileName);
			doOtherCommands=true;
		    }
		}
	    } else {
		realFile.delete();
		if(!tempFile.renameTo(realFile))
		    throw new IOException("Unable to rename temporary file");
		if(javaFile) {
		    // remove the old class file
		    new File(fileName.substring(0,fileName.length()-5)
			     +".class").delete();
		    addToCompilationList(fileName);
		}
		doOtherCommands=true;
	    }
	}
	finally {
	    // A regenerated file keeps its execute commands; an unchanged or kept file keeps its
	    // depends touches. Both pending lists are emptied for the next file either way.
	    if(doOtherCommands) {
		// add any complex execution commands to the execution list
		for(int i=0;i<possibleExecutionCommands.size();i++)
		    executionCommands
			.addElement(possibleExecutionCommands.elementAt(i));
	    } else {
		// add any simple touch commands to the execution list
		for(int i=0;i<alternativeExecutionCommands.size();i++)
		    executionCommands
			.addElement(alternativeExecutionCommands.elementAt(i));
	    }
	    possibleExecutionCommands.removeAllElements();
	    alternativeExecutionCommands.removeAllElements();
	}
    }

    /**
     * Rewrites the first byte with its own value so the modification time changes. An empty file,
     * or one starting with a zero byte, is left untouched.
     */
    private void touch(File file) throws IOException {
	RandomAccessFile f=new RandomAccessFile(file,"rw");
	try {
	    f.seek(0);
	    int i=f.read();
	    if(i>0) {
		f.seek(0);
		f.write(i); // touch the file
	    }
	}
	finally {
	    f.close();
	}
    }

    // buffer java files until we reach a batch of them
    private void addToCompilationList(String fileName) {
	// The file goes into the current batch before any flush, so commands already queued run after
	// a batch that includes it.
	compilationList.addElement(fileName);
	// We must compile any pending javac batches before adding any
	// new execution commands.  So: flush the current batch,
	// then add any new commands to the batch
	Enumeration enumeration=executionCommands.elements();
	// Flushes only when execution commands are pending, keeping consecutive Java files in one
	// javac call.
	if(enumeration.hasMoreElements()) flushCompilationList();
	while(enumeration.hasMoreElements())
	    compilationCommands.addElement(enumeration.nextElement());
	// ..and clear the execution list
	executionCommands.removeAllElements();
    }

    private void flushCompilationList() {
	if(compilationList.size()>0) {
	    StringBuffer buffer=new StringBuffer(compiler);
	    buffer.append(" ");
	    for(int i=0;i<compilationList.size();i++)
		buffer.append(" ").append(compilationList.elementAt(i));
	    // The compiler name is followed by two spaces, for example "javac  A.java B.java".
	    compilationCommands.addElement(buffer.toString());
	    compilationList.removeAllElements();
	}
    }

    public static String capitalize(String name) {
	// name must be non-empty, since substring(0,1) throws on "".
	return name.substring(0,1).toUpperCase()+name.substring(1);
    }

    public class TemplateStack extends TemplateBean {
	private Stack nameStack=new Stack();
	private Stack propertyStack=new Stack();
	
	public Object getProperty(String name) throws IntrospectionException {
	    // "root" always means the root bean, even if a variable of that name was pushed.
	    if(name.equals("root"))
		return root;
	    else {
		// Searched from the top, so an inner loop or recursion variable hides an outer one of the
		// same name. Anything not pushed is read from root.
		for(int i=nameStack.size()-1;i>=0;i--) {
		    if(nameStack.elementAt(i).equals(name))
			return propertyStack.elementAt(i);
		}
		return root.getProperty(name);
	    }
	}
	
	void push(String name,Object property) {
	    // Keeps the last dotted segment and makes it singular: entries gives entry, children gives
	    // child, boxes gives box, items gives item.
	    name=name.substring(name.lastIndexOf('.')+1);
	    if(name.endsWith("ies"))
		name=name.substring(0,name.length()-3)+"y";
	    else if(name.endsWith("ren"))
		name=name.substring(0,name.length()-3);
	    else if(name.endsWith("xes"))
		name=name.substring(0,name.length()-2);
	    else if(name.endsWith("s"))
		name=name.substring(0,name.length()-1);
	    nameStack.push(name);
	    propertyStack.push(property);
	}
	
	void pop() {
	    nameStack.pop();
	    propertyStack.pop();
	}
    }
    
    public static class NullStream extends OutputStream {
	public void write(int b) {
	}
    }

}
