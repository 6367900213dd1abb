/*
 * Reads Oracle-style DDL scripts named on the command line, parses their CREATE TABLE, CREATE
 * INDEX, ALTER TABLE ... ADD CONSTRAINT and COMMENT statements into Table, Column, Constraint and
 * Index objects, and writes them back as one script for Oracle, DB2 or HSQLDB. readchar supplies
 * one character at a time to token, which sets tokenType and tokenValue for a recursive-descent
 * parser. Each parsing method expects the current token to be loaded on entry and leaves the token
 * after its construct loaded on exit. Tables and indexes are kept in sorted maps keyed by name, so
 * output is ordered by name rather than by input, with all tables written before any index. The
 * static file name and line number let main report where an IOException from parsing occurred.
 */
package uk.co.calvanex.util.programs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class OracleSchemaConverter
{
   /**
    * Token type codes stored in tokenType; they are only compared for equality, so only their
    * distinctness matters. EOF is produced only when readchar has set nextChar to -1 at the end of
    * the current file.
    */
   private static int EOF     = 0;
   private static int WORD    = 1;
   private static int BRA     = 2;
   private static int KET     = 3;
   private static int COMMA   = 4;
   private static int QUOTE   = 5;
   private static int SLASH   = 6;
   private static int UNKNOWN = 7;
   
   /**
    * Line prefixes that make readchar drop a whole line, checked after trimming and
    * case-sensitively; a "--" that follows other text on the same line is not removed.
    */
   private static final String[] comments =
   {
      "--",
      "PROMPT ",
   };
   
   /**
    * Static so that main's catch handler, which has no instance, can name the failing file and
    * line; the count includes skipped comment lines.
    */
   private static String currentFilename;
   private static int currentLineNumber;

   /**
    * The current lookahead token. tokenValue is only assigned for WORD and QUOTE tokens, so after
    * a bracket, comma or slash it still holds the previous word.
    */
   private int tokenType;
   private String tokenValue;
   
   /**
    * readchar state: currentLine is the trimmed line with a newline appended, currentIndex is the
    * next position in it, and nextChar is the character just read, or -1 at end of file.
    */
   private BufferedReader reader;
   private String currentLine;
   private int currentIndex;
   private int nextChar;
   
   /**
    * In a TreeMap, output follows String ordering of names. A repeated CREATE TABLE or an ALTER
    * TABLE reuses the existing Table and appends to it, while a second index of the same name
    * replaces the first.
    */
   private SortedMap tables = new TreeMap();
   private SortedMap indexes = new TreeMap();
   
   private String[] args;
   
   /**
    * Parse errors are thrown as IOException with a message and end the program with status 1.
    * Runtime exceptions, such as a NumberFormatException from a non-numeric column length, are not
    * caught here.
    */
   public static void main(String[] args)
   {
      try
      {
          new OracleSchemaConverter(args).process();
      }
      catch(IOException e)
      {
         System.err.println("Error in "+currentFilename+" line "+currentLineNumber);
         e.printStackTrace();
         System.exit(1);
      }
   }

   OracleSchemaConverter(String[] args)
   {
      this.args = args;
   }
   
   /**
    * Arguments are handled left to right: options only set values, and each other argument is
    * parsed at once as an input file, so every input adds to the same maps before anything is
    * written.
    */
   void process() throws IOException
   {
      // Defaults when the options are absent; version, fixpack and date are used only in the
      // VERSION_CONTROL insert of the HSQLDB script.
      String outputFileName = "empty.script";
      String version = "unknown";
      String fixpack = "";
      // Today's date as eight digits, year then month then day, written into both date columns of
      // the VERSION_CONTROL row.
      String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
      
      boolean doOracle = false;
      boolean doDb2 = false;
      
      for (int i=0; i<args.length; i++)
      {
         if (args[i].equals("-oracle")) doOracle = true;
         else if (args[i].equals("-db2")) doDb2 = true;
         else if (args[i].equals("-file")) outputFileName = args[++i];
         else if (args[i].equals("-version")) version = args[++i];
         else if (args[i].equals("-fixpack")) fixpack = args[++i];
         else
         {
            // Each file resets the line counter, and the first character and first token are
            // loaded before statement runs, because every parse method expects the current token
            // to be ready.
            currentFilename = args[i];
            currentLineNumber = 0;
            reader = new BufferedReader(new FileReader(currentFilename));
            readchar();
            token();
            while (tokenType != EOF) statement();
            reader.close();
         }
      }
      
      // The output file is created even when no input file was given, in which case it holds only
      // the fixed lines of the chosen format.
      PrintWriter out = new PrintWriter(new FileWriter(outputFileName));
      // -oracle takes precedence when both -oracle and -db2 are given; with neither, the HSQLDB
      // script is written.
      if (doOracle)
      {
         Iterator iter = tables.values().iterator();
         while (iter.hasNext()) ((Table)iter.next()).dumpOracle(out);
         iter = indexes.values().iterator();
         while (iter.hasNext()) ((Index)iter.next()).dumpOracle(out);
      }
      else if (doDb2)
      {
         Iterator iter = tables.values().iterator();
         while (iter.hasNext()) ((Table)iter.next()).dumpDb2(out);
         iter = indexes.values().iterator();
         while (iter.hasNext()) ((Index)iter.next()).dumpDb2(out);
      }
      else
      {
          // The HSQLDB script creates the SA user, then the CACHED tables with their constraints
          // inline, then the indexes, function aliases and grants, and ends with one
          // VERSION_CONTROL row.
          out.println("CREATE USER SA PASSWORD \"\" ADMIN");
          out.println("/*C1*/CONNECT USER sa PASSWORD \"\"");
          Iterator iter = tables.values().iterator();
          while (iter.hasNext()) ((Table)iter.next()).dumpHsqldb(out);
          iter = indexes.values().iterator();
          while (iter.hasNext()) ((Index)iter.next()).dumpHsqldb(out);
          // Each alias maps an SQL function name to a static Java method; some names share one
          // method, such as LOWER and LCASE, UPPER and UCASE, SUBSTR and SUBSTRING.
          out.println("CREATE ALIAS ABS FOR \"org.hsqldb.Library.abs\";");
          out.println("CREATE ALIAS ACOS FOR \"java.lang.Math.acos\";");
          out.println("CREATE ALIAS ASCII FOR \"org.hsqldb.Library.ascii\";");
          out.println("CREATE ALIAS ASIN FOR \"java.lang.Math.asin\";");
          out.println("CREATE ALIAS ATAN2 FOR \"java.lang.Math.atan2\";");
          out.println("CREATE ALIAS ATAN FOR \"java.lang.Math.atan\";");
          out.println("CREATE ALIAS BITAND FOR \"org.hsqldb.Library.bitand\";");
          out.println("CREATE ALIAS BITOR FOR \"org.hsqldb.Library.bitor\";");
          out.println("CREATE ALIAS CEILING FOR \"java.lang.Math.ceil\";");
          out.println("CREATE ALIAS CHAR FOR \"org.hsqldb.Library.character\";");
          out.println("CREATE ALIAS CONCAT FOR \"org.hsqldb.Library.concat\";");
          out.println("CREATE ALIAS COS FOR \"java.lang.Math.cos\";");
          out.println("CREATE ALIAS COT FOR \"org.hsqldb.Library.cot\";");
          out.println("CREATE ALIAS CURDATE FOR \"org.hsqldb.Library.curdate\";");
          out.println("CREATE ALIAS CURTIME FOR \"org.hsqldb.Library.curtime\";");
          out.println("CREATE ALIAS DATABASE FOR \"org.hsqldb.Library.database\";");
          out.println("CREATE ALIAS DAYNAME FOR \"org.hsqldb.Library.dayname\";");
          out.println("CREATE ALIAS DAYOFMONTH FOR \"org.hsqldb.Library.dayofmonth\";");
          out.println("CREATE ALIAS DAYOFWEEK FOR \"org.hsqldb.Library.dayofweek\";");
          out.println("CREATE ALIAS DAYOFYEAR FOR \"org.hsqldb.Library.dayofyear\";");
          out.println("CREATE ALIAS DEGREES FOR \"java.lang.Math.toDegrees\";");
          out.println("CREATE ALIAS DIFFERENCE FOR \"org.hsqldb.Library.difference\";");
          out.println("CREATE ALIAS EXP FOR \"java.lang.Math.exp\";");
          out.println("CREATE ALIAS FLOOR FOR \"java.lang.Math.floor\";");
          out.println("CREATE ALIAS HEXTORAW FOR \"org.hsqldb.Library.hexToRaw\";");
          out.println("CREATE ALIAS HOUR FOR \"org.hsqldb.Library.hour\";");
          out.println("CREATE ALIAS IDENTITY FOR \"org.hsqldb.Library.identity\";");
          out.println("CREATE ALIAS INSERT FOR \"org.hsqldb.Library.insert\";");
          out.println("CREATE ALIAS LCASE FOR \"org.hsqldb.Library.lcase\";");
          out.println("CREATE ALIAS LEFT FOR \"org.hsqldb.Library.left\";");
          out.println("CREATE ALIAS LENGTH FOR \"org.hsqldb.Library.length\";");
          out.println("CREATE ALIAS LOCATE FOR \"org.hsqldb.Library.locate\";");
          out.println("CREATE ALIAS LOG10 FOR \"org.hsqldb.Library.log10\";");
          out.println("CREATE ALIAS LOG FOR \"java.lang.Math.log\";");
          out.println("CREATE ALIAS LOWER FOR \"org.hsqldb.Library.lcase\";");
          out.println("CREATE ALIAS LTRIM FOR \"org.hsqldb.Library.ltrim\";");
          out.println("CREATE ALIAS MINUTE FOR \"org.hsqldb.Library.minute\";");
          out.println("CREATE ALIAS MOD FOR \"org.hsqldb.Library.mod\";");
          out.println("CREATE ALIAS MONTH FOR \"org.hsqldb.Library.month\";");
          out.println("CREATE ALIAS MONTHNAME FOR \"org.hsqldb.Library.monthname\";");
          out.println("CREATE ALIAS NOW FOR \"org.hsqldb.Library.now\";");
          out.println("CREATE ALIAS PI FOR \"org.hsqldb.Library.pi\";");
          out.println("CREATE ALIAS POWER FOR \"java.lang.Math.pow\";");
          out.println("CREATE ALIAS QUARTER FOR \"org.hsqldb.Library.quarter\";");
          out.println("CREATE ALIAS RADIANS FOR \"java.lang.Math.toRadians\";");
          out.println("CREATE ALIAS RAND FOR \"java.lang.Math.random\";");
          out.println("CREATE ALIAS RAWTOHEX FOR \"org.hsqldb.Library.rawToHex\";");
          out.println("CREATE ALIAS REPEAT FOR \"org.hsqldb.Library.repeat\";");
          out.println("CREATE ALIAS REPLACE FOR \"org.hsqldb.Library.replace\";");
          out.println("CREATE ALIAS RIGHT FOR \"org.hsqldb.Library.right\";");
          out.println("CREATE ALIAS ROUND FOR \"org.hsqldb.Library.round\";");
          out.println("CREATE ALIAS ROUNDMAGIC FOR \"org.hsqldb.Library.roundMagic\";");
          out.println("CREATE ALIAS RTRIM FOR \"org.hsqldb.Library.rtrim\";");
          out.println("CREATE ALIAS SECOND FOR \"org.hsqldb.Library.second\";");
          out.println("CREATE ALIAS SIGN FOR \"org.hsqldb.Library.sign\";");
          out.println("CREATE ALIAS SIN FOR \"java.lang.Math.sin\";");
          out.println("CREATE ALIAS SOUNDEX FOR \"org.hsqldb.Library.soundex\";");
          out.println("CREATE ALIAS SPACE FOR \"org.hsqldb.Library.space\";");
          out.println("CREATE ALIAS SQRT FOR \"java.lang.Math.sqrt\";");
          out.println("CREATE ALIAS SUBSTR FOR \"org.hsqldb.Library.substring\";");
          out.println("CREATE ALIAS SUBSTRING FOR \"org.hsqldb.Library.substring\";");
          out.println("CREATE ALIAS TAN FOR \"java.lang.Math.tan\";");
          out.println("CREATE ALIAS TRUNCATE FOR \"org.hsqldb.Library.truncate\";");
          out.println("CREATE ALIAS UCASE FOR \"org.hsqldb.Library.ucase\";");
          out.println("CREATE ALIAS UPPER FOR \"org.hsqldb.Library.ucase\";");
          out.println("CREATE ALIAS USER FOR \"org.hsqldb.Library.user\";");
          out.println("CREATE ALIAS WEEK FOR \"org.hsqldb.Library.week\";");
          out.println("CREATE ALIAS YEAR FOR \"org.hsqldb.Library.year\";");
          out.println("GRANT ALL ON CLASS \"java.lang.Math\" TO PUBLIC;");
          out.println("GRANT ALL ON CLASS \"org.hsqldb.Library\" TO PUBLIC;");
          // The version and fixpack arguments are placed inside single quotes exactly as given;
          // the application code is the fixed value 'BS3'.
          out.println("INSERT INTO VERSION_CONTROL"+
            "(VERC_DDL_CREATED,VERC_DDL_APPLIED,VERC_APP_CODE,VERC_NUMBER,VERC_FIX_PACK) VALUES("+
            "'"+date+"',"+
            "'"+date+"',"+
            "'BS3',"+
            "'"+version+"',"+
            "'"+fixpack+"')");
      }
      out.close();
   }
   
   /**
    * Reads past comment lines until a character is available. Because a newline is appended to
    * each trimmed line, a blank line still yields one '\n', and words on adjacent lines cannot run
    * together: "CREATE TABLE T" followed by "(" reads as T, newline, bracket.
    */
   void readchar() throws IOException
   {
      while (currentLine == null || currentIndex >= currentLine.length())
      {
         currentLine = reader.readLine();
         currentLineNumber++;
         currentIndex = 0;
         // At end of file currentLine stays null, so any later call reads again and again sets
         // nextChar to -1.
         if (currentLine == null)
         {
            nextChar = -1;
            return;
         }
         currentLine = currentLine.trim()+"\n";
         for (int i=0; i<comments.length; i++)
         {
            if (currentLine.startsWith(comments[i]))
            {
               // Setting currentLine to null keeps the while condition true, so the next line is
               // read in place of the comment.
               currentLine = null;
               break;
            }
         }
      }
      nextChar = currentLine.charAt(currentIndex++);
   }
   
   /**
    * Skips whitespace, including the newlines readchar appends, then classifies nextChar. At end
    * of file (char)-1 is not whitespace, so the skip stops and the -1 case yields EOF. Only
    * brackets, comma, slash and unknown characters reach the final readchar; quoted strings and
    * words have already read one character past themselves.
    */
   void token() throws IOException
   {
      StringBuffer sb = new StringBuffer();
      while (Character.isWhitespace((char)nextChar)) readchar();
      switch (nextChar)
      {
      case -1:
         tokenType = EOF;
         return;
      
      case '(':
         tokenType = BRA;
         break;
      
      case ')':
         tokenType = KET;
         break;
      
      // Collects every character up to the next single quote, spaces and line breaks included,
      // with no escape form. 'O''K' therefore yields QUOTE "O" and then QUOTE "K". End of file
      // inside the string throws.
      case '\'':
         tokenType = QUOTE;
         while (true)
         {
            readchar();
            if (nextChar == -1) throw new IOException("Unterminated quote");
            if (nextChar == '\'') break;
            sb.append((char)nextChar);
         }
         tokenValue = sb.toString();
         readchar();
         return;
      
      case ',':
         tokenType = COMMA;
         break;
      
      case '/':
         tokenType = SLASH;
         break;
      
      default:
         // A word starts with a letter, a digit or '-', but continues only through letters, digits
         // and '_'. "-1" is one word, while "10.5" gives WORD "10", UNKNOWN and WORD "5", and
         // "S.T" as a table name leaves createTable facing an UNKNOWN token where it expects a
         // bracket.
         if (Character.isLetterOrDigit((char)nextChar) || nextChar == '-')
         {
            tokenType = WORD;
            while (true)
            {
               sb.append((char)nextChar);
               readchar();
               if (!Character.isLetterOrDigit((char)nextChar) && nextChar != '_') break;
            }
            tokenValue = sb.toString();
            return;
         }
         // Any other character, such as ';' or '.', becomes UNKNOWN and is consumed; only
         // comment() passes over it without an error.
         tokenType = UNKNOWN;
      }
      readchar();
   }
   
   /**
    * Dispatches on the first word of a statement. Keywords are matched case-sensitively, so
    * lowercase "create" raises "Unknown statement".
    */
   private void statement() throws IOException
   {
      if (tokenType != WORD) throw new IOException("Expected statement");
      if      (tokenValue.equals("CREATE")) createStatement();
      else if (tokenValue.equals("ALTER")) alterStatement();
      else if (tokenValue.equals("COMMENT")) comment();
      else throw new IOException("Unknown statement");
   }
   
   /**
    * Only CREATE TABLE and CREATE INDEX are accepted; a word between CREATE and INDEX, as in
    * CREATE UNIQUE INDEX, is rejected.
    */
   private void createStatement() throws IOException
   {
      token();
      if (tokenType != WORD) throw new IOException("Invalid CREATE statement");
      if      (tokenValue.equals("TABLE")) createTable();
      else if (tokenValue.equals("INDEX")) createIndex();
      else throw new IOException("Expected CREATE TABLE or CREATE INDEX");
   }
   
   /**
    * Expects: name ( column definitions ) /. The loop ends on the closing bracket, and the expect
    * on the slash leaves the first token of the next statement loaded.
    */
   private void createTable() throws IOException
   {
      token();
      if (tokenType != WORD) throw new IOException("Expected table name");
      Table table = (Table)tables.get(tokenValue);
      if (table == null)
      {
         table = new Table(tokenValue);
         tables.put(tokenValue,table);
      }
      token();
      expect(BRA,"Expected opening bracket");
      while(tokenType != KET) columnNameAndType(table);
      token();
      expect(SLASH,"Expected terminating slash");
   }
   
   /**
    * Parses name, type, an optional (length[,precision]), then any number of DEFAULT value and NOT
    * NULL clauses in any order, then an optional comma. Example: "AMOUNT NUMBER(10,2) DEFAULT 0
    * NOT NULL," gives type NUMBER, length 10, precision 2, unquoted default "0" and notNull true.
    */
   private void columnNameAndType(Table table) throws IOException
   {
      if (tokenType != WORD) throw new IOException("Expected column name");
      Column column = new Column(tokenValue);
      table.addColumn(column);
      token();
      if (tokenType != WORD) throw new IOException("Expected column type");
      // A leading LONG is dropped and the following word is used as the type, so "LONG RAW" is
      // stored as RAW.
      if (tokenValue.equals("LONG"))
      {
         token();
         if (tokenType != WORD) throw new IOException("Expected column type");
      }
      column.setType(tokenValue);
      token();
      if (tokenType == BRA)
      {
         token();
         if (tokenType != WORD) throw new IOException("Expected column length");
         // The length must be a plain integer word: "NUMBER(*,2)" fails with "Expected column
         // length", and "VARCHAR2(10 CHAR)" fails at the closing bracket because CHAR is not a
         // comma.
         column.setLength(Integer.parseInt(tokenValue));
         token();
         if (tokenType == COMMA)
         {
            token();
            if (tokenType != WORD) throw new IOException("Expected column precision");
            column.setPrecision(Integer.parseInt(tokenValue));
            token();
         }
         expect(KET,"Expected closing bracket");
      }
      // Stops at the first token that is not a word, normally the comma or the table's closing
      // bracket; any other word, such as NULL, raises "Expected DEFAULT or NOT NULL".
      while (tokenType == WORD)
      {
         if (tokenValue.equals("DEFAULT"))
         {
            token();
            if (tokenType != WORD && tokenType != QUOTE) throw new IOException("Expected default value");
            // A quoted default has already lost its quotes in token(), so whether it was quoted
            // is recorded beside the value.
            column.setDefaultValue(tokenValue);
            column.defaultQuoted = (tokenType == QUOTE);
            token();
         }
         else if (tokenValue.equals("NOT"))
         {
            token();
            expect("NULL","Expected NOT NULL");
            column.setNotNull(true);
         }
         else throw new IOException("Expected DEFAULT or NOT NULL");
      }
      // Consuming the comma lets createTable's loop see either the next column name or the closing
      // bracket.
      if (tokenType == COMMA) token();
   }
   
   /**
    * Expects: name ON table ( columns ) /. Commas between columns are optional, and any word
    * inside the brackets is stored as a column, so "(A DESC)" records columns A and DESC.
    */
   private void createIndex() throws IOException
   {
      token();
      if (tokenType != WORD) throw new IOException("Expected index name");
      Index index = new Index(tokenValue);
      indexes.put(tokenValue,index);
      token();
      expect("ON","Expected ON");
      if (tokenType != WORD) throw new IOException("Expected table name");
      index.setTable(tokenValue);
      token();
      expect(BRA,"Expected opening bracket");
      while (tokenType != KET)
      {
         if (tokenType != WORD) throw new IOException("Expected column name");
         index.addColumn(tokenValue);
         token();
         if (tokenType == COMMA) token();
      }
      token();
      expect(SLASH,"Expected terminating slash");
   }
   
   /**
    * Expects: table followed by one or more ADD clauses up to a slash, each optionally wrapped in
    * brackets and separated by optional commas. An unknown table is created empty, so a constraint
    * on a table never created produces a table with no columns in the output.
    */
   private void alterStatement() throws IOException
   {
      token();
      expect("TABLE","Expected ALTER TABLE");
      if (tokenType != WORD) throw new IOException("Expected table name");
      Table table = (Table)tables.get(tokenValue);
      if (table == null)
      {
         table = new Table(tokenValue);
         tables.put(tokenValue,table);
      }
      token();
      
      // End of file before the slash makes expect("ADD") throw, since EOF is not the word ADD.
      while (tokenType != SLASH)
      {
         expect("ADD","Expected ADD");
         if (tokenType == BRA)
         {
            token();
            addConstraint(table);
            expect(KET,"Expected closing bracket");
         }
         else addConstraint(table);
         if (tokenType == COMMA) token();
      }
      
      token();
   }
   
   /**
    * Only PRIMARY KEY and UNIQUE constraints are stored on the table. The table name is kept in
    * the Constraint so the Oracle and DB2 writers can emit a separate ALTER TABLE.
    */
   private void addConstraint(Table table) throws IOException
   {
      expect("CONSTRAINT","Expected CONSTRAINT");
      if (tokenType != WORD) throw new IOException("Expected constraint name");
      Constraint constraint = new Constraint(tokenValue,table.name);
      token();
      if (tokenType != WORD) throw new IOException("Expected PRIMARY or FOREIGN or UNIQUE");
      if      (tokenValue.equals("PRIMARY")) { primaryKey(constraint); table.addConstraint(constraint); }
      else if (tokenValue.equals("UNIQUE")) { unique(constraint); table.addConstraint(constraint); }
      else if (tokenValue.equals("FOREIGN")) foreignKey();
      else throw new IOException("Expected PRIMARY or FOREIGN");
   }
   
   /**
    * Entered with PRIMARY as the current token. It exits with the token after the closing bracket
    * loaded, which in the bracketed ADD form is the ')' that alterStatement then expects.
    */
   private void primaryKey(Constraint constraint) throws IOException
   {
      constraint.setType("PRIMARY KEY");
      token();
      expect("KEY","Expected KEY");
      expect(BRA,"Expected opening bracket");
      while (tokenType != KET)
      {
         if (tokenType != WORD) throw new IOException("Expected column name");
         constraint.addColumn(tokenValue);
         token();
         if (tokenType == COMMA) token();
      }
      token();
   }
   
   /**
    * Same column-list handling as primaryKey, but entered with UNIQUE current, so no KEY word is
    * read.
    */
   private void unique(Constraint constraint) throws IOException
   {
      constraint.setType("UNIQUE");
      token();
      expect(BRA,"Expected opening bracket");
      while (tokenType != KET)
      {
         if (tokenType != WORD) throw new IOException("Expected column name");
         constraint.addColumn(tokenValue);
         token();
         if (tokenType == COMMA) token();
      }
      token();
   }
   
   // Foreign keys are parsed and skipped; they are not written to the output.
   private void foreignKey() throws IOException
   {
      token();
      expect("KEY","Expected KEY");
            
      expect(BRA,"Expected opening bracket");
      while (tokenType != KET)
      {
         if (tokenType != WORD) throw new IOException("Expected column name");
         token();
         if (tokenType == COMMA) token();
      }
      token();
      
      expect("REFERENCES","Expected REFERENCES");
      if (tokenType != WORD) throw new IOException("Expected table name");
      token();
            
      expect(BRA,"Expected opening bracket");
      while (tokenType != KET)
      {
         if (tokenType != WORD) throw new IOException("Expected column name");
         token();
         if (tokenType == COMMA) token();
      }
      token();
   }
   
   /**
    * Skips every token up to and including the slash. A slash inside a quoted comment text does
    * not end it, because the whole quoted text is one QUOTE token.
    */
   private void comment() throws IOException
   {
      while (tokenType != SLASH && tokenType != EOF) token();
      token();
   }
   
   /**
    * Checks the current token and then advances, so after a successful expect the token following
    * the expected one is loaded.
    */
   private void expect(int type, String message) throws IOException
   {
      if (tokenType != type) throw new IOException(message);
      token();
   }
   
   /**
    * The word must match exactly, case included; a QUOTE token holding the same text is rejected.
    */
   private void expect(String value, String message) throws IOException
   {
      if (tokenType != WORD || !tokenValue.equals(value)) throw new IOException(message);
      token();
   }
   
   /**
    * Holds columns in declaration order and constraints in ALTER order. The Oracle and DB2 writers
    * emit CREATE TABLE followed by one ALTER TABLE per constraint, while the HSQLDB writer places
    * the constraints inside the CREATE TABLE after the columns.
    */
   static class Table
   {
      private Vector columns = new Vector();
      private Vector constraints = new Vector();
      String name;
      
      Table(String name)
      {
         this.name = name;
      }
      
      void addColumn(Column c) { columns.addElement(c); }
      
      void addConstraint(Constraint c) { constraints.addElement(c); }
      
      void dumpOracle(PrintWriter out)
      {
         out.print("CREATE TABLE "+name+"(");
         
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            ((Column)columns.elementAt(i)).dumpOracle(out);
         }
         out.println(");");
            
         for (int i=0; i<constraints.size(); i++) ((Constraint)constraints.elementAt(i)).dumpOracle(out);
      }

      void dumpDb2(PrintWriter out)
      {
         out.print("CREATE TABLE "+name+"(");
         
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            ((Column)columns.elementAt(i)).dumpDb2(out);
         }
         out.println(");");
            
         for (int i=0; i<constraints.size(); i++) ((Constraint)constraints.elementAt(i)).dumpDb2(out);
      }

      void dumpHsqldb(PrintWriter out)
      {
         out.print("CREATE CACHED TABLE "+name+"(");
         
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            ((Column)columns.elementAt(i)).dumpHsqldb(out);
         }
         // Every constraint is preceded by a comma, which relies on the table having at least one
         // column; a table known only from ALTER TABLE prints "(,CONSTRAINT ...".
         for (int i=0; i<constraints.size(); i++)
         {
            out.print(",");
            ((Constraint)constraints.elementAt(i)).dumpHsqldb(out);
         }
         out.println(")");
      }
   }
   
   /**
    * length and precision stay -1 when the type had no bracket, and precision also stays -1 when
    * only a length was given.
    */
   static class Column
   {
      private String name;
      private String type;
      private int length = -1;
      private int precision = -1;
      private String defaultValue = null;
      private boolean defaultQuoted = false;
      private boolean notNull = false;
      
      Column(String name) { this.name = name; }
      
      void setType(String type) { this.type = type; }
      
      void setLength(int length) { this.length = length; }
      
      void setPrecision(int precision) { this.precision = precision; }
      
      void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
      
      void setNotNull(boolean notNull) { this.notNull = notNull; }
      
      /**
       * Types are printed as parsed. Any precision of 0 or more prints both numbers, so
       * NUMBER(10,0) is written as (10,0), and a length of 0 prints no bracket.
       */
      void dumpOracle(PrintWriter out)
      {
         out.print(name+" "+type);
         if (precision >= 0) out.print("("+length+","+precision+")");
         else if (length > 0) out.print("("+length+")");
         if (defaultValue != null) out.print(" DEFAULT "+(defaultQuoted ? "'"+defaultValue+"'" : defaultValue));
         if (notNull) out.print(" NOT NULL");
      }
      
      /**
       * NUMBER with a positive precision becomes DECIMAL(l,p). Otherwise the length decides: none
       * gives FLOAT, 0 or 1 SMALLINT, 2 to 5 INTEGER, 6 to 10 BIGINT, and 11 or more DECIMAL(l,0).
       * For example NUMBER(8,0) becomes BIGINT and NUMBER(12) becomes DECIMAL(12,0).
       */
      void dumpDb2(PrintWriter out)
      {
         out.print(name+" ");
         String t = type;
         int l = length;
         int p = precision;
         if (t.equals("VARCHAR2")) t = "VARCHAR";
         else if (t.equals("NUMBER"))
         {
            if (p > 0)
            {
               t = "DECIMAL";
            }
            else
            {
               if (l < 0) { t = "FLOAT"; p = -1; l = -1; }
               else if (l < 2) { t = "SMALLINT"; p = -1; l = -1; }
               else if (l < 6) { t = "INTEGER"; p = -1; l = -1; }
               else if (l < 11) { t = "BIGINT"; p = -1; l = -1; }
               else { t = "DECIMAL"; p = 0; }
            }
            // Caps the DECIMAL length at 31 while keeping the scale, so NUMBER(40,2) is written as
            // DECIMAL(31,2).
            if (l > 31) l = 31;
         }
         else if (t.equals("RAW")) { t = "BLOB(2G) NOT LOGGED"; l = -1; p = -1; }
         else if (t.equals("DATE")) t = "TIMESTAMP";
         out.print(t);
         if (p >= 0) out.print("("+l+","+p+")");
         else if (l > 0) out.print("("+l+")");
         if (defaultValue != null) out.print(" DEFAULT "+(defaultQuoted ? "'"+defaultValue+"'" : defaultValue));
         if (notNull) out.print(" NOT NULL");
      }
      
      /**
       * VARCHAR2 becomes VARCHAR with its length, RAW becomes VARBINARY, SMALLINT becomes BIGINT
       * and DATE becomes TIMESTAMP. NUMBER without a positive precision becomes BIGINT with its
       * length dropped, so NUMBER(1) and NUMBER(20) both print as BIGINT.
       */
      void dumpHsqldb(PrintWriter out)
      {
         out.print(name+" ");
         String t = type;
         int l = length;
         if (t.equals("VARCHAR2")) t = "VARCHAR";
         else if (t.equals("NUMBER"))
         {
            if (precision > 0) t = "DECIMAL";
            else { t = "BIGINT"; l = -1; }
         }
         else if (t.equals("RAW")) t = "VARBINARY";
         else if (t.equals("SMALLINT")) t = "BIGINT";
         else if (t.equals("DATE")) t = "TIMESTAMP";
         out.print(t);
         // Unlike the Oracle and DB2 writers, a precision of 0 does not print the pair, so
         // NUMBER(10,0) reaches here as BIGINT with no bracket.
         if (precision > 0) out.print("("+l+","+precision+")");
         else if (l > 0) out.print("("+l+")");
         // Defaults are always quoted for HSQLDB, so DEFAULT 0 is written as DEFAULT '0'. The
         // Oracle and DB2 writers quote only a default that was quoted in the input.
         if (defaultValue != null) out.print(" DEFAULT '"+defaultValue+"'");
         if (notNull) out.print(" NOT NULL");
      }
   }
   
   /**
    * Columns are printed in the order listed; the three writers produce the same statement, except
    * that the HSQLDB one has no trailing semicolon.
    */
   static class Index
   {
      private String name;
      private String table;
      private Vector columns = new Vector();
      
      Index(String name) { this.name = name; }
      
      void setTable(String table) { this.table = table; }
      
      void addColumn(String column) { columns.addElement(column); }
      
      void dumpOracle(PrintWriter out)
      {
         out.print("CREATE INDEX "+name+" ON "+table+"(");
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            out.print(columns.elementAt(i));
         }
         out.println(");");
      }

      void dumpDb2(PrintWriter out)
      {
         out.print("CREATE INDEX "+name+" ON "+table+"(");
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            out.print(columns.elementAt(i));
         }
         out.println(");");
      }

      void dumpHsqldb(PrintWriter out)
      {
         out.print("CREATE INDEX "+name+" ON "+table+"(");
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            out.print(columns.elementAt(i));
         }
         out.println(")");
     }
   }
   
   /**
    * The type text is set by primaryKey or unique. The Oracle and DB2 writers emit a complete
    * ALTER TABLE line, while the HSQLDB writer prints a fragment without a newline for
    * Table.dumpHsqldb to embed.
    */
   static class Constraint
   {
      private String name;
      private String table;
      private String type;
      private Vector columns = new Vector();
      
      Constraint(String name, String table) { this.name = name; this.table = table; }
      
      void setType(String type) { this.type = type; }
      
      void addColumn(String column) { columns.addElement(column); }
      
      void dumpOracle(PrintWriter out)
      {
         out.print("ALTER TABLE "+table+" ADD CONSTRAINT "+name+" "+type+"(");
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            out.print(columns.elementAt(i));
         }
         out.println(");");
      }

      void dumpDb2(PrintWriter out)
      {
         out.print("ALTER TABLE "+table+" ADD CONSTRAINT "+name+" "+type+"(");
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            out.print(columns.elementAt(i));
         }
         out.println(");");
      }

      void dumpHsqldb(PrintWriter out)
      {
         out.print("CONSTRAINT "+name+" "+type+"(");
         for (int i=0; i<columns.size(); i++)
         {
            if (i>0) out.print(",");
            out.print(columns.elementAt(i));
         }
         out.print(")");
      }
   }
}

/* EOF */
