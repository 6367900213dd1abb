/*
 * Reads one or more tag-structured configuration files (codegen2.cfg when none is named)
 * describing databases, lookup tables, posts and application properties, builds a model from them,
 * and passes itself as the bean to a Root.template, which reads the model and flags through the
 * public getters. Parsing is a recursive descent over one shared enumeration `items`, with the
 * current tag in `item`; each handler advances that cursor until its own closing tag and then
 * returns control to its caller. Field, index and post settings are first recorded in LookupInfo,
 * IndexInfo and PostInfo records, because they can only be applied once every file has been read.
 * process then resolves joins, applies the name conversion, pushes the recorded settings onto the
 * lookup properties, builds and sorts the Post objects, and finally fills in the template.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.beans.Beans;
import java.beans.IntrospectionException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.Template;
import uk.co.calvanex.system.codegen2.TemplateBean;
import uk.co.calvanex.system.codegen2.UserInterface;
import uk.co.calvanex.system.codegen2.UserProperty;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.Compare;
import uk.co.calvanex.util.JavaCompiler;
import uk.co.calvanex.util.OrderedHashtable;
import uk.co.calvanex.util.Sort;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * Serves both as the command-line driver and as the TemplateBean handed to Template, so each
 * getter below is something the template can read.
 */
public class MakeInterface extends TemplateBean {
   /**
    * Package prefix passed to Template; replaced by the name attribute of each <package> tag, so
    * the last such tag wins.
    */
   private String prefix = "uk.co.calvanex.beanstore";
   /**
    * Directory name exposed to the template; only a <config> tag with a phtmDirectory attribute
    * changes it.
    */
   private String phtmDirectory = "phtm";
   /**
    * Maps Java names to SQL names; a <conversion> tag can swap it, and it is only used after
    * parsing, so the last such tag applies to every table and column.
    */
   private NameConversion conversion = new NameConversion();

   /**
    * Config files given as non-option arguments, processed in command-line order.
    */
   private Vector filenames = new Vector();
   private boolean noLookups;
   private boolean doPersistence;
   private boolean doMakeInterfaces;
   private boolean doAutoqab;
   private boolean doCache;
   private boolean doEJB;
   private boolean doWan;
   private boolean doNDS;
   private boolean doTest;
   private boolean doUnitTest;
   private boolean doLocking = false;
   private boolean use18;
   private boolean makeRemote = false;
   /**
    * Static, so it is shared by every instance and readable through the static getter; it starts
    * true, and a <config> tag can set it false.
    */
   private static boolean uniqueNames = true;


   /**
    * Shared parse cursor over the current file; every handler advances it, so tags consumed by a
    * nested handler are never seen by its caller.
    */
   private Enumeration items;
   /**
    * Current tag; when a nested handler returns, this holds that handler's closing tag or the last
    * tag it read.
    */
   private ParseHTMLItem item;

   /**
    * Built from the most recent <application> block; each block replaces the previous one.
    */
   private UserInterface appData = null;
   /**
    * Databases keyed by their name attribute; stays null when no <database> tag appears.
    */
   private Hashtable databases = null;
   /**
    * Lookup tables in declaration order, followed by the index lookups appended in process; null
    * when no <lookup> block appears.
    */
   private Vector lookups = null;
   /**
    * Joined view built from lookups after parsing; findJoinedLookup searches only this list.
    */
   private Vector joinedLookups = null;
   /**
    * Post objects built from likes in process, sorted by interface; null when no <interface> was
    * declared.
    */
   private Vector posts = null;
   /**
    * Version with its dots removed, set by the -version option.
    */
   private String version = null;

   /**
    * One record per distinct table interface, collecting field, panel and index settings during
    * the parse; applied and released to null in process.
    */
   private Vector lookupInfos = new Vector();
   /**
    * PostInfo records keyed by interface name; used during parsing to resolve like attributes and
    * afterwards as the set of posts to build.
    */
   private Hashtable likes = new Hashtable();
   /**
    * Latest <init> block; its tables seed same-named tables of interfaces parsed after it, and it
    * never becomes a Post itself.
    */
   private PostInfo init;

   /**
    * Snapshot of system properties that doDatabase reads its per-database overrides from, instead
    * of from live system properties.
    */
   private Properties preXMLParseSystemProperties = (Properties)System.getProperties().clone();

   /**
    * Exits with 0 on success and -1 on any Throwable except ThreadDeath, which is swallowed and
    * also ends in exit code 0; System.exit runs in every case.
    */
   static public void main(String[] args){

      int retCode = 0;
      try {
         new MakeInterface(args).process();
      } catch(ThreadDeath t) {

      } catch (Throwable t) {
         // The stack trace goes to standard output, not standard error.
         t.printStackTrace(System.out);
         retCode = -1;
      } finally {
         System.exit(retCode);
      }
   }

