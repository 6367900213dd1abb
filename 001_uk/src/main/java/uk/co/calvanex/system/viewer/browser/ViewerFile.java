/*
 * Loads one document into a ViewerFrame. A URL ending in .class or .ser becomes a single applet
 * filling the frame. Any other URL is first tried as a precompiled panel class named after its
 * path, and otherwise is parsed as HTML-like markup. Parsing pulls items from one shared
 * enumeration: doFile dispatches top-level tags to doHead, doBody and doFrameset, and each of
 * those consumes items up to its own closing tag. Most handlers take a getTemplate flag: when it
 * is true they only record attributes into ViewerFileTemplate objects, and when it is false they
 * build components, using a loaded template's values as fallbacks. Placement uses a row-flow
 * cursor and shared width, height and static stretch factors.
 */
package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.engine.output.OutputJob;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IStretchable;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ColorName;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

/**
 * One instance handles one load of one URL. Its layout cursor, area size and applet context carry
 * over between the nested handlers it calls while parsing that document.
 */
public class ViewerFile {

	  /**
	   * The document being shown. Relative applet objects and frame sources are resolved against
	   * it, and process replaces it with an error page URL when a load fails.
	   */
	  private URL url;

	  private ViewerFrame frame;

	  private ViewerApplet owner;

	  /**
	   * Logical area available for content. It starts as the frame size and is narrowed by
	   * calculateStretch, by measuring a topmost standalone applet, and by splitting leftover
	   * space among star frames in doFrameset.
	   */
	  private int width;

	  private int height;

	  private static int count = 0;

	  /**
	   * Created on first need and then shared by every applet stub this instance creates.
	   */
	  private AppletContext context = null;

	  /**
	   * Last title text applied in display mode; it is handed to the ViewerPanel built for the
	   * body.
	   */
	  private String title = null;

	  /**
	   * Flow cursor. nextX is where the next auto-placed element starts, thisY is the top of the
	   * current row, and nextY is the lowest bottom edge seen so far, which becomes the top of the
	   * next row.
	   */
	  private int nextX = 0;

	  private int nextY = 0;

	  private int thisY = 0;

	  /**
	   * Static scaling factors shared by every ViewerFile. Zero means no stretching. They are
	   * computed only by calculateStretch for a topmost frame whose owner enables stretching, so
	   * nested frames reuse the last topmost values.
	   */
	  private static double stretch;

	  private static double stretchWidth;

	  private static double stretchHeight;

	  private ILogHandler log;

	  /**
	   * Construct a ViewerFile
	   * @param url The URL of the file to be displayed
	   * @param frame The parent frame
	   * @param owner The controlling applet
	   */
	  public ViewerFile(URL url, ViewerFrame frame, ViewerApplet owner) {
	    this.url = url;
	    this.frame = frame;
	    this.owner = owner;
	    // Snapshot of the frame size at construction; later resizing of the frame does not update
	    // these fields by itself.
	    width = frame.getSize().width;
	    height = frame.getSize().height;
	    log = IDebug.debug.getLogHandler(ViewerFile.class.getName());
	  }

	  /**
	   * Process the file
	   */
	  public void process() {
	    // The wait cursor is pushed here and popped in the finally block, so every return and
	    // exception path restores the previous cursor.
	    owner.pushCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    // This local bounds the loop to two passes: the requested URL and one error page. If the
	    // error page also fails, the loop ends with only the logged errors.
	    int count = 0;
	    try {
	      // second pass shows the error page chosen by the first
	      while (count < 2) {
	        try {
	          String file = url.getFile();
	          // Standalone applet case: either a class to instantiate or a serialized applet to
	          // read, placed alone on a new panel.
	          if (file.endsWith(".class") || file.endsWith(".ser")) {
	            boolean deserialized = false;
	            ViewerPanel viewerpanel = new ViewerPanel(frame, null, stretch, !owner.getHeavyweight());
	            frame.addComponent(viewerpanel, url);
	            // Turns the path into a class name. For example, "/demo/Clock.class" becomes
	            // "/demo/Clock", then ".demo.Clock", and after the leading dot is stripped,
	            // "demo.Clock".
	            String className = file.substring(0, file.lastIndexOf('.')).replace('/', '.').replace('\\', '.');
	            if (className.startsWith(".")) {
	              className = className.substring(1);
	            }
	            if (log.isLogTraceEnabled()) {
	              log.logTrace("parsed applet \"" + file + "\"", null);
	            }
	            Applet a;
	            if (file.endsWith(".class")) {
	              a = (Applet) this.newInstance(className);
	            } else {
	              // Resolving the file part against url itself reopens the same resource to read
	              // the serialized applet.
	              InputStream inputstream = new URL(url, file).openStream();
	              try {
	                a = (Applet) new ObjectInputStream(inputstream).readObject();
	              } finally {
	                inputstream.close();
	              }
	              deserialized = true;
	            }
	            if (context == null) {
	              context = new ViewerAppletContext(frame, owner);
	            }
	            ViewerAppletStub viewerappletstub = new ViewerAppletStub(context, url, stretch);
	            a.setStub(viewerappletstub);
	            // The simple class name, for example "Clock" from "demo.Clock", is passed to the
	            // applet as its "name" parameter.
	            String appletName = className.substring(className.lastIndexOf('.') + 1);
	            viewerappletstub.addParameter("name", appletName);
	            // Only the topmost frame is fitted to the applet. A deserialized applet keeps its
	            // stored bounds. A new instance is packed into a throwaway BorderLayout Frame to
	            // learn its preferred size, then removed so it can be added to the real panel, and
	            // the temporary frame is disposed.
	            if (frame.isTopmost()) {
	              Rectangle rectangle;
	              if (deserialized) {
	                rectangle = a.getBounds();
	              } else {
	                Frame measureFrame = new Frame();
	                measureFrame.setLayout(new BorderLayout());
	                measureFrame.add(a);
	                measureFrame.pack();
	                rectangle = a.getBounds();
	                measureFrame.remove(a);
	                measureFrame.dispose();
	              }
	              frame.setSize(rectangle.width, rectangle.height);
	              this.owner.setLocation(rectangle.x, rectangle.y);
	              width = rectangle.width;
	              height = rectangle.height;
	            }
	            // The applet sits at the origin and fills either the measured size or the frame's
	            // size, whichever width and height hold now.
	            viewerpanel.addApplet(a, appletName, viewerappletstub, 0, 0, width, height, deserialized);
	            // A stretchable applet receives the one uniform factor on both axes.
	            if (a instanceof IStretchable && stretch != 0) {
	              ((IStretchable) a).stretch(stretch, stretch);
	            }
	            frame.initComponent();
	            return;
	          }
	          try {
	            // Precompiled panel class name. For example, "/docs/index.htm" becomes
	            // "compiled.docs_index": the first character and the extension are dropped, and
	            // separators become underscores. A path with no dot throws here and so also falls
	            // back to parsing.
	            String className = "compiled." + file.substring(1, file.lastIndexOf('.')).replace('/', '_').replace('\\', '_');
	            PrecompiledPanel precompiledpanel = (PrecompiledPanel) this.newInstance(className);
	            if (log.isLogTraceEnabled()) {
	              log.logTrace("loaded precompiled HTML \"" + file + "\"", null);
	            }
	            precompiledpanel.initialize(url, frame, owner, stretch);
	            frame.addComponent(precompiledpanel, url);
	            frame.initComponent();
	            return;
	          } catch (Exception exception) {
	            this.doFile(url, null, false);
	            return;
	          }
	        } catch(ParseHTMLException exception) {
	          url = ViewerApplet.constructURL("uk/co/calvanex/system/viewer/browser/HTMLError.htm");
	          log.logError(exception.toString(), exception);
	        } catch(Exception exception) {
	          url = ViewerApplet.constructURL("uk/co/calvanex/system/viewer/browser/NotFound.htm");
	          log.logError(exception.toString(), exception);
	        }
	        ++count;
	      }
	    } finally {
	      owner.popCursor();
	    }
	  }

