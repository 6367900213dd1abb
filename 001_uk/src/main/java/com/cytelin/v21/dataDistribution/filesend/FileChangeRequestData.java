/*
 * Holds one file's bytes with its name, target directory and directory parameter. It writes them
 * as an XML element with the bytes Base64-encoded, reads them back from a table of element values,
 * and can write the bytes to disk below the target directory. The element names written by toXmlEx
 * match the keys fromXmlEx reads back. It reports action NONE, always counts as changed, and names
 * FileChangeRequest as its server class.
 */
package com.cytelin.v21.dataDistribution.filesend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.VersionManagerFactory;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.IXmlWriterEx;
import uk.co.calvanex.system.iface2.IVersionManager;
import uk.co.calvanex.system.util.Base64Factory;

public class FileChangeRequestData implements IFlattened, IXmlWriterEx {
	protected static final IVersionManager versionManager = VersionManagerFactory.findVersionManager(InstanceThread.currentInstance());
	
	protected byte[] data;
	protected String filename;
	protected String targetdir;
	protected String targetdirparam;
	
	public void setData(byte[] bytes) {
		data = bytes;
	}
	
	public byte[] getData() {
		return data;	
	}
	
	public void setFileName(String filename) {
		this.filename = filename;
	}
	
	public String getFileName() {
		return filename;
	}
	
	public void setTargetDir(String targetdir) {
		this.targetdir = targetdir;
	}
	
	public String getTargetDir() {
		return targetdir;
	}
	
	public void setTargetDirParam(String targetdirparam) {
		this.targetdirparam = targetdirparam;
	}
	
	public String getTargetDirParam() {
		return targetdirparam;
	}
	
	 public int action() {
		return IPostable.NONE;
	}
	
	 public void updateAction(int action) {
		//Do nothing
	}
	 
	 public String serverClass() {
		 return "com.cytelin.v21.dataDistribution.filesend.FileChangeRequest";
	 }
	 
	 public boolean isChanged(Vector names) {
		return true;
	}

	 public boolean isChanged(String name) {
		 return true;
	 }
	 
	 public void toXmlEx (PrintWriter writer) {
		 toXmlEx(writer,false);
	 }
	 
	 /**
	  * The old flag does not change the output, so toXmlOld and toXmlEx write the same XML.
	  */
	 public void toXmlEx (PrintWriter writer,boolean old) {
		 	StringBuffer buffer = new StringBuffer();
		 	buffer.append("<FileChangeRequestData class=\"com.cytelin.v21.dataDistribution.filesend.FileChangeRequestData\""+" action=\""+action()+"\">\n");
	
		 	//OPAQUE
		 	buffer.append("  <opaque lcount=\"null\">\n");
		 	buffer.append("  </opaque>\n");
		 	
		 	//FILENAME
		 	buffer.append("  <filename>").append(escapeXml(filename)).append("</filename>\n");


		 	// Null optional fields are left out, so fromXmlEx later finds no key and sets them
		 	// back to null; a null filename is appended as the text "null".
		 	if ( targetdirparam != null ) {	 	
		 		buffer.append("  <targetdirparam>").append(escapeXml(targetdirparam)).append("</targetdirparam>\n");
		 	}
		 	
		 	if ( targetdir != null ) {
		 		buffer.append("  <targetdir>").append(escapeXml(targetdir)).append("</targetdir>\n");
		 	}

		 	// Bytes are Base64-encoded so binary content fits inside the XML text; fromXmlEx
		 	// decodes the same value.
		 	buffer.append("  <data>").append(Base64Factory.getBase64().encode(data)).append("</data>\n");

		 	buffer.append("</FileChangeRequestData>");
		 
		 	writer.println(buffer.toString());
		 
		 	
	 }
	 
	 /**
	  * Ampersands are replaced first, so the entities added after it are not escaped a second
	  * time; "a<b&c" becomes "a&lt;b&amp;c", and null is returned unchanged.
	  */
	 private static String escapeXml(String s) {
		 if ( s == null )
			 return s;
		 return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				 .replace("\"", "&quot;").replace("'", "&apos;");
	 }
	 
	 public void toXml3 (PrintWriter cout, boolean copy) {
			//Do nothing
		}
	 
	 public void fromXmlEx(Hashtable values,int action) {
		 this.filename = (String)values.get("filename");
		 this.targetdir = (String)values.get("targetdir");
		 this.targetdirparam = (String)values.get("targetdirparam");
		 this.data = Base64Factory.getBase64().decode((String)values.get("data"));
	 }
	 
	 public void writeFile() throws IOException {
		 File file = null;
		 String targetdirparamvalue = null;
		 
		 // A target directory is required; the file name is resolved against it.
		 if ( targetdir == null )
			 throw new IOException("No target directory given");
		 
		 //Build the target file from targetdir
		 file = new File(targetdir,filename);
		 
		 file = new File(targetdir,filename);
			 
		 if ( file == null ) 
			 throw new IOException("No target directory given");

		 //The file name must keep the file below targetdir
		 Path dir = new File(targetdir).getCanonicalFile().toPath();
		 // Canonical paths resolve ".." and links, and Path.startsWith compares whole name
		 // elements. With targetdir /data, "../etc/x" resolves to /etc/x and is rejected,
		 // "/data2/x" is not under /data, and a name that resolves to /data itself is rejected
		 // too.
		 Path path = file.getCanonicalFile().toPath();
		 if ( path.equals(dir) || !path.startsWith(dir) )
			 throw new IOException("File is outside the target directory: " + filename);
		 
		 //Write the data to the target file
		 FileOutputStream fos = new FileOutputStream(file);
		 // FileOutputStream creates or truncates the file; the finally closes it even when the
		 // write fails.
		 try {
			 fos.write(data);
			 fos.flush();
		 } finally {
			 fos.close();
		 }

	 }
	 
	 public void toXmlOld(PrintWriter cout) {
		 toXmlEx(cout,true);
		}

	@Override
	public void toCSVHeader(PrintWriter out) {
		
	}
	@Override
	public void toCSV(PrintWriter out) {
		
	}
 
	 
}