   /**
    * Options are matched case-insensitively; -d and -version take the next argument as their
    * value, so they must not be the last argument.
    */
   private MakeInterface(String args[]) {
      for (int i = 0; i < args.length; i++){
         if (args[i].startsWith("-")) {
            if (args[i].equalsIgnoreCase("-d")) {
               i++;
               // Sets the compiler target directory statically, for the whole JVM rather than this
               // instance.
               JavaCompiler.setTargetDirectory(args[i]);
            } else if (args[i].equalsIgnoreCase("-noLookups")) {
               this.noLookups = true;
            } else if (args[i].equalsIgnoreCase("-persistence")) {
               this.doPersistence = true;
            } else if (args[i].equalsIgnoreCase("-makeinterfaces")) {
               this.doMakeInterfaces = true;
            } else if (args[i].equalsIgnoreCase("-autoqab")) {
               this.doAutoqab = true;
            } else if (args[i].equalsIgnoreCase("-cache")) {
               this.doCache = true;
            } else if (args[i].equalsIgnoreCase("-test")) {
               this.doTest = true;
            } else if (args[i].equalsIgnoreCase("-unittest")) {
               this.doUnitTest = true;
            } else if (args[i].equalsIgnoreCase("-version")) {
               i++;
               // The value is stored without dots, e.g. -version 2.1.4 gives "214".
               this.setVersion(args[i]);
            } else if (args[i].equalsIgnoreCase("-ejb")) {
               this.doEJB = true;
            } else if (args[i].equalsIgnoreCase("-locking")) {
               this.doLocking = true;
            } else if (args[i].equalsIgnoreCase("-uniqueNames")) {
               this.uniqueNames = true;
            } else if (args[i].equalsIgnoreCase("-18")) {
               this.use18 = true;
            } else {
               // An unknown option only prints a warning; parsing of the remaining arguments
               // continues.
               System.out.println("Unknown argument " + args[i]);
            }
         } else {
            // Any argument not starting with a dash is a config file name.
            filenames.addElement(args[i]);
         }
      }

      // With no file arguments, codegen2.cfg in the working directory is read.
      if (filenames.size() == 0) {
         filenames.addElement("codegen2.cfg");
      }

      // Defaults from codegen2.properties; system properties already set take precedence
      try {
         Properties properties = new Properties();
         // A missing or unreadable codegen2.properties is ignored, and no defaults are applied.
         InputStream inp= new FileInputStream("codegen2.properties");
         properties.load(inp);
         inp.close();
         Properties system = System.getProperties();
         Enumeration propertyNames = properties.propertyNames();
         while (propertyNames.hasMoreElements()) {
            String name = (String)propertyNames.nextElement();
            // Only names not already set are copied, so e.g. -Dbeanstore.main.user=x on the
            // command line wins over the same key in the file.
            if (system.getProperty(name) == null) {
               String value = properties.getProperty(name);
               system.put(name, value);
            }
         }
      } catch (IOException ioe){
      }
   }