	  /**
	   * Parses one document and dispatches its top-level tags. In template mode it returns a
	   * ViewerFileTemplate of what it found; otherwise it returns null and builds into container,
	   * or into a new panel when container is null.
	   */
	  private ViewerFileTemplate doFile(URL url, ViewerPanel container, boolean getTemplate)
	          throws ParseHTMLException, FileNotFoundException, IOException {
	    if (log.isLogTraceEnabled()) {
	      log.logTrace("parsing file \"" + url + "\"");
	    }
	    ViewerSplash.setCurrentFile("" + url);
	    URLConnection urlconnection = url.openConnection();
	    // A non-200 HTTP status is turned into FileNotFoundException, which process reports with
	    // the not-found page. Connections that are not HTTP skip this check.
	    if (urlconnection instanceof HttpURLConnection
	            && ((HttpURLConnection) urlconnection).getResponseCode() != 200) {
	      throw new FileNotFoundException();
	    }
	    Enumeration e = XMLParser.parseAndClose(new UnicodeReader(urlconnection.getInputStream()),
	            url.getPath());
	    // vft holds the template loaded by a template tag, and vft1 is the template being recorded
	    // for this file. Because head, body and frameset read vft when they are reached, a
	    // template tag affects only the sections that come after it.
	    ViewerFileTemplate vft = null;
	    ViewerFileTemplate vft1 = null;
	    if (getTemplate) {
	      vft1 = new ViewerFileTemplate();
	    }
	    while (e.hasMoreElements()) {
	      ParseHTMLItem item = (ParseHTMLItem) e.nextElement();
	      if (!item.isTag()) {
	        ;
	      } else if (item.name().equals("head")) {
	        ViewerFileTemplate.TemplateHead vfth = doHead(item, e, vft != null ? vft.getHead() : null,
	                getTemplate);
	        if (getTemplate) {
	          vft1.setHead(vfth);
	        }
	      } else if (item.name().equals("body")) {
	        ViewerFileTemplate.TemplateBody vftb = doBody(e, item, container,
	                vft != null ? vft.getBody() : null, getTemplate);
	        if (getTemplate) {
	          vft1.setBody(vftb);
	        }
	      } else if (item.name().equals("frameset")) {
	        ViewerFileTemplate.TemplateFrameset vftf = doFrameset(e, item, frame,
	                vft != null ? vft.getFrameset() : null, getTemplate);
	        if (getTemplate) {
	          vft1.setFrameset(vftf);
	        }
	      } else if (item.name().equals("template")) {
	        // The template file is parsed in template mode; a later template tag replaces an
	        // earlier one.
	        vft = doTemplate(container, item);
	      }
	    }
	    return vft1;
	  }

	  /**
	   * Consumes items up to /head, handling title and bgsound and skipping other tags. If /head
	   * never arrives, it consumes the rest of the enumeration.
	   */
	  private ViewerFileTemplate.TemplateHead
	          doHead(ParseHTMLItem item, Enumeration e,
	                 ViewerFileTemplate.TemplateHead vft, boolean getTemplate) {
	    ViewerFileTemplate.TemplateHead vfth = null;
	    if (getTemplate) {
	      vfth = new ViewerFileTemplate.TemplateHead();
	    }
	    // Boolean.valueOf yields true only for "true" in any letter case; any other value sets
	    // modal to false.
	    String modal = item.attrib("modal");
	    if (modal != null) {
	      if (getTemplate) {
	        vfth.setModal(java.lang.Boolean.valueOf(modal));
	      } else {
	        owner.setModal(java.lang.Boolean.valueOf(modal));
	      }
	    }
	    while (e.hasMoreElements()) {
	      item = (ParseHTMLItem) e.nextElement();
	      if (item.isTag()) {
	        if (item.name().equals("title")) {
	          String titleText = doTitle(e, vft != null ? vft.getTitle() : null, getTemplate);
	          if (getTemplate) {
	            vfth.setTitle(titleText);
	          }
	        } else if (item.name().equals("bgsound")) {
	          String bgsound = doBgSound(item, vft != null ? vft.getBgsound() : null, getTemplate);
	          if (getTemplate) {
	            vfth.setBgsound(bgsound);
	          }
	        } else if (item.name().equals("/head")) {
	          break;
	        }
	      }
	    }
	    return vfth;
	  }

