package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.util.ColorName;
import uk.co.calvanex.system.util.PropertyInfo;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * This class is a utility that should be run to precompile an HTML page
 * to a java class.
 */
public class Precompiler {

  /* The name of the file being compiled */
  private String filename;

  /* Values from the head section of the page */
  private String title;
  private String bgsound;

  /* Values from the body section of the page */
  private int width;
  private int height;
  private int x;
  private int y;
  private String background;
  private Color bgcolour;
  private Vector images = new Vector();
  private Vector applets = new Vector();
  private int nextX = 0;
  private int nextY = 0;
  private int thisY = 0;

  /* Used by the AppletInfo inner class to generate the javacode for
     instantiating an applet on the page */
  int appletCount;

  /**
   * The entry point to the precompiler utility.
   *
   * @param args    The command line arguments.
   */
  public static void main(String[] args) {
    // The first failure stops the remaining files, and the exit code is 0 either way.
    try {
      for(int i=0; i<args.length; i++)
        new Precompiler(args[i]).process();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
    System.exit(0);
  }


  /**
   * The constructor
   *
   * @param filename    The filename of the page to be compiled.
   */
  private Precompiler(String filename) {
    this.filename = filename;
  }

  /**
   * Process the HTML file, parsing it, and producing precompiled java source
   * from it.
   */
  private void process() throws ParseHTMLException, IOException, IntrospectionException, ClassNotFoundException {
    // One enumeration is shared with doHead, doBody and AppletInfo; each one consumes items up to
    // its own closing tag, and this loop resumes after it.
    Enumeration items = XMLParser.parse(filename);
    while (items.hasMoreElements()) {
      ParseHTMLItem item = (ParseHTMLItem)items.nextElement();
      if (item.isTag()) {
        // A frameset page returns here, so no source file is written for it.
        if (item.name().equals("head"))
          doHead(items);
        else if (item.name().equals("body"))
          doBody(items,item);
        else if (item.name().equals("frameset"))
          return;
      }
    }

    // This is relative to the working directory and matches the "package compiled" line written
    // below.
    File dir = new File("compiled");
    dir.mkdirs();
    // The filename must contain a '.', or substring is given -1 and throws. For example,
    // "pages/home.html" becomes the class "pages_home".
    String className = filename.substring(0,filename.lastIndexOf('.')).replace('/','_').replace('\\','_');
    PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(dir,className + ".java"))));
    writer.println("package compiled;");
    writer.println("");
    writer.println("import java.applet.*;");
    writer.println("import java.awt.*;");
    writer.println("import java.net.*;");
    writer.println("import uk.co.calvanex.system.util.*;");
    writer.println("import uk.co.calvanex.system.viewer.browser.*;");
    writer.println("");
    writer.println("public class " + className + " extends PrecompiledPanel");
    writer.println("{");
    writer.println("  public " + className + "()");
    writer.println("  {");
    // A page without a title passes null to the PrecompiledPanel constructor.
    if (title == null)
      writer.println("    super(null);");
    else
      writer.println("    super(\"" + escape(title) + "\");");
    writer.println("  }");
    writer.println("");
    writer.println("  public void initialize(URL url,ViewerFrame frame,ViewerApplet owner,double stretch)");
    writer.println("  {");

    writer.println("    owner.setTitle(getTitle());");
    if (bgsound != null) {
      writer.println("");
      writer.println("      AudioClip audio = new ConfigFile(\"" + bgsound + "\").getAudioClip();");
      writer.println("      if (audio != null)");
      writer.println("        owner.playSound(audio);");
    }
    writer.println("");
    writer.println("    if (frame.isTopmost())");
    writer.println("    {");
    writer.println("      frame.setSize(" + width + "," + height + ");");
    writer.println("      owner.setLocation(" + x + "," + y + ");");
    writer.println("    }");
    writer.println("");
    if (bgcolour != null)
      writer.println("    setBackground(new Color(" + bgcolour.getRGB() + "));");
    if (background != null)
      writer.println("    setImage(\"" + background + "\");");
    if (images.size() > 0) {
      writer.println("");
      for (int i=0; i<images.size(); i++)
        ((ImageInfo)(images.elementAt(i))).println(writer);
    }
    // The context variable is declared only when there are applets, because only the applet code
    // refers to it.
    if (applets.size() > 0) {
      writer.println("");
      writer.println("    ViewerAppletContext context = new ViewerAppletContext(frame,owner);");
      for (int i=0; i<applets.size(); i++)
        ((AppletInfo)(applets.elementAt(i))).println(writer);
    }
    writer.println("  }");
    writer.println("}");
    writer.close();
  }

  /**
   * Process the <HEAD> section of the HTML file.
   */
  private void doHead(Enumeration items) {
    while (items.hasMoreElements()) {
      ParseHTMLItem item = (ParseHTMLItem)items.nextElement();
      if (item.isTag()) {
        if (item.name().equals("title"))
          doTitle(items);
        else if (item.name().equals("bgsound"))
          doBgSound(item);
        else if (item.name().equals("/head"))
          break;
      }
    }
  }

  /**
   * Process the <TITLE> section of the HTML file.
   */
  private void doTitle(Enumeration items) {
    while (items.hasMoreElements()) {
      ParseHTMLItem item = (ParseHTMLItem)items.nextElement();
      // If the title holds several text items, the last one wins.
      if (!item.isTag())
        title = item.name();
      else if (item.name().equals("/title"))
        break;
    }
  }

  /**
   * Process the <BGSOUND> section of the HTML file.
   */
  private void doBgSound(ParseHTMLItem item) {
    bgsound = item.attrib("src");
  }

  /**
   * Process the <BODY> section of the HTML file. This is where all the real
   * work happens, with all the images and applets being processed.
   */
  private void doBody(Enumeration items,ParseHTMLItem item) throws IntrospectionException, ClassNotFoundException {
    // This must be set before any img or applet tag is read, because getPosition wraps against
    // this width.
    width = getIntAttrib(item,"width",640);
    height = getIntAttrib(item,"height",480);

    // Both the <left> and <top> and the <x> and <y> attributes are
    // recognised, with the <x> or <y> overriding the other.
    x = getIntAttrib(item,"x",getIntAttrib(item,"left",0));
    y = getIntAttrib(item,"y",getIntAttrib(item,"top",0));

    String name = item.attrib("bgcolor");
    if (name != null)
      bgcolour = ColorName.getColor(name);
    background = item.attrib("background");

    while (items.hasMoreElements()) {
      item = (ParseHTMLItem)items.nextElement();
      if (!item.isTag())
        continue;
      else if (item.name().equals("applet"))
        applets.addElement(new AppletInfo(items,item));
      else if (item.name().equals("img"))
        images.addElement(new ImageInfo(item));
      else if (item.name().equals("p"))
        doParagraph();
      else if (item.name().equals("/body"))
        break;
    }
  }

  /**
   * Process the <P> section of the HTML file.
   */
  private void doParagraph() {
    // A paragraph starts a new row below everything placed so far, like a forced wrap.
    nextX = 0;
    thisY = nextY;
  }

  /**
   * Return a point object with the position for the item with the supplied
   * width and height.
   *
   * @param item      The item that needs to be positioned.
   * @param width      And the width of the item.
   * @param height    And the height of the item.
   */
  Point getPosition(ParseHTMLItem item,int width,int height) {
    // Both the <left> and <top> and the <x> and <y> attributes are
    // recognised, with the <x> or <y> overriding the other.
    int x = getIntAttrib(item,"left",-1);
    int y = getIntAttrib(item,"top",-1);

    x = getIntAttrib(item,"x",x);
    y = getIntAttrib(item,"y",y);

    // Flow placement is used unless both coordinates are given. A negative value counts as
    // missing, so giving only x still puts the item at the flow cursor for both x and y.
    if (x < 0 || y < 0) {
      // Wrap to a new row when the item would pass the body width. For example, with a body width
      // of 640, nextX 600 and an item width of 100, 700 > 640, so the item starts at x 0 on the
      // row at nextY.
      if (nextX + width > this.width) {
        nextX = 0;
        thisY = nextY;
      }
      x = nextX;
      y = thisY;
    }
    // Explicitly placed items also move the flow cursor, so the next flowed item follows them.
    nextX = x + width;
    thisY = y;
    // nextY keeps the lowest bottom edge seen so far, so a new row starts below the tallest item,
    // not just the last one.
    if (nextY < y + height)
      nextY = y + height;
    return new Point(x,y);
  }

  /**
   * Returns the integer value of the specified attribute of the supplied
   * item. If the attribute does not exist, or if it contains an incorrect
   * value, the default value is returned.
   *
   * @param item      The item containing the attribute.
   * @param name      Then name of the attribute.
   * @param value      The default value.
   */
  int getIntAttrib(ParseHTMLItem item,String name,int value) {
    try {
      String s = item.attrib(name);
      return s == null ? value : Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      return value;
    }
  }

  /**
   * Returns the supplied text with double quotes and backslashes escaped, so
   * that it can be placed inside a generated Java string literal.
   *
   * @param s      The text to escape.
   */
  private static String escape(String s) {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\\')
        buf.append('\\');
      buf.append(c);
    }
    return buf.toString();
  }


  /**
   * This class closely corresponds to the <APPLET></APPLET> tag in the HTML
   * file.
   */
  public class AppletInfo {
    private int instance;
    private String className;
    private String appName;
    private int width;
    private int height;
    private Point position;
    private Hashtable params = new Hashtable();
    private Hashtable props = new Hashtable();
    private boolean hasDeclaredInit;

    public AppletInfo(Enumeration items,ParseHTMLItem item) throws IntrospectionException, ClassNotFoundException {
      // Each applet gets a sequence number, so the generated appletN and stubN variable names are
      // unique within the page.
      instance = appletCount++;
      // The code attribute is required. For example, "com/x/Foo.class" becomes "com.x.Foo".
      className = item.attrib("code").replace('/','.').replace('\\','.');
      if (className.endsWith(".class"))
        className = className.substring(0,className.length() - 6);
      width = getIntAttrib(item,"width",0);
      height = getIntAttrib(item,"height",0);
      position = Precompiler.this.getPosition(item,width,height);
      appName = item.attrib("name");
      if (appName == null)
        appName = className.substring(className.lastIndexOf('.') + 1);

      while (items.hasMoreElements()) {
        item = (ParseHTMLItem)items.nextElement();
        if (!item.isTag())
          continue;
        else if (item.name().equals("/applet"))
          break;
        else if (item.name().equals("param") && item.attrib("name") != null) {
          String paramName = item.attrib("name");
          String paramValue = item.attrib("value");
          // A param tag without a name is skipped. Hashtable rejects null, so one without a value
          // throws NullPointerException. A repeated name keeps the last value.
          params.put(paramName,paramValue);
          // A "name" param overrides the name attribute.
          if (paramName.equals("name"))
            appName = paramValue;
        }
      }
      // This ensures that "name" is always present, so the applet's name is also applied through a
      // setter if it has a name property.
      params.put("name",appName);

      // While we're here, enumerate all the properties of the applet class, as
      // we might want these later.  In particular we're looking for things like
      // foreground and background colors etc.
      Class cls = Class.forName(className);
      PropertyDescriptor[] propDesc = PropertyInfo.getPropertyDescriptors(cls,Applet.class);
      for (int i=0; i<propDesc.length; i++) {
        // Only properties with both a getter and a setter can be set from params.
        if (propDesc[i].getReadMethod() != null && propDesc[i].getWriteMethod() != null)
          props.put(propDesc[i].getName(),propDesc[i]);
      }

      // Also check if the applet class has an init method, if it does we'll
      // always want the precompiled class to call that initialiser, and we'll
      // make sure we add that call to the java code that initializes the applet
      try {
        // getDeclaredMethod does not find an inherited init, so init is called only when the class
        // itself declares it.
        hasDeclaredInit = cls.getDeclaredMethod("init") != null;
      }
      catch (NoSuchMethodException e) {
        hasDeclaredInit = false;
      }
    }

    public void println(PrintWriter writer) {
      writer.println("");
      writer.println("    " + className + " applet" + instance + " = new " + className + "();");
      writer.println("    ViewerAppletStub stub" + instance + " = new ViewerAppletStub(context,url,stretch);");

      // Hashtable order is unspecified, so the order of the setter calls in the output can vary.
      Enumeration names = params.keys();
      while (names.hasMoreElements()) {
        String name = (String)names.nextElement();
        String value = (String)params.get(name);
        PropertyDescriptor prop = (PropertyDescriptor)props.get(name);
        // Parameters are written only as comments; a value reaches the applet only through a
        // matching property setter.
        writer.println("    // stub" + instance + ".addParameter(\"" + escape(name) + "\",\"" + escape(value) + "\");");
        if (prop != null) {
          Class propClass = prop.getPropertyType();
          String writeMethod = prop.getWriteMethod().getName();
          // The first matching type wins. Properties of any other type are skipped. Numbers are
          // written as literal source text, and a boolean is true only for "true" in any case.
          if (IsAssignable.from(Color.class,propClass))
            writer.println("    applet" + instance + "." + writeMethod + "(new Color(" + ColorName.getColor(value).getRGB() + "));");
          else if (IsAssignable.from(Font.class,propClass))
            writer.println("    applet" + instance + "." + writeMethod + "(FontName.getFont(\"" + escape(value) + "\"));");
          else if (IsAssignable.from(ScaledNumber.class,propClass))
            writer.println("    applet" + instance + "." + writeMethod + "(new ScaledNumber(\"" + escape(value) + "\"));");
          else if (IsAssignable.from(String.class,propClass))
            writer.println("    applet" + instance + "." + writeMethod + "(\"" + escape(value) + "\");");
          else if (IsAssignable.from(int.class,propClass) || IsAssignable.from(long.class,propClass) || IsAssignable.from(double.class,propClass))
            writer.println("    applet" + instance + "." + writeMethod + "(" + value + ");");
          else if (IsAssignable.from(boolean.class,propClass))
            writer.println("    applet" + instance + "." + writeMethod + "(" + new Boolean(value).toString() + ");");
        }
      }

      // The stub is set before addApplet, and init is called only after the applet has been added.
      writer.println("    applet" + instance + ".setStub(stub" + instance + ");");
      writer.println("    addApplet(applet" + instance + ",\"" + escape(appName) + "\",stub" + instance + "," + position.x + "," + position.y + "," + width + "," + height + ",true);");
      if (hasDeclaredInit)
        writer.println("    applet" + instance + ".init();");
    }
  }

  /**
   * This class closely corresponds to the <IMG></IMG> tag in the HTML
   * file.
   */
  public class ImageInfo {
    private String name;
    private int width;
    private int height;
    private Point position;

    public ImageInfo(ParseHTMLItem item) {
      name = item.attrib("src");
      // A missing size is 0, so the image takes no width in the flow layout.
      width = getIntAttrib(item,"width",0);
      height = getIntAttrib(item,"height",0);
      position = Precompiler.this.getPosition(item,width,height);
    }

    public void println(PrintWriter writer) {
      writer.println("    addImage(\"" + name + "\"," + position.x + "," + position.y + "," + width + "," + height + ");");
    }
  }
}