   /**
    * Runs in a fixed order: parse all files, resolve joins, set the conversion, apply lookup
    * settings and indexes, build posts, then generate; each step relies on the previous one being
    * complete.
    */
   private void process() throws IOException, SQLException, ParseHTMLException, ClassNotFoundException {
      // Puts java.beans into design-time mode for the rest of the run, before the parse
      // introspects any interfaces.
      java.beans.Beans.setDesignTime(true);
      // Retaken here because the constructor has since merged codegen2.properties, so those
      // defaults are visible to the database overrides.
      preXMLParseSystemProperties = (Properties)System.getProperties().clone();

      for (int i = 0; i < filenames.size(); i++) {
         // Each file gets a fresh cursor, but lookups, likes, init and the flags carry over, so a
         // later file can refer to interfaces declared in an earlier one.
         items = XMLParser.parse((String)filenames.elementAt(i));
         inner(null);
      }
      // The cursor is cleared once all files are read, so no handler can run afterwards.
      items = null;
      item = null;
      // Joins are computed before the index lookups are appended below, so those index lookups are
      // not part of joinedLookups.
      if (lookups != null)
         joinedLookups = Lookup.fixJoins(lookups);
      if (databases != null){
         Enumeration databaseEnum = databases.elements();
         while (databaseEnum.hasMoreElements()) {
            Database database = (Database)databaseEnum.nextElement();
            // Set after parsing so the last <conversion> tag applies to every database, wherever
            // in the files it appeared.
            database.setConversion(conversion);
         }
      }
      try {
         {
            Enumeration lookupInfoEnum = lookupInfos.elements();
            while (lookupInfoEnum.hasMoreElements()) {
               LookupInfo lookupInfo = (LookupInfo)lookupInfoEnum.nextElement();
               // An explicit sqlName attribute on <table> wins; otherwise the table name is
               // derived from the interface base name with the current conversion.
               String sqlName = lookupInfo.tableName;
               if (sqlName == null)
                  sqlName = conversion.javaNameToSQLName(lookupInfo.lookup.getType().getBaseName());
               // setSqlName returns the table object that the property mappings below are made
               // against.
               DatabaseTable table = lookupInfo.lookup.setSqlName(sqlName);
               {
                  Enumeration propertyEnum = lookupInfo.lookup.getProperties().elements();
                  while (propertyEnum.hasMoreElements()) {
                     LookupProperty property = (LookupProperty)propertyEnum.nextElement();
                     // A property with children is not mapped itself; each child is set up against
                     // the same table and record.
                     if (property.getChildren() != null) {
                        Enumeration childEnum = property.getChildren().elements();
                        while (childEnum.hasMoreElements()) {
                           LookupProperty childProperty = (LookupProperty)childEnum.nextElement();
                           setupProperty(childProperty, table, lookupInfo);
                  }
               } else
                        setupProperty(property, table, lookupInfo);
                  }
               }
               {
                  Enumeration indexEnum = lookupInfo.indexes.elements();
                  while (indexEnum.hasMoreElements()) {
                     IndexInfo indexInfo = (IndexInfo)indexEnum.nextElement();
                     // Each recorded index becomes another entry at the end of lookups, built from
                     // the keys gathered when its <index> tag was parsed.
                     lookups.addElement(lookupInfo.lookup.newIndex(indexInfo.name, indexInfo.lookup,
                                                                   indexInfo.keys, indexInfo.extendedType, indexInfo.noUnitTest, indexInfo.unitTest));
                  }
               }
            }
            lookupInfos = null;
         }

         // zapTables runs on each database only when interfaces are not being generated, and only
         // after all table and column names have been set.
         if (!doMakeInterfaces && databases != null) {
            Enumeration databaseEnum = databases.elements();
            while (databaseEnum.hasMoreElements()) {
               Database database = (Database)databaseEnum.nextElement();
               database.zapTables();
            }
         }

         // Set up posts
         {
            // Hashtable order is unspecified, so posts are built in arbitrary order and sorted
            // afterwards.
            Enumeration likeEnum = likes.elements();
            while (likeEnum.hasMoreElements()) {
               PostInfo postInfo = (PostInfo)likeEnum.nextElement();
               // Created lazily, so posts stays null when likes is empty.
               if (posts == null)
                  posts = new Vector();

               String s = postInfo.item.attrib("postChildrenFirst");
               // Only "true", in any case, turns this on; a missing or other value gives false.
               boolean postChildrenFirst = s != null && Boolean.valueOf(s).booleanValue();
               Post post = new Post(postInfo.item.attrib("name"), postChildrenFirst);
               posts.addElement(post);

               {
                  Enumeration propertyItemEnum = postInfo.properties.elements();
                  while (propertyItemEnum.hasMoreElements()) {
                     ParseHTMLItem item = (ParseHTMLItem)propertyItemEnum.nextElement();
                     // Each recorded property tag sets a cast and a default value on the post's
                     // property of the same name; absent attributes leave it unchanged.
                     UserProperty property = post.findProperty(item.attrib("name"));
                     String cast = item.attrib("type");
                     if (cast != null)
                        property.setCast(cast);
                     String value = item.attrib("value");
                     if (value != null)
                        property.setDefaultValue(value);
                  }
               }
               {
                  Enumeration tableEnum = postInfo.tables.elements();
                  while (tableEnum.hasMoreElements()) {
                     TableInfo tableInfo = (TableInfo)tableEnum.nextElement();
                     // Each post works on its own clone of the joined lookup, so defaults and
                     // sources set here stay out of the shared joinedLookups entry; an unknown
                     // table name throws IllegalArgumentException.
                     JoinedLookup lookup = (JoinedLookup)findJoinedLookup(tableInfo.item.attrib("name")).clone();
                     post.addLookup(lookup);
                     Enumeration fieldEnum = tableInfo.fields.elements();
                     while (fieldEnum.hasMoreElements()) {
                        ParseHTMLItem item = (ParseHTMLItem)fieldEnum.nextElement();
                        JoinedLookupProperty property = lookup.findProperty(item.attrib("name"));

                        // A field tag may set a default value, a source, both or neither on the
                        // matching joined property.
                        String defaultValue = item.attrib("default");
                        if (defaultValue != null)
                           property.setDefaultValue(defaultValue);

                        String source = item.attrib("source");
                        if (source != null)
                           property.setSource(source, post);
                     }
                  }
               }

            }
            // Sorting by getType().getIface() gives the template a stable post order whatever the
            // hash order was.
            if (posts != null)
               posts = Sort.sort(posts, new Compare(){
                  public int compare(Object a, Object b){
                     return ((Post)a).getType().getIface().compareTo(
                     ((Post)b).getType().getIface());
                  }
               });
            likes = null;
         }
      } catch (ClassNotFoundException e){
         throw new ParseHTMLException("Interface not found: " + e.toString());
      } catch (IntrospectionException e){
         throw new ParseHTMLException("Error in interface: " + e.toString());
      }

      // The template is filled in last, with the final package prefix and this fully built model
      // as its bean.
      new Template(prefix, getClass(), "Root.template", this).fillIn();
   }