	  /**
	   * A template title is applied first. Each text item then replaces it, so the last text
	   * before /title wins, and the template title is returned when there is no text.
	   */
	  private String doTitle(Enumeration e, String templateTitle, boolean getTemplate) {
	    ParseHTMLItem item = null;
	    String titleText = null;
	    if (templateTitle != null) {
	      titleText = templateTitle;
	      if (!getTemplate) {
	        title = titleText;
	        owner.setTitle(titleText);
	      }
	    }
	    while (e.hasMoreElements()) {
	      item = (ParseHTMLItem) e.nextElement();
	      if (!item.isTag()) {
	        titleText = item.name();
	        if (!getTemplate) {
	          title = titleText;
	          owner.setTitle(titleText);
	        }
	      } else if (item.name().equals("/title")) {
	        break;
	      }
	    }
	    return titleText;
	  }

	  /**
	   * In template mode it only returns the src attribute. Otherwise it plays the tag's src, or
	   * the template's when the tag has none, and returns null.
	   */
	  private String doBgSound(ParseHTMLItem item, String templateSound, boolean getTemplate) {
	    String src = item.attrib("src");
	    if (getTemplate) {
	      return src;
	    }
	    if (src != null || templateSound != null) {
	      AudioClip audioclip = (new ConfigFile(src != null ? src : templateSound)).getAudioClip();
	      if (audioclip != null) {
	        owner.playSound(audioclip);
	      }
	    }
	    return null;
	  }

	  private ViewerFileTemplate.TemplateBody doBody(Enumeration e, ParseHTMLItem item,
	          ViewerPanel panel, ViewerFileTemplate.TemplateBody vft, boolean getTemplate)
	          throws ParseHTMLException, FileNotFoundException, IOException {
	    ViewerFileTemplate.TemplateBody vftb = null;
	    if (getTemplate) {
	      vftb = new ViewerFileTemplate.TemplateBody();
	    }
	    // Only a body without a given panel, meaning a top-level body rather than an included one,
	    // computes geometry, creates the panel and later calls initComponent. Included files draw
	    // into the including panel.
	    boolean initFlag = false;
	    if (panel == null) {
	      initFlag = true;
	      int templateX = -1;
	      int templateY = -1;
	      int templateWidth = -1;
	      int templateHeight = -1;
	      if (vft != null) {
	        templateX = vft.getX() != null ? vft.getX().intValue() : -1;
	        templateY = vft.getY() != null ? vft.getY().intValue() : -1;
	        templateWidth = vft.getWidth() != null ? vft.getWidth().intValue() : -1;
	        templateHeight = vft.getHeight() != null ? vft.getHeight().intValue() : -1;
	      }
	      int w = getIntAttrib(item, "width", templateWidth != -1 ? templateWidth : -1);
	      int h = getIntAttrib(item, "height", templateHeight != -1 ? templateHeight : -1);
	      // Precedence for x is the x attribute, then the template's x, then the left attribute,
	      // then -1; y uses y, template y and top in the same way. Width and height come from the
	      // attribute, then the template.
	      int x = getIntAttrib(item, "x", templateX != -1 ? templateX : getIntAttrib(item, "left", -1));
	      int y = getIntAttrib(item, "y", templateY != -1 ? templateY : getIntAttrib(item, "top", -1));
	      // The template records only values that were given, before defaults are filled in.
	      if (getTemplate) {
	        if (x != -1) {
	          vftb.setX(new Integer(x));
	        }
	        if (y != -1) {
	          vftb.setY(new Integer(y));
	        }
	        if (w != -1) {
	          vftb.setWidth(new Integer(w));
	        }
	        if (h != -1) {
	          vftb.setHeight(new Integer(h));
	        }
	      }
	      // Defaults are the origin and the current area. For example, a body with width=640 and
	      // no height in an 800x600 area gives w=640 and h=600.
	      if (x == -1) {
	        x = 0;
	      }
	      if (y == -1) {
	        y = 0;
	      }
	      if (w == -1) {
	        w = width;
	      }
	      if (h == -1) {
	        h = height;
	      }
	      calculateStretch(w, h, x, y);
	      if (!getTemplate) {
	        panel = new ViewerPanel(frame, title, stretch, !owner.getHeavyweight());
	        frame.addComponent(panel, url);
	      }
	    }
	    // Background colour and image are applied only if the panel has none yet. Because the
	    // including body sets them before processing its include tags, the outer page's choice is
	    // kept.
	    if (getTemplate || !panel.isBackgroundColourSet()) {
	      String itemBgcolor = item.attrib("bgcolor");
	      String templateBgcolor = vft != null ? vft.getBgcolor() : null;
	      if (itemBgcolor != null || templateBgcolor != null) {
	        String colour = itemBgcolor != null ? itemBgcolor : templateBgcolor;
	        if (getTemplate) {
	          vftb.setBgcolor(colour);
	        } else {
	          Color color = ColorName.getColor(colour);
	          // ColorName returns null for a name it does not recognise, and the background is
	          // then left unchanged.
	          if (color != null && !getTemplate) {
	            panel.setBackground(color);
	          }
	        }
	      }
	    }
	    if (getTemplate || panel.getImage() == null) {
	      String itemBackground = item.attrib("background");
	      String templateBackground = vft != null ? vft.getBackground() : null;
	      if (itemBackground != null || templateBackground != null) {
	        String background = itemBackground != null ? itemBackground : templateBackground;
	        if (getTemplate) {
	          vftb.setBackground(background);
	        } else {
	          panel.setImage(background);
	        }
	      }
	    }
	    // Template includes and images are added before the body's own tags. Template applets are
	    // only indexed here.
	    Vector includes = (vft != null ? vft.getIncludes() : new Vector());
	    for (int i = 0; i < includes.size(); i++) {
	      ViewerFileTemplate.TemplateInclude vfti = this.doFile(panel, null,
	              (ViewerFileTemplate.TemplateInclude) includes.elementAt(i), getTemplate);
	      if (getTemplate) {
	        vftb.addInclude(vfti);
	      }
	    }
	    Vector images = (vft != null ? vft.getImages() : new Vector());
	    for (int i = 0; i < images.size(); i++) {
	      this.doImg(panel, null, (ViewerFileTemplate.TemplateImage) images.elementAt(i), getTemplate);
	    }
	    Vector applets = (vft != null ? vft.getApplets() : new Vector());
	    // Named template applets are keyed by name. A body applet with the same name uses that
	    // entry as a fallback for code, object, position and parameters, and removes it. Unnamed
	    // template applets are never entered, so they are never created.
	    Hashtable appletsHash = new Hashtable();
	    for (int i = 0; i < applets.size(); i++) {
	      ViewerFileTemplate.TemplateApplet vft_applet =
	            (ViewerFileTemplate.TemplateApplet) applets.elementAt(i);
	      if (vft_applet.getName() != null) {
	        appletsHash.put(vft_applet.getName(), vft_applet);
	      }
	    }
	    // Reads items up to /body. Text and unknown tags are skipped.
	    while (e.hasMoreElements()) {
	      item = (ParseHTMLItem) e.nextElement();
	      if (!item.isTag()) {
	        ;
	      } else if (item.name().equals("include")) {
	        ViewerFileTemplate.TemplateInclude vfti = doFile(panel, item, null, getTemplate);
	        if (getTemplate) {
	          vftb.addInclude(vfti);
	        }
	      } else if (item.name().equals("applet")) {
	        ViewerFileTemplate.TemplateApplet vfta = doApplet(panel, e, item, null, appletsHash, getTemplate);
	        if (getTemplate) {
	          vftb.addApplet(vfta);
	        }
	      } else if (item.name().equals("img")) {
	        ViewerFileTemplate.TemplateImage vfti = doImg(panel, item, null, getTemplate);
	        if (getTemplate) {
	          vftb.addImage(vfti);
	        }
	      } else if (item.name().equals("p")) {
	        doParagraph();
	      } else if (item.name().equals("/body")) {
	        break;
	      }
	    }
	    // Template applets not claimed by a body applet are created after the body's own content,
	    // in Hashtable enumeration order rather than template order.
	    Enumeration he_elements = appletsHash.elements();
	    while (he_elements.hasMoreElements()) {
	      ViewerFileTemplate.TemplateApplet vfta = (ViewerFileTemplate.TemplateApplet) he_elements.nextElement();
	      ViewerFileTemplate.TemplateApplet vfta1 = doApplet(panel, e, null, vfta, null, getTemplate);
	      if (getTemplate) {
	        vftb.addApplet(vfta1);
	      }
	    }
	    // initComponent is called only for the panel this call created.
	    if (initFlag && !getTemplate) {
	      frame.initComponent();
	    }
	    return vftb;
	  }

