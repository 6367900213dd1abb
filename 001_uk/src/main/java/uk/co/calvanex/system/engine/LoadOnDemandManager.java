/*
 * Reads an XML-style configuration of applet entries and keeps one Info per entry name, creating
 * an applet only when it is first asked for. Callers use load(name, type): interaction, state data
 * computation and permission types get a proxy that defers creation until its first method call,
 * while support types are created at once through loadObject. Info is the applet's stub, supplying
 * parameters from the param tags and the manager's context and URLs. Created applets are cached by
 * name, so callers and proxies sharing a name share one instance. setFilename, setDebugMode and
 * initialize must come before init, which parses and reads them.
 */
package uk.co.calvanex.system.engine;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IModifier;
import uk.co.calvanex.system.iface.IPermission;
import uk.co.calvanex.system.iface.IPlugAndPlayInteraction;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IStateDataComputation;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * A manager for load on demand services. It reads an XML-style configuration
 * file listing applet components and creates, initialises and hands out
 * those components (or proxies for them) only when they are first needed.
 * 
 * Configuration files may include further files using an include tag.
 *
 */
public class LoadOnDemandManager extends BasicSupport
   implements ILoadOnDemandManager, IInitializeEx {
   
   String filename;
   private String parsingFile;
   /**
    * Read by each Info constructor during parsing; when true, entries are checked against the
    * blacklist and the classpath and problems are reported through debug.
    */
   boolean debugMode = true;
   IInstanceComponent currentInstance;
   /**
    * Maps entry name to its parsed Info; a later entry with the same name, including one from an
    * included file, replaces the earlier one.
    */
   private Hashtable infos = new Hashtable();
   /**
    * Maps entry name to the applet already created for it, filled by loadObject so each name is
    * built once.
    */
   private Hashtable objects = new Hashtable();
   /**
    * Shared by all managers; filled once when the class is loaded and only read afterwards.
    */
   private static Vector blacklist = new Vector();
   
   // classes whose implementations cannot be loaded on demand
   static {
      blacklist.addElement(IAppData.class);
      blacklist.addElement(IModifier.class);
      // Further class names come one per line from a resource list, skipping blank lines and lines
      // starting with #. An unreadable list or an unknown class name ends the reading without
      // error, keeping the entries added so far.
      try {
         BufferedReader reader = new ConfigFile("uk/co/calvanex/system/engine/LoadOnDemandManager.blacklist").getBufferedReader();
         try {
            String s;
            while ((s=reader.readLine())!=null) {
               s = s.trim();
               if (s.length() > 0 && !s.startsWith("#")) {
                  blacklist.addElement(Class.forName(s));
               }
            }
         } finally {
            reader.close();
         }
      } catch (IOException e) {
      } catch (ClassNotFoundException e){
      }
   }
   
   /**
    * Return the configuration filename.
    */
   public String getFilename(){
      return filename;
   }
   
   /**
    * Set the configuration filename.
    */
   public void setFilename(String value){
      filename = value;
   }
   
   public boolean getDebugMode(){
      return debugMode;
   }
   public void setDebugMode(boolean value){
      debugMode = value;
   }
   
   public void initialize(IInstanceComponent currentInstance){
      this.currentInstance = currentInstance;
   }
   /**
    * Parses the configured file after the base set-up; filename must already be set, and a read or
    * parse failure surfaces as FatalError.
    */
   public void init(){
      super.init();
      parseConfigurationFile(filename);
   }
   
   /**
    * Returns null for names not in the configuration and for types outside the four handled
    * families. The checks run in this order, so a type matching several families gets the first
    * match; only the support case creates the applet now, while the proxies create it on their
    * first call.
    */
   public Object load(String name, Class type){
      if (!infos.containsKey(name)){
         return null;
      } 
      if (IsAssignable.from(type,IPlugAndPlayInteraction.class)){
         return new PPIProxy(name);
      } else if (IsAssignable.from(type,IStateDataComputation.class)){
         return new StateDataComputationProxy(name);
      } else if (IsAssignable.from(type,IPermission.class)){
         return new PermissionProxy(name);
      } else if (IsAssignable.from(type,ISupport.class)){
         return loadObject(name,type);
      } else {
         return null;
      }
   }
   
   /**
    * Sets up without the applet life cycle: stores the file and instance, then parses. Calling it
    * again adds or replaces entries and does not clear earlier ones.
    */
   public void configure(String filename, IInstanceComponent instance){
      setFilename(filename);
      initialize(instance);
      parseConfigurationFile(filename);
   }
   
   /**
    * Looks in the cache first, otherwise builds the applet through its Info and caches it before
    * checking the type. A cached applet of the wrong type stays cached, and each such request
    * returns null with a debug message.
    */
   Applet loadObject(String name, Class type){
      Applet applet = (Applet)objects.get(name);
      if (applet==null){
         LoadOnDemandManager.Info info = (LoadOnDemandManager.Info)infos.get(name);
         if (info!=null){
            applet = info.implementation();
            objects.put(name,applet);
            debug(DEBUG_VERBOSE,"loading applet \""+applet.getAppletInfo()+"\"");
         }
      }
      if (applet==null){
         return null;
      } else if (type.isInstance(applet)){
         return applet;
      } else {
         debug(DEBUG_EXCEPTION,"applet "+applet.getName()+" does not implement "+type.getName());
         return null;
      }
   }
   
   private void parseConfigurationFile(String filename){
      // Saves the outer file name so that an include can set its own name for the Info debug
      // messages, and the finally block restores the outer one even when parsing fails.
      String outerFile = parsingFile;
      parsingFile = filename;
      try {
         Enumeration items = XMLParser.parse(filename);
         while (items.hasMoreElements()){
            ParseHTMLItem item = (ParseHTMLItem)items.nextElement();
            if (!item.isTag()) {
               continue;
            } else if (item.name().equals("applet")){
               // The Info constructor reads on from the same enumeration up to the closing applet
               // tag, so this loop resumes after the entry.
               LoadOnDemandManager.Info info = new LoadOnDemandManager.Info(item,items);
               infos.put(info.getName(),info);
               debug(DEBUG_VERBOSE,"parsed name \""+info.getName()+"\" applet \""+info.getClassName()+"\"");
            } else if (item.name().equals("include")){
               String incname = item.attrib("file");
               if (incname!=null){
                  // Includes are parsed in place, so entries after the include tag override
                  // same-named entries from the included file.
                  parseConfigurationFile(incname);
               }
            }
         }
      } catch (IOException e){
         throw new FatalError(e);
      } catch (ParseHTMLException e){
         throw new FatalError(e);
      } finally {
         parsingFile = outerFile;
      }
   }
   
   /**
    * Issue a debug message.
    * 
    * @param level
    *           The verbosity/threshold level of this message.
    * @param message
    *           The text to output.
    */
   protected void debug(int level, String message) {
      super.debug(level, message);
   }
   
   /**
    * Holds one configuration entry and serves as the AppletStub of the applet it creates; as an
    * inner class it reads the manager's debugMode, parsingFile and currentInstance.
    */
   public class Info implements AppletStub {
      private String appletName, className;
      private boolean deserialized;
      private Hashtable params = null;
      private boolean active;
      private Applet applet = null;
      
      public Info(ParseHTMLItem item, Enumeration items){
         String w = item.attrib("width");
         String h = item.attrib("height");
         className = item.attrib("code");
         // A code attribute names a class, normalised from path form: "com/x/Foo.class" becomes
         // "com.x.Foo". Without it, the object attribute names a serialized applet resource that
         // implementation() reads.
         if (className != null) {
            className = className.replace('/', '.').replace('\\', '.');
            if (className.endsWith(".class")){
               className = className.substring(0,className.length()-6);
            }
         } else {
            className = item.attrib("object");
            deserialized = true;
         }
         appletName = item.attrib("name");
         if (appletName == null) {
            // The default name is the simple class name, e.g. "com.x.Foo" gives "Foo"; for a
            // serialized resource such as "com/x/Foo.ser" it is the file name without extension.
            String base = className;
            if (deserialized) {
               base = base.substring(Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\')) + 1);
               if (base.lastIndexOf('.') > 0) {base = base.substring(0, base.lastIndexOf('.'));}
            }
            appletName = base.substring(base.lastIndexOf('.') + 1);
         }
         // Consumes tags until the closing applet tag or the end of input; text items and tags
         // other than param are ignored.
         while (items.hasMoreElements()){
            item = (ParseHTMLItem)items.nextElement();
            if (!item.isTag()) {
               continue;
            } else if (item.name().equals("/applet")){
               break;
            } else if (item.name().equals("param") && item.attrib("name")!=null){
               String paramName  = item.attrib("name");
               String paramValue = item.attrib("value");
               // A param called name overrides the entry name instead of being stored, so
               // getParameter("name") returns it either way.
               if (paramName.equals("name")){
                  appletName = paramValue;
                  continue;
               }
               if (params==null) {params = new Hashtable();}
               params.put(paramName,paramValue);
               // mark every dotted prefix of the parameter name as present
               while (true){
                  // For "a.b.c" the loop stores "a.b.*" and then "a.*" as "true", letting an
                  // applet ask whether any parameter under a prefix is present.
                  int i = paramName.lastIndexOf(".");
                  if (i < 0) {break;}
                  paramName = paramName.substring(0,i);
                  params.put(paramName+".*","true");
               }
            }
         }
         // Only reports problems; a bad entry is still registered. Width or height attributes mark
         // it bad, as does any blacklisted type for which IsAssignable.from(type, class) holds.
         if (debugMode && !deserialized) {
            boolean bad = (w != null || h != null);
            try {
               Class clazz = Class.forName(className);
               for (int i=0; i<blacklist.size() && !bad; ++i) {
                  if (IsAssignable.from((Class)blacklist.elementAt(i), clazz)) {
                     bad = true;
                  }
               }
            } catch (ClassNotFoundException e) {
               debug(DEBUG_EXCEPTION, "Applet "+appletName+" in file "+parsingFile+" not found in classpath");
            }
            if (bad) {
               debug(DEBUG_EXCEPTION, "Applet "+appletName+" in file "+parsingFile+" cannot be loaded on demand");
            }
         }
      }
      
      String getName(){
         return appletName;
      }
      
      String getClassName(){
         return className;
      }
      
      /**
       * Creates the applet at most once per Info and returns the same object afterwards. The stub
       * is set before init so the applet can read its parameters there, and it is marked active
       * before start. After starting it receives the engine found for currentInstance if it
       * implements IInitialize, and currentInstance itself if it implements IInitializeEx. Any
       * exception here, including a class that is not an Applet, surfaces as FatalError.
       */
      Applet implementation(){
         try {
            if (applet!=null){
               return applet;
            }
            if (deserialized){
               InputStream in = new ConfigFile(className).getBufferedInputStream();
               try {
                  applet = (Applet)(new ObjectInputStream(in).readObject());
               } finally {
                  in.close();
               }
            } else {
               Object instance = Class.forName(className).newInstance();
               if (instance instanceof Applet){
                  applet = (Applet)instance;
               } else {
                  throw new FatalError(new Exception(""+className+" is not an instance of Applet"));
               }
            }
            applet.setStub(this);
            applet.init();
            active = true;
            applet.start();
            if (applet instanceof IInitialize){
               ((IInitialize)applet).initialize(PosEngineFactory.findPosEngine(currentInstance));
            }
            if (applet instanceof IInitializeEx){
               ((IInitializeEx)applet).initialize(currentInstance);
            }
            return applet;
         } catch (Exception e){
            throw new FatalError(e);
         }
      }
      
      public void appletResize(int width, int height){
      }
      
      public AppletContext getAppletContext(){
         return LoadOnDemandManager.this.getAppletContext();
      }
      
      public URL getCodeBase(){
         return LoadOnDemandManager.this.getCodeBase();
      }
      
      public URL getDocumentBase(){
         return LoadOnDemandManager.this.getDocumentBase();
      }
      
      /**
       * "*" reports whether the entry stored any param, "name" returns the entry name, and other
       * names, including prefix keys such as "a.*", are looked up in params, giving null when
       * absent.
       */
      public String getParameter(String name) {
         if (name.equals("*")){
            return (params!=null)?"true":"false";
         } else if (name.equals("name")){
            return appletName;
         } else {
            if (params==null) {return null;}
            return (String)params.get(name);
         }
      }
      
      public boolean isActive(){
         return active;
      }
   }
   
   /**
    * Base of the lazy proxies: holds only the entry name until the first call, when loadHelper
    * creates or fetches the shared applet.
    */
   public abstract class Proxy {
      private String name;
      private Object applet;
      
      public Proxy(String name){
         this.name = name;
      }
      
      public String getName(){
         return name;
      }
      
      /**
       * Does nothing; the real applet is initialised by Info.implementation when it is first
       * created.
       */
      public void initialize(IPosEngine posEngine){
      }
      
      Object loadHelper(Class type){
         // Caches the loaded applet; while loadObject returns null nothing is cached and the next
         // call tries again.
         return (applet==null)?(applet=loadObject(name,type)):applet;
      }
      
      /**
       * Shows the real applet's text once it has been loaded, otherwise a placeholder with the
       * entry name.
       */
      public String toString(){
         return (applet!=null)?applet.toString():"Proxy for "+name;
      }
   }
   
   /**
    * The three proxies share one pattern: the first call resolves the real component through
    * loadHelper with the proxy's own interface type, keeps it in helper, and forwards that and
    * every later call to it.
    */
   public class PPIProxy extends Proxy implements IPlugAndPlayInteraction {
      private IPlugAndPlayInteraction helper;
      
      public PPIProxy(String name){
         super(name);
      }
      
      public int doInteraction(IInput data,ITransaction transaction) throws PosException {
         if (helper==null){
            helper = (IPlugAndPlayInteraction)loadHelper(IPlugAndPlayInteraction.class);
         }
         return helper.doInteraction(data, transaction);
      }
   }
   
   public class StateDataComputationProxy extends Proxy implements IStateDataComputation {
      private IStateDataComputation helper;
      
      public StateDataComputationProxy(String name){
         super(name);
      }

      public int computeValue(String name, int chain, ITransaction transaction) throws PosException {
          if (helper==null) {
              helper = (IStateDataComputation)loadHelper(IStateDataComputation.class);
          }
          return helper.computeValue(name, chain, transaction);
      }
      
   }
   
   public class PermissionProxy extends Proxy implements IPermission {
      private IPermission helper;
      
      public PermissionProxy(String name){
         super(name);
      }

      public boolean allowInteraction(IInput data, ITransaction transaction) throws PosException {
         if (helper==null){
            helper = (IPermission)loadHelper(IPermission.class);
         }
         return helper.allowInteraction(data,transaction);
      }
   }

}