   /**
    * A fixed value recorded for the field takes precedence; otherwise the column comes from an
    * explicit sqlName or, failing that, from the conversion, e.g. field "name" with
    * sqlName="CUST_NAME" maps to CUST_NAME and without it to javaNameToSQLName("name").
    */
   private void setupProperty(LookupProperty property, DatabaseTable table, LookupInfo info){
      String name = property.getName();
      String value = (String)info.fieldValues.get(name);
      if (value != null)
         property.setValue(info.lookup, value);
      else {
         String sqlName = (String)info.fieldNames.get(name);
         if (sqlName == null)
            sqlName = conversion.javaNameToSQLName(property.getName());
         try {
            property.setSqlName(table, sqlName);
         } catch (IllegalArgumentException iae){
            // Prints the interface before rethrowing, since the exception alone does not say which
            // table failed.
            System.out.println("interface=" + info.lookup.getName());
            throw iae;
         }
      }
      String readOnly = (String)info.fieldReadOnlys.get(name);
      if (readOnly != null)
         property.setReadOnly(readOnly.equalsIgnoreCase("true"));
      // Always called, so a field that was not placed inside a <panel> gets null.
      property.setPanel((Panel)info.fieldPanels.get(name));
      Hashtable hash = (Hashtable)info.fieldInfo.get(name);
      // The raw <field> tag stored by doLookupTableField is passed on here; fields declared only
      // inside an <extension> have no entry and are skipped.
      if (hash != null)
         property.setInfo(table, hash);
   }