	  /**
	   * Splits parentFrame into child ViewerFrames along rows or columns, places them in a
	   * ViewerFrameset, and then fills each slot from the nested frame and frameset tags in
	   * document order.
	   */
	  private ViewerFileTemplate.TemplateFrameset doFrameset(Enumeration e,
	          ParseHTMLItem item, ViewerFrame parentFrame, ViewerFileTemplate.TemplateFrameset vft,
	          boolean getTemplate) throws ParseHTMLException, IOException {
	    Vector frames = new Vector();
	    Vector starFrames = new Vector();
	    boolean byColumns = false;
	    ViewerFileTemplate.TemplateFrameset vftf = null;
	    if (getTemplate) {
	      vftf = new ViewerFileTemplate.TemplateFrameset();
	    }
	    // A nested frameset receives null when the enclosing frameset has no slot left for it.
	    if (parentFrame == null) {
	      throw new FatalError(new Exception("Too Many frames specified"));
	    }
	    int templateX = -1;
	    int templateY = -1;
	    int templateWidth = -1;
	    int templateHeight = -1;
	    if (vft != null) {
	      templateX = vft.getX() != null ? vft.getX().intValue() : -1;
	      templateY = vft.getY() != null ? vft.getY().intValue() : -1;
	      templateWidth = vft.getWidth() != null ? vft.getWidth().intValue() : -1;
	      templateHeight = vft.getHeight() != null ? vft.getHeight().intValue() : -1;
	    }
	    // Here the defaults are the current area and 0, so w or h is -1 only when the attribute
	    // explicitly says -1.
	    int w = getIntAttrib(item, "width", templateWidth != -1 ? templateWidth : width);
	    int h = getIntAttrib(item, "height", templateHeight != -1 ? templateHeight : height);
	    int x = getIntAttrib(item, "x", templateX != -1 ? templateX : getIntAttrib(item, "left", 0));
	    int y = getIntAttrib(item, "y", templateY != -1 ? templateY : getIntAttrib(item, "top", 0));
	    if (getTemplate) {
	      vftf.setX(new Integer(x));
	      vftf.setY(new Integer(y));
	      if (w != -1) {
	        vftf.setWidth(new Integer(w));
	      }
	      if (h != -1) {
	        vftf.setHeight(new Integer(h));
	      }
	    }
	    if (w == -1) {
	      w = width;
	    }
	    if (h == -1) {
	      h = height;
	    }
	    calculateStretch(w, h, x, y);
	    String templateRows = vft != null ? vft.getRows() : null;
	    String templateCols = vft != null ? vft.getCols() : null;
	    // Source order: the rows attribute, then the template's rows, and otherwise columns mode
	    // using the cols attribute, then the template's cols.
	    String rows_cols = item.attrib("rows");
	    if (rows_cols == null) {
	      if (templateRows != null) {
	        rows_cols = templateRows;
	      } else {
	        byColumns = true;
	        rows_cols = item.attrib("cols");
	      }
	    }
	    if (getTemplate) {
	      vftf.setRows(byColumns ? null : rows_cols);
	    }
	    // With neither rows nor cols, the error is logged and null is returned before any frameset
	    // component is added.
	    if (rows_cols == null) {
	      if (templateCols != null) {
	        rows_cols = templateCols;
	      } else {
	        log.logError("frameset does not specify rows or cols", null);
	        return null;
	      }
	    }
	    if (getTemplate) {
	      vftf.setCols(byColumns ? rows_cols : null);
	    }
	    ViewerFrameset frameSet = new ViewerFrameset(byColumns);
	    if (!getTemplate) {
	      parentFrame.addComponent(frameSet, url);
	    }
	    // From here x and y accumulate fixed sizes along the split axis. The other dimension of
	    // each frame starts as the whole area.
	    w = width;
	    h = height;
	    x = 0;
	    y = 0;
	    StringTokenizer st = new StringTokenizer(rows_cols, ",");
	    while (st.hasMoreTokens()) {
	      ViewerFrame new_frame = new ViewerFrame(parentFrame, owner);
	      rows_cols = st.nextToken();
	      // A "*" frame gets 0 along the split axis for now and is sized after all fixed sizes are
	      // known.
	      if (rows_cols.equals("*")) {
	        starFrames.addElement(new_frame);
	        if (byColumns) {
	          w = 0;
	        } else {
	          h = 0;
	        }
	      } else {
	        // A token that is neither "*" nor a plain integer throws NumberFormatException, which
	        // process reports with the not-found page.
	        int i = Integer.parseInt(rows_cols);
	        if (byColumns) {
	          w = i;
	        } else {
	          h = i;
	        }
	      }
	      new_frame.setSize(w, h);
	      frames.addElement(new_frame);
	      if (byColumns) {
	        x += w;
	      } else {
	        y += h;
	      }
	    }
	    // Leftover space is shared equally among star frames, with integer division. For example,
	    // cols="200,*,*" with width 800 leaves x=200, so each star frame gets (800-200)/2=300. The
	    // width field itself keeps 300 for later calculations.
	    if (!starFrames.isEmpty()) {
	      if (byColumns) {
	        width = (width - x) / starFrames.size();
	      } else {
	        height = (height - y) / starFrames.size();
	      }
	      Enumeration e1 = starFrames.elements();
	      while (e1.hasMoreElements()) {
	        ((ViewerFrame) e1.nextElement()).setSize(width, height);
	      }
	    }
	    x = 0;
	    y = 0;
	    // Frames are placed end to end. When stretched, positions scale by the uniform factor and
	    // sizes by each axis factor.
	    Enumeration e_frames = frames.elements();
	    while (e_frames.hasMoreElements()) {
	      ViewerFrame new_frame = (ViewerFrame) e_frames.nextElement();
	      Dimension dim = new_frame.getSize();
	      if (stretch != 0) {
	        frameSet.addFrame(new_frame, (int) (x * stretch), (int) (y * stretch),
	                (int) (dim.width * stretchWidth), (int) (dim.height * stretchHeight));
	      } else {
	        frameSet.addFrame(new_frame, x, y, dim.width, dim.height);
	      }
	      if (byColumns) {
	        x += dim.width;
	      } else {
	        y += dim.height;
	      }
	    }
	    // i indexes both the child frame slots and the template's subframes, and it advances only
	    // while slots remain. Extra frame or frameset tags get a null parent, which raises
	    // FatalError outside template mode.
	    int i = 0;
	    while (e.hasMoreElements()) {
	      item = (ParseHTMLItem) e.nextElement();
	      if (!item.isTag()) {
	        ;
	      } else if (item.name().equals("frameset")) {
	        ViewerFileTemplate.TemplateFrameset vftf1 = null;
	        if (vft != null) {
	          Object o = (i < vft.getSubFrames().size()
	                  ? vft.getSubFrames().elementAt(i) : null);
	          if (o instanceof ViewerFileTemplate.TemplateFrameset) {
	            vftf1 = (ViewerFileTemplate.TemplateFrameset) o;
	          }
	        }
	        ViewerFileTemplate.TemplateFrameset vftf2 = this.doFrameset(e, item,
	                (i < frames.size() ? (ViewerFrame) frames.elementAt(i++) : null),
	                vftf1, getTemplate);
	        if (getTemplate) {
	          vftf.addSubFrame(vftf2);
	        }
	      } else if (item.name().equals("frame")) {
	        ViewerFileTemplate.TemplateFrame vftf1 = null;
	        if (vft != null) {
	          Object o = (i < vft.getSubFrames().size()
	                  ? vft.getSubFrames().elementAt(i) : null);
	          if (o instanceof ViewerFileTemplate.TemplateFrame) {
	            vftf1 = (ViewerFileTemplate.TemplateFrame) o;
	          }
	        }
	        ViewerFileTemplate.TemplateFrame vftf2 = doFrame(item,
	                (i < frames.size() ? (ViewerFrame) frames.elementAt(i++) : null),
	                vftf1, getTemplate);
	        if (getTemplate) {
	          vftf.addSubFrame(vftf2);
	        }
	      } else if (item.name().equals("/frameset")) {
	        break;
	      }
	    }
	    if (!getTemplate) {
	      parentFrame.initComponent();
	    }
	    return vftf;
	  }

	  /**
	   * Handles an include tag, or a template include when item is null. In display mode the named
	   * file is parsed into the same panel; in template mode only the file name is recorded.
	   */
	  private ViewerFileTemplate.TemplateInclude
	          doFile(ViewerPanel panel, ParseHTMLItem item,
	                 ViewerFileTemplate.TemplateInclude vft, boolean getTemplate)
	          throws ParseHTMLException, FileNotFoundException, IOException {
	    String file = null;
	    if (item != null) {
	      file = item.attrib("file");
	    } else {
	      file = vft.getFile();
	    }
	    ViewerFileTemplate.TemplateInclude vfti = null;
	    if (getTemplate) {
	      vfti = new ViewerFileTemplate.TemplateInclude();
	      vfti.setFile(file);
	    }
	    if (!getTemplate && file != null) {
	      this.doFile(constructURL(file), panel, false);
	    }
	    return vfti;
	  }

	  /**
	   * Returns null when the template tag has no file attribute; otherwise it returns that file's
	   * parsed template.
	   */
	  private ViewerFileTemplate doTemplate(ViewerPanel panel, ParseHTMLItem item)
	          throws ParseHTMLException, IOException {
	    String filename = item.attrib("file");
	    if (filename != null) {
	      return this.doFile(constructURL(filename), panel, true);
	    }
	    return null;
	  }