   /**
    * At top level database is null; inside a <database> block it is that database, and </database>
    * ends this recursive call and returns control to doDatabase.
    */
   private void inner(Database database) throws ClassNotFoundException, SQLException, IOException, ParseHTMLException{
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         // Text between tags is skipped.
         if (!item.isTag())
            continue;
         if (item.name().equals("config")) {
            doConfig();
         } else if (item.name().equals("database") && database == null) {
            doDatabase();
         } else if (item.name().equals("/database") && database != null) {
            break;
         } else if (item.name().equals("package")) {
            doPackage();
         } else if (item.name().equals("conversion")) {
            doConversion();
         } else if (item.name().equals("application")) {
            doApplication();
         } else if (item.name().equals("lookup")) {
            // Lookups read inside a <database> block are bound to that database; at top level they
            // get null.
            doLookups(database);
         } else if (item.name().equals("post")) {
            doPosts();
         } else if (!item.name().equals("/package")) {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * Only attributes that are present change a flag, and Boolean.valueOf yields true only for
    * "true" in any case; since config files are read after the arguments, these settings override
    * command-line options.
    */
   private void doConfig(){
      String s = item.attrib("makeInterfaces");
      if (s != null)
         doMakeInterfaces = Boolean.valueOf(s).booleanValue();
      s = item.attrib("autoqab");
      if (s != null)
         doAutoqab = Boolean.valueOf(s).booleanValue();
      s = item.attrib("cache");
      if (s != null)
         doCache = Boolean.valueOf(s).booleanValue();
      s = item.attrib("test");
      if (s != null)
         doTest = Boolean.valueOf(s).booleanValue();
      s = item.attrib("unittest");
      if (s != null)
         doUnitTest = Boolean.valueOf(s).booleanValue();
      s = item.attrib("EJB");
      if (s != null)
         doEJB = Boolean.valueOf(s).booleanValue();
      s = item.attrib("locking");
      if (s != null)
         doLocking = Boolean.valueOf(s).booleanValue();
      s = item.attrib("uniqueNames");
      if (s != null)
         uniqueNames = Boolean.valueOf(s).booleanValue();

      s = item.attrib("phtmDirectory");
      if (s != null)
         phtmDirectory = s;
   }

   /**
    * Each connection attribute can be overridden by a beanstore.<name>.<key> property from the
    * snapshot; the dsn uses the key dbname, and tableListQuery has no override.
    */
   private void doDatabase() throws ClassNotFoundException, SQLException, IOException, ParseHTMLException{
      String name = item.attrib("name");
      String driver = item.attrib("driver");
      String protocol = item.attrib("protocol");
      String dsn = item.attrib("dsn");
      String user = item.attrib("user");
      String password = item.attrib("password");
      String schema = item.attrib("schema");
      String use = item.attrib("useschema");
      String tableListQuery = item.attrib("tableListQuery");

      driver = preXMLParseSystemProperties.getProperty("beanstore." + name + ".driver", driver);
      protocol = preXMLParseSystemProperties.getProperty("beanstore." + name + ".protocol", protocol);
      dsn = preXMLParseSystemProperties.getProperty("beanstore." + name + ".dbname", dsn);
      user = preXMLParseSystemProperties.getProperty("beanstore." + name + ".user", user);
      password = preXMLParseSystemProperties.getProperty("beanstore." + name + ".password", password);
      schema = preXMLParseSystemProperties.getProperty("beanstore." + name + ".schema", schema);
      use = preXMLParseSystemProperties.getProperty("beanstore." + name + ".useschema", use);
      // A missing useschema attribute and property gives false.
      boolean useSchema = Boolean.valueOf(use).booleanValue();

      // Driver, protocol and dsn each fall back to a default when neither attribute nor property
      // supplies one; the dsn falls back to the database name.
      if (driver == null)
         driver = "sun.jdbc.odbc.JdbcOdbcDriver";
      if (protocol == null)
         protocol = "odbc";
      if (dsn == null)
         dsn = name;
      if (!useSchema)
         schema = null;
      // With useschema true and no schema, the upper-cased user name is used, so a user is then
      // required.
      if (useSchema && schema == null)
         schema = user.toUpperCase();

      Database database = new Database(name, driver, protocol, dsn, user, password, schema, tableListQuery);

      if (databases == null)
         databases = new Hashtable();
      // A second database with the same name replaces the first in the map.
      databases.put(name, database);
      // Recursing here binds every lookup in this block to the new database until </database>
      // returns.
      inner(database);
   }

   private void doPackage() {
      // The prefix becomes null if the tag has no name attribute.
      prefix = item.attrib("name");
   }

   private void doConversion() {
      try {
         // The rule name picks a class by convention, e.g. name "Upper" loads
         // uk.co.calvanex.system.codegen2.makeiface.res.UpperNameConversion. On any failure the
         // previous conversion stays in force.
         conversion = (NameConversion)Class.forName("uk.co.calvanex.system.codegen2.makeiface.res." +
                                                    item.attrib("name") + "NameConversion").newInstance();
      } catch(Exception e){
         // The previous conversion stays in force; parsing continues.
         System.out.println("Warning: unknown Java-to-SQL name conversion rule " + item.attrib("name") + " at line " + item.linenr);
      }
   }

   /**
    * Each <application> block creates a new UserInterface, replacing any earlier one, and reads
    * property tags until </application>.
    */
   private void doApplication() throws IOException, ParseHTMLException{
      String name = item.attrib("name");
      try {
         appData = new UserInterface();
         appData.initialize(name);
         while (items.hasMoreElements()) {
            item = (ParseHTMLItem)items.nextElement();
            if (!item.isTag())
               continue;
            if (item.name().equals("property")) {
               // Sets a cast and default value on the named property, as the post properties do in
               // process.
               UserProperty property = appData.findProperty(item.attrib("name"));
               String cast = item.attrib("type");
               if (cast != null)
                  property.setCast(cast);
               String value = item.attrib("value");
               if (value != null)
                  property.setDefaultValue(value);
            } else if (item.name().equals("/application")) {
               return;
            } else {
               System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
            }
         }
      } catch (ClassNotFoundException e){
         throw new ParseHTMLException("Interface not found: " + e.toString());
      } catch (IntrospectionException e){
         throw new ParseHTMLException("Error in interface: " + e.toString());
      }
   }

   /**
    * lookups is created only when a <lookup> block appears, so without one it stays null and
    * process skips the join step.
    */
   private void doLookups(Database database) throws ParseHTMLException{
      if (lookups == null)
         lookups = new Vector();
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("table")) {
            doLookupTable(database);
         } else if (item.name().equals("/lookup")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * A <table> whose name matches an already recorded interface merges its body into that record,
    * and the repeated tag's own attributes are ignored.
    */
   private void doLookupTable(Database database) throws ParseHTMLException{
      try {
         boolean existing = false;
         LookupInfo lookupInfo = null;
         Lookup lookup = null;
         // Panels are numbered from 0 within each <table> element, so a repeated table restarts
         // its numbering at 0.
         int panelCount = 0;
         for (int i = 0; i < lookupInfos.size(); i++) {
            lookupInfo = (LookupInfo)lookupInfos.elementAt(i);
            lookup = lookupInfo.lookup;
            if (lookup.getType().getIface().equals(item.attrib("name"))) {
               existing = true;
               break;
            }
         }
         if (!existing) {
            // Every flag attribute absent from the tag gives false.
            lookup = new Lookup(item.attrib("name"),
                                item.attrib("lookup"),
                                Boolean.valueOf(item.attrib("cached")).booleanValue(),
                                Boolean.valueOf(item.attrib("mandatory")).booleanValue(),
                                Boolean.valueOf(item.attrib("disposable")).booleanValue(),
                                Boolean.valueOf(item.attrib("noPreload")).booleanValue(),
                                Boolean.valueOf(item.attrib("noHTML")).booleanValue(),
                                Boolean.valueOf(item.attrib("includeXML")).booleanValue(),
                                Boolean.valueOf(item.attrib("oldtransient")).booleanValue(),
                                Boolean.valueOf(item.attrib("noUnitTest")).booleanValue(),
                                item.attrib("loadCondition"),
                                item.attrib("viewCondition"),
                                item.attrib("unitTest"),
                                database, use18);
            lookups.addElement(lookup);
            // A null sqlName means the table name is derived from the interface later in process.
            lookupInfo = new LookupInfo(lookup, item.attrib("sqlName"));
            lookupInfos.addElement(lookupInfo);
         }
         while (items.hasMoreElements()) {
            item = (ParseHTMLItem)items.nextElement();
            if (!item.isTag())
               continue;
            if (item.name().equals("extension")) {
               doLookupTableExtension(lookupInfo);
            } else if (item.name().equals("index")) {
               doLookupTableIndex(lookupInfo, null);
            } else if (item.name().equals("key")) {
               // lookup and lookupInfo.lookup are the same object in both the new and the merged
               // case.
               lookupInfo.lookup.addKey(lookup.findProperty(item.attrib("name")));
            } else if (item.name().equals("panel")) {
               doLookupTablePanel(lookupInfo, panelCount++);
            } else if (item.name().equals("field")) {
               doLookupTableField(lookupInfo, null);
            } else if (item.name().equals("/table")) {
               return;
            } else {
               System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
            }
         }
      } catch (ClassNotFoundException e){
         throw new ParseHTMLException("Interface not found: " + e.toString());
      } catch (IntrospectionException e){
         throw new ParseHTMLException("Error in interface: " + e.toString());
      }
   }

   /**
    * Registers the extended interface, then reads its fields and indexes until </extension>; its
    * fields record names, values and read-only settings but no panel or raw tag.
    */
   private void doLookupTableExtension(LookupInfo lookupInfo) throws ClassNotFoundException, IntrospectionException{
      String extendedType = item.attrib("name");
      lookupInfo.lookup.addExtendedInterface(extendedType, item.attrib("lookup"),
                                             Boolean.valueOf(item.attrib("noHTML")).booleanValue());
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem )items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("field")) {
            String name = item.attrib("name");
            // When both sqlName and value are given, only sqlName is recorded.
            if (item.attrib("sqlName") != null)
               lookupInfo.fieldNames.put(name, item.attrib("sqlName"));
            else if (item.attrib("value") != null)
               lookupInfo.fieldValues.put(name, item.attrib("value"));
            if (item.attrib("readOnly") != null)
               lookupInfo.fieldReadOnlys.put(name, item.attrib("readOnly"));
         } else if (item.name().equals("index")) {
            // Indexes inside an extension carry the extended type name; top-level indexes get
            // null.
            doLookupTableIndex(lookupInfo, extendedType);
         } else if (item.name().equals("/extension")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * Keys are resolved to properties at once, in tag order, and the index is only turned into a
    * lookup in process.
    */
   private void doLookupTableIndex(LookupInfo lookupInfo, String extendedType) throws ClassNotFoundException, IntrospectionException{
      IndexInfo indexInfo = new IndexInfo(item.attrib("name"),
                                          item.attrib("lookup"),
                                          extendedType, item.attrib("noUnitTest"), item.attrib("unitTest"));
      lookupInfo.indexes.addElement(indexInfo);
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("key")) {
            indexInfo.keys.addElement(lookupInfo.lookup.findProperty(item.attrib("name")));
         } else if (item.name().equals("/index")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * Missing coordinates default to 0, and a non-numeric one throws NumberFormatException; count
    * is the panel's position within its table tag.
    */
   private void doLookupTablePanel(LookupInfo lookupInfo, int count){
      int x = 0;
      int y = 0;
      int width = 0;
      int height = 0;

      String s = item.attrib("x");
      if (s != null)
         x = Integer.parseInt(s);
      s = item.attrib("y");
      if (s != null)
         y = Integer.parseInt(s);
      s = item.attrib("width");
      if (s != null)
         width = Integer.parseInt(s);
      s = item.attrib("height");
      if (s != null)
         height = Integer.parseInt(s);

      Panel panel = new Panel(count, x, y, width, height);
      lookupInfo.lookup.addPanel(panel);
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("field")) {
            doLookupTableField(lookupInfo, panel);
         } else if (item.name().equals("/panel")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * Later settings for the same field name overwrite earlier ones in each map; if one tag gave a
    * sqlName and another a value, both are kept and the value wins in setupProperty.
    */
   private void doLookupTableField(LookupInfo lookupInfo, Panel panel){
      String name = item.attrib("name");
      if (item.attrib("sqlName") != null)
         lookupInfo.fieldNames.put(name, item.attrib("sqlName"));
      else if (item.attrib("value") != null)
         lookupInfo.fieldValues.put(name, item.attrib("value"));
      if (item.attrib("readOnly") != null)
         lookupInfo.fieldReadOnlys.put(name, item.attrib("readOnly"));
      if (panel != null)
         lookupInfo.fieldPanels.put(name, panel);
      // The tag itself is kept so setupProperty can hand its attributes to the property.
      lookupInfo.fieldInfo.put(name, item);
   }

   /**
    * A <post> block may hold any number of <init> and <interface> tags, read until </post>.
    */
   private void doPosts() throws ParseHTMLException{
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("init")) {
            doPostInit();
         } else if (item.name().equals("interface")) {
            doPostInterface();
         } else if (item.name().equals("/post")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * Replaces any earlier init, so each <init> affects only tables added by interfaces parsed
    * after it.
    */
   private void doPostInit() throws ParseHTMLException{
      init = new PostInfo(item);
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("table")) {
            doPostInterfaceTable(init);
         } else if (item.name().equals("/init")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * With a like attribute, the named interface must already have been parsed, possibly in an
    * earlier file; the new one starts from copies of its properties and tables and then adds or
    * overrides them, e.g. name="B" like="A" begins with everything A declared.
    */
   private void doPostInterface() throws ParseHTMLException{
      PostInfo post;
      String like = item.attrib("like");
      if (like == null)
         post = new PostInfo(item);
      else {
         PostInfo likePost = (PostInfo)likes.get(like);
         if (likePost == null)
            throw new ParseHTMLException("Interface in 'like' not found: " + like);
         post = new PostInfo(item, likePost);
      }
      // Registered before its body is read; a second interface with the same name replaces the
      // first.
      likes.put(item.attrib("name"), post);
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("property")) {
            post.addProperty(item);
         } else if (item.name().equals("table")) {
            doPostInterfaceTable(post);
         } else if (item.name().equals("/interface")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * addTable returns an existing, init-seeded or new TableInfo, and each field tag then overrides
    * any same-named field.
    */
   private void doPostInterfaceTable(PostInfo post) throws ParseHTMLException{
      TableInfo table = post.addTable(item);
      while (items.hasMoreElements()) {
         item = (ParseHTMLItem)items.nextElement();
         if (!item.isTag())
            continue;
         if (item.name().equals("field")) {
            table.addField(item);
         } else if (item.name().equals("/table")) {
            break;
         } else {
            System.out.println("Warning: unknown HTML tag <" + item.name() + "> at line " + item.linenr);
         }
      }
   }

   /**
    * Linear search by interface name over joinedLookups, which must already have been built; an
    * unknown name throws IllegalArgumentException.
    */
   private JoinedLookup findJoinedLookup(String name){
      for (int i = 0; i < joinedLookups.size(); i++) {
         JoinedLookup lookup = (JoinedLookup)joinedLookups.elementAt(i);
         if (lookup.getType().getIface().equals(name))
            return lookup;
      }
      throw new IllegalArgumentException("Table " + name + " not found");
   }

   public boolean getDoMakeInterfaces(){
      return doMakeInterfaces;
   }

   public boolean getNoLookups(){
      return noLookups;
   }

   public void setNoLookups(boolean noLookups){
      this.noLookups = noLookups;
   }

   public boolean getDoPersistence(){
      return doPersistence;
   }

   public void setDoPersistence(boolean doPersistence){
      this.doPersistence = doPersistence;
   }

   public boolean getDoAutoqab(){
      return doAutoqab;
   }

   /**
    * Returns a new Vector in Hashtable order, or null when no database was declared.
    */
   public Vector getDatabases(){
      if (databases == null)
         return null;
      Vector v = new Vector();
      Enumeration e = databases.elements();
      while (e.hasMoreElements()){
         v.addElement(e.nextElement());
      }
      return v;
   }

   public TemplateBean getAppData(){
      return appData;
   }

   public Vector getLookups(){
      return lookups;
   }

   public Vector getJoinedLookups(){
      return joinedLookups;
   }

   public Vector getPosts(){
      return posts;
   }

   public boolean getDoCache(){
      return doCache;
   }

   public boolean getDoTest(){
      return doTest;
   }

   public boolean getDoUnitTest(){
      return doUnitTest;
   }

   public boolean getDoNDS(){
      return doNDS;
   }

   public boolean getDoEJB(){
      return doEJB;
   }

   public boolean getDoLocking(){
      return doLocking;
   }

   public boolean getDoWan(){
      return doWan;
   }

   public boolean getMakeRemote(){
      return makeRemote;
   }

   public static boolean getUniqueNames(){
      return uniqueNames;
   }

   public String getVersion(){
      return version;
   }

   // Stores the version with all dots removed
   protected void setVersion(String text){
      // For example "1.2.10" becomes "1210".
      StringBuffer ver = new StringBuffer();
      for (int x = 0; x < text.length(); x++) {
         char c = text.charAt(x);
         if (c != '.')
            ver.append(c);
      }
      this.version = ver.toString();
   }

   public String getPhtmDirectory(){
      return phtmDirectory;
   }

   /**
    * Non-static because addTable reads the outer init; properties maps a name to its tag, and
    * tables keeps table names in insertion order.
    */
   public class PostInfo{
      ParseHTMLItem item;
      Hashtable properties;
      OrderedHashtable tables;

      public PostInfo(ParseHTMLItem item){
         this.item = item;
         this.properties = new Hashtable();
         this.tables = new OrderedHashtable();
      }

      PostInfo(ParseHTMLItem item, PostInfo like){
         this.item = item;
         // The property map is copied but the tag objects are shared; each table is cloned, so
         // fields added to this post's tables stay out of the like source.
         this.properties = (Hashtable)like.properties.clone();

         this.tables = new OrderedHashtable();
         Enumeration e = like.tables.keys();
         while (e.hasMoreElements()){
            Object o = e.nextElement();
            this.tables.put(o, ((TableInfo)like.tables.get(o)).clone());
         }
      }

      void addProperty(ParseHTMLItem item){
         properties.put(item.attrib("name"), item);
      }

      /**
       * Precedence: a table already in this post, then a clone of init's table with the same name,
       * then a new one; e.g. if init declared table T and the post has none, the post gets init's
       * T fields and adds its own.
       */
      TableInfo addTable(ParseHTMLItem item){
         String name = item.attrib("name");
         TableInfo tableInfo = (TableInfo)tables.get(name);
         if (tableInfo == null && init != null){
            TableInfo tableInfo2 = (TableInfo)init.tables.get(name);
            if (tableInfo2 != null)
               tableInfo = (TableInfo)tableInfo2.clone();
         }
         if (tableInfo == null)
            tableInfo = new TableInfo(item);
         // When the table already existed, the new tag is not stored; only the first tag's
         // attributes are kept.
         tables.put(name, tableInfo);
         return tableInfo;
      }
   };

   public class TableInfo implements Cloneable {
      ParseHTMLItem item;
      Hashtable fields = new Hashtable();

      public TableInfo(ParseHTMLItem item){
         this.item = item;
      }

      void addField(ParseHTMLItem item){
         fields.put(item.attrib("name"), item);
      }

      /**
       * The field map is copied so fields added to a clone do not reach the original, while the
       * tag objects stay shared.
       */
      protected Object clone(){
         try {
            TableInfo another = (TableInfo)super.clone();
            another.fields = (Hashtable)fields.clone();
            return another;
         } catch (CloneNotSupportedException e){
            // Cannot occur in practice, since the class implements Cloneable.
            throw new InternalError(e.toString());
         }
      }
   };

   /**
    * Every map is keyed by the field's Java property name, as used by setupProperty.
    */
   public static class LookupInfo {
      Lookup lookup;
      String tableName;
      Hashtable fieldNames = new Hashtable();
      Hashtable fieldValues = new Hashtable();
      Hashtable fieldReadOnlys = new Hashtable();
      Hashtable fieldPanels = new Hashtable();
      Hashtable fieldInfo = new Hashtable();
      Vector indexes = new Vector();
      public LookupInfo(Lookup lookup, String tableName){
         this.lookup = lookup;
         this.tableName = tableName;
      }
   };

   public static class IndexInfo {
      String name;
      String lookup;
      Vector keys = new Vector();
      String extendedType;
      /**
       * Left null when the attribute is absent, so a missing setting can be told apart from an
       * explicit false.
       */
      Boolean noUnitTest = null;
      String unitTest;

      public IndexInfo(String name, String lookup, String extendedType,
                       String noUnitTest, String unitTest){
         this.name = name;
         this.lookup = lookup;
         this.extendedType = extendedType;
         if (noUnitTest != null)
            this.noUnitTest = Boolean.parseBoolean(noUnitTest);
         this.unitTest = unitTest;
      }
   };
}