	  /**
	   * Construct a URL from a filename. If the specified filename is not a valid URL then it is
	   * assumed to be a file in the classpath; a file URL stands for its path there
	   *
	   * @param filename The filename to convert
	   * @return The URL corresponding to the filename
	   */
	  public static URL constructURL(String filename) {
	    // A URL with a protocol other than file is returned unchanged. A file URL is reduced to
	    // its path, and a string that is not a URL falls through as given.
	    try {
	      URL url = new URL(filename);
	      if (!url.getProtocol().equals("file")) {
	        return url;
	      }
	      filename = url.getPath();
	    } catch (MalformedURLException m) {
	    }
	    // Normalises to a rooted, slash-separated path. For example, "docs\a.htm" on a
	    // backslash-separator system becomes "/docs/a.htm".
	    filename = filename.replace(File.separatorChar, '/');
	    if (!filename.startsWith("/")) {
	      filename = "/" + filename;
	    }
	    // new URL throws MalformedURLException when no handler is registered for the protocol. The
	    // chain therefore tries "viewer", then "classpath", then a class resource, then a file
	    // under the working directory.
	    try {
	      return new URL("viewer", "", filename);
	    } catch(MalformedURLException m2) {
	      try {
	        return new URL("classpath", "", filename);
	      } catch(MalformedURLException m3) {
	        URL url = ViewerApplet.class.getResource(filename);
	        if (url != null) return url;
	        try {
	          return new URL("file", "", System.getProperty("user.dir").
	                  replace(File.separatorChar, '/') + filename);
	        } catch(MalformedURLException m4) {
	          return ViewerApplet.class.getResource(filename);
	        }
	      }
	    }
	  }

	  /**
	   * Creates one applet from an applet tag, or from a template applet when item is null, then
	   * consumes items up to /applet, collecting param values.
	   */
	  private ViewerFileTemplate.TemplateApplet doApplet(ViewerPanel panel, Enumeration e,
	          ParseHTMLItem item, ViewerFileTemplate.TemplateApplet vft,
	          Hashtable applets, boolean getTemplate) {
	    Applet applet = null;
	    ViewerAppletStub stub = null;
	    String name = null;
	    boolean deserializeFlag = false;
	    String classname = null;
	    ViewerFileTemplate.TemplateApplet vft1 = null;
	    ViewerFileTemplate.TemplateApplet vft2 = null;
	    if (getTemplate) {
	      vft2 = new ViewerFileTemplate.TemplateApplet();
	    }
	    if (item != null) {
	      name = item.attrib("name");
	    } else {
	      name = vft.getName();
	    }
	    // The matching template applet is removed from the hash so it is not created a second time
	    // at the end of the body.
	    if (name != null && applets != null) {
	      vft1 = (ViewerFileTemplate.TemplateApplet) applets.get(name);
	      if (vft1 != null) {
	        applets.remove(name);
	      }
	    }
	    if (item != null) {
	      classname = item.attrib("code");
	      if (classname == null && vft1 != null) {
	        classname = vft1.getCode();
	      }
	    } else {
	      classname = vft.getCode();
	    }
	    if (getTemplate) {
	      vft2.setCode(classname);
	      vft2.setName(name);
	    }
	    try {
	      // The code path normalises the class name. For example, "demo/Clock.class" becomes
	      // "demo.Clock". Without code, the object attribute names a serialized applet resolved
	      // against the document URL.
	      if (classname != null) {
	        classname = classname.replace('/', '.');
	        classname = classname.replace('\\', '.');
	        if (classname.endsWith(".class")) {
	          classname = classname.substring(0, classname.length() - 6);
	        }
	        if (log.isLogTraceEnabled()) {
	          log.logTrace("parsed applet \"" + classname + "\": name=" + name, null);
	        }
	        if (!getTemplate) {
	          applet = (Applet) this.newInstance(classname);
	          ViewerSplash.setCurrentApplet(classname, name);
	        }
	      } else {
	        if (item != null) {
	          classname = item.attrib("object");
	          if (classname == null && vft1 != null) {
	            classname = vft1.getObject();
	          }
	        } else {
	          classname = vft.getObject();
	        }
	        if (getTemplate) {
	          vft2.setObject(classname);
	        }
	        if (log.isLogTraceEnabled()) {
	          log.logTrace("parsed object \"" + classname + "\"", null);
	        }
	        if (!getTemplate) {
	          InputStream inputstream = (new URL(url, classname)).openStream();
	          try {
	            applet = (Applet) new ObjectInputStream(inputstream).readObject();
	          } finally {
	            inputstream.close();
	          }
	          deserializeFlag = true;
	        }
	      }
	    } catch(Exception exception) {
	      log.logError("applet \"" + classname + "\" not found", exception);
	      return null;
	    }
	    int w = 0, h = 0;
	    Point point = null;
	    if (item != null) {
	      int templateX = -1;
	      int templateY = -1;
	      int templateWidth = -1;
	      int templateHeight = -1;
	      if (vft1 != null) {
	        templateX = vft1.getX() != null ? vft1.getX().intValue() : -1;
	        templateY = vft1.getY() != null ? vft1.getY().intValue() : -1;
	        templateWidth = vft1.getWidth() != null ? vft1.getWidth().intValue() : -1;
	        templateHeight = vft1.getHeight() != null ? vft1.getHeight().intValue() : -1;
	      }
	      w = getIntAttrib(item, "width", templateWidth != -1 ? templateWidth : -1);
	      h = getIntAttrib(item, "height", templateHeight != -1 ? templateHeight : -1);
	      // The first reads apply x over the template over left; the later reads let left and top
	      // override x and y when both are present.
	      int x = getIntAttrib(item, "x", templateX != -1 ? templateX : getIntAttrib(item, "left", -1));
	      int y = getIntAttrib(item, "y", templateY != -1 ? templateY : getIntAttrib(item, "top", -1));
	      w = getIntAttrib(item, "width", w);
	      h = getIntAttrib(item, "height", h);
	      x = getIntAttrib(item, "left", x);
	      y = getIntAttrib(item, "top", y);
	      // A negative x or y sends the applet to the flow cursor.
	      point = getPosition(x, y, w, h);
	      if (getTemplate) {
	        vft2.setX(new Integer(point.x));
	        vft2.setY(new Integer(point.y));
	        vft2.setWidth(new Integer(w));
	        vft2.setHeight(new Integer(h));
	      }
	    } else {
	      // For a template-only applet, a missing size becomes 0 and a missing position becomes
	      // -1, which means automatic placement.
	      int x = -1;
	      int y = -1;
	      if (vft.getWidth() != null) {
	        w = vft.getWidth().intValue();
	      }
	      if (vft.getHeight() != null) {
	        h = vft.getHeight().intValue();
	      }
	      if (vft.getX() != null) {
	        x = vft.getX().intValue();
	      }
	      if (vft.getY() != null) {
	        y = vft.getY().intValue();
	      }
	      if (getTemplate) {
	        if (x != -1) {
	          vft2.setX(new Integer(x));
	        }
	        if (y != -1) {
	          vft2.setY(new Integer(y));
	        }
	        vft2.setWidth(new Integer(w));
	        vft2.setHeight(new Integer(h));
	      }
	      point = getPosition(x, y, w, h);
	    }
	    if (!getTemplate) {
	      if (context == null) {
	        context = new ViewerAppletContext(frame, owner);
	      }
	      stub = new ViewerAppletStub(context, url, stretch);
	      applet.setStub(stub);
	    }
	    // With no name given, the last dotted segment of the class name is used.
	    if (name == null) {
	      name = classname.substring(classname.lastIndexOf('.') + 1);
	      if (getTemplate) {
	        vft2.setName(name);
	      }
	    }
	    // Initial parameters come from the template applet when one was passed, otherwise from the
	    // matched named template; the two are not merged.
	    if (!getTemplate) {
	      Vector paramsToAdd = new Vector();
	      if (vft1 != null) {
	        paramsToAdd = vft1.getParameters();
	      }
	      if (vft != null) {
	        paramsToAdd = vft.getParameters();
	      }
	      for (int count = 0; count < paramsToAdd.size(); count++) {
	        ViewerFileTemplate.TemplateAppletParameter vfta_param =
	                (ViewerFileTemplate.TemplateAppletParameter) paramsToAdd.elementAt(count);
	        stub.addParameter(vfta_param.getName(), vfta_param.getValue());
	      }
	    }
	    while (e.hasMoreElements()) {
	      item = (ParseHTMLItem) e.nextElement();
	      if (!item.isTag()) {
	        ;
	      } else if (item.name().equals("/applet")) {
	        break;
	      } else if (item.name().equals("param") && (applet != null || getTemplate)) {
	        String paramName = item.attrib("name");
	        String paramValue = item.attrib("value");
	        if (!getTemplate) {
	          stub.addParameter(paramName, paramValue);
	        }
	        if (getTemplate) {
	          ViewerFileTemplate.TemplateAppletParameter param =
	                  new ViewerFileTemplate.TemplateAppletParameter();
	          param.setName(paramName);
	          param.setValue(paramValue);
	          vft2.addParameter(param);
	        }
	        // A param called "name" renames the applet; the final name is added last, after every
	        // other parameter.
	        if ("name".equals(paramName)) {
	          name = paramValue;
	        }
	      }
	    }
	    if (!getTemplate) {
	      stub.addParameter("name", name);
	      panel.addApplet(applet, name, stub, point.x, point.y, w, h, deserializeFlag);
	      if (applet instanceof IStretchable) {
	        if (stretch != 0) {
	          ((IStretchable) applet).stretch(stretch, stretch);
	        }
	      }
	    }
	    return vft2;
	  }

	  /**
	   * Adds an image from an img tag or a template image. Without a src nothing is added and null
	   * is returned, so such images are also left out of recorded templates.
	   */
	  private ViewerFileTemplate.TemplateImage
	          doImg(ViewerPanel panel, ParseHTMLItem item, ViewerFileTemplate.TemplateImage vft,
	                boolean getTemplate) {
	    String srcname = null;
	    int w = 0;
	    int h = 0;
	    Point point = null;
	    ViewerFileTemplate.TemplateImage vfti = null;
	    if (getTemplate) {
	      vfti = new ViewerFileTemplate.TemplateImage();
	    }
	    if (item != null) {
	      // A missing size becomes 0, so the image takes no room in the flow cursor.
	      w = getIntAttrib(item, "width", 0);
	      h = getIntAttrib(item, "height", 0);
	      point = getPosition(item, w, h);
	      srcname = item.attrib("src");
	    } else if (vft != null) {
	      w = vft.getWidth() != null ? vft.getWidth().intValue() : 0;
	      h = vft.getHeight() != null ? vft.getHeight().intValue() : 0;
	      int x = vft.getX() != null ? vft.getX().intValue() : -1;
	      int y = vft.getY() != null ? vft.getY().intValue() : -1;
	      point = getPosition(x, y, w, h);
	      srcname = vft.getSrc();
	    }
	    if (srcname == null) {
	      return null;
	    }
	    if (getTemplate) {
	      vfti.setWidth(new Integer(w));
	      vfti.setHeight(new Integer(h));
	      vfti.setX(new Integer(point.x));
	      vfti.setY(new Integer(point.y));
	      vfti.setSrc(srcname);
	    }
	    if (log.isLogTraceEnabled()) {
	      log.logTrace("parsed image \"" + srcname + "\"", null);
	    }
	    if (!getTemplate) {
	      panel.addImage(srcname, point.x, point.y, w, h);
	    }
	    return vfti;
	  }

	  /**
	   * Fills one frame slot by naming it and showing its src resolved against the document URL. A
	   * missing src is logged and the slot is left empty.
	   */
	  private ViewerFileTemplate.TemplateFrame
	          doFrame(ParseHTMLItem item, ViewerFrame parentFrame,
	                  ViewerFileTemplate.TemplateFrame vft, boolean getTemplate)
	          throws ParseHTMLException, IOException {
	    ViewerFileTemplate.TemplateFrame vftf = null;
	    if (getTemplate) {
	      vftf = new ViewerFileTemplate.TemplateFrame();
	    }
	    if (parentFrame == null && !getTemplate) {
	      throw new FatalError(new Exception("Too Many frames specified"));
	    }
	    String srcname = item.attrib("src");
	    if (srcname == null) {
	      log.logError("file \"" + srcname + "\" not found", null);
	      return null;
	    }
	    String name = item.attrib("name");
	    if (getTemplate) {
	      vftf.setSrc(srcname);
	      vftf.setName(name);
	    }
	    if (!getTemplate) {
	      parentFrame.setName(name);
	      parentFrame.showDocument(new URL(url, srcname), true);
	    }
	    return vftf;
	  }

	  /**
	   * Starts a new row: the next auto-placed element goes to x 0 below the tallest element so
	   * far.
	   */
	  private void doParagraph() {
	    nextX = 0;
	    thisY = nextY;
	  }

	  /**
	   * Here x and y take precedence over left and top, which is the reverse of doApplet.
	   */
	  private Point getPosition(ParseHTMLItem item, int w, int h) {
	    int x = getIntAttrib(item, "left", -1);
	    int y = getIntAttrib(item, "top", -1);
	    x = getIntAttrib(item, "x", x);
	    y = getIntAttrib(item, "y", y);
	    return getPosition(x, y, w, h);
	  }

	  /**
	   * Flow placement. If either coordinate is negative, both are replaced by the cursor,
	   * wrapping first when the item would pass width. For example, with width 400, nextX 300 and
	   * w 150, it wraps to (0, nextY). An explicit position also moves the cursor, so the next
	   * auto element follows to its right.
	   */
	  private Point getPosition(int x, int y, int w, int h) {
	    if (x < 0 || y < 0) {
	      if (nextX + w > width) {
	        nextX = 0;
	        thisY = nextY;
	      }
	      x = nextX;
	      y = thisY;
	    }
	    nextX = x + w;
	    thisY = y;
	    if (nextY < y + h) {
	      nextY = y + h;
	    }
	    return new Point(x, y);
	  }

	  /**
	   * A missing attribute or a non-integer value such as "50%" yields the default.
	   */
	  private int getIntAttrib(ParseHTMLItem item, String s, int i) {
	    try {
	      String value = item.attrib(s);
	      return value == null ? i : Integer.parseInt(value);
	    } catch(NumberFormatException e) {
	      return i;
	    }
	  }

	  /**
	   * For a topmost stretching frame, the factors are the frame bounds divided by the content
	   * extent including its offset. For example, a 1024x768 frame with 800x400 content at 0,0
	   * gives 1.28 and 1.92, and the uniform stretch is the smaller, 1.28.
	   */
	  private void calculateStretch(int w, int h, int x, int y) {
	    boolean topmost = frame.isTopmost();
	    if (topmost && owner.getStretch()) {
	      Rectangle rect = frame.getBounds();
	      stretchWidth = (double) rect.width / (w + x);
	      stretchHeight = (double) rect.height / (h + y);
	      stretch = (stretchWidth < stretchHeight) ? stretchWidth : stretchHeight;
	      OutputJob.setStretch(stretch);
	    }
	    // When stretched, the logical area becomes exactly w by h. Otherwise width and height only
	    // shrink to fit, and 0 counts as unset.
	    if (stretch != 0.0) {
	      width = w;
	      height = h;
	    } else {
	      if (width == 0 || width > w) {
	        width = w;
	      }
	      if (height == 0 || height > h) {
	        height = h;
	      }
	    }
	    // Only the topmost frame is resized and moved: to the logical size when unstretched, or
	    // scaled per axis with its position scaled uniformly.
	    if (topmost) {
	      if (stretch == 0.0) {
	        frame.setSize(width, height);
	        owner.setLocation(x, y);
	      } else {
	        frame.setSize((int) (width * stretchWidth), (int) (height * stretchHeight));
	        owner.setLocation((int) (x * stretch), (int) (y * stretch));
	      }
	    }
	  }

	  /**
	   * Loads the class by name and calls its no-argument constructor. Failures reach the caller
	   * as the declared exceptions, or as other runtime errors.
	   */
	  private Object newInstance(String className)
	          throws ClassNotFoundException, IllegalAccessException, InstantiationException {
	    Class c = Class.forName(className);
	    return c.newInstance();
	  }

	}
