/*
 * Holds a parsed template as plain beans that do no parsing or checking of their own: a head, a
 * body and a frameset, each set by whoever builds the tree. The body, the frameset, images and
 * applets extend TemplateBounds, so each carries an optional x, y, width and height. The body
 * keeps its includes, images and applets in three separate lists, while a frameset keeps its
 * frames and nested framesets in one untyped list. Every list getter returns the stored Vector
 * itself, not a copy.
 */
package uk.co.calvanex.system.viewer.browser;

import java.util.Vector;

/**
 * The parsed form of a page named by a <code>&lt;template file=...&gt;</code> tag. A page that
 * names a template takes the template's head, body and frameset values wherever it gives none of
 * its own.
 */
public class ViewerFileTemplate {

  /**
   * Each of the three parts stays null until its setter runs; a page without a frameset simply
   * leaves that one unset.
   */
  private TemplateHead head;

  private TemplateBody body;

  private TemplateFrameset frameset;

  public TemplateHead getHead() {
    return head;
  }

  public void setHead(TemplateHead head) {
    this.head = head;
  }

  public TemplateBody getBody() {
    return body;
  }

  public void setBody(TemplateBody body) {
    this.body = body;
  }

  public TemplateFrameset getFrameset() {
    return frameset;
  }

  public void setFrameset(TemplateFrameset frameset) {
    this.frameset = frameset;
  }

  /**
   * Position and size, given as <code>null</code> where the template leaves them open.
   */
  static abstract class TemplateBounds {

    /**
     * Boxed Integer rather than int, so that null can say the template left the value open, where
     * an int's zero would read as a real position.
     */
    private Integer x;

    private Integer y;

    private Integer width;

    private Integer height;

    public Integer getX() {
      return x;
    }

    public void setX(Integer x) {
      this.x = x;
    }

    public Integer getY() {
      return y;
    }

    public void setY(Integer y) {
      this.y = y;
    }

    public Integer getWidth() {
      return width;
    }

    public void setWidth(Integer width) {
      this.width = width;
    }

    public Integer getHeight() {
      return height;
    }

    public void setHeight(Integer height) {
      this.height = height;
    }
  }

  /**
   * The <code>&lt;head&gt;</code> of a template.
   */
  public static class TemplateHead {

    private String title;

    private String bgsound;

    /**
     * Boolean so that null can mean the head gave no modal value, as distinct from false.
     */
    private Boolean modal;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getBgsound() {
      return bgsound;
    }

    public void setBgsound(String bgsound) {
      this.bgsound = bgsound;
    }

    public void setModal(Boolean modal) {
      this.modal = modal;
    }
  }

  /**
   * The <code>&lt;body&gt;</code> of a template, with its includes, images and applets in page
   * order.
   */
  public static class TemplateBody extends TemplateBounds {

    private String bgcolor;

    private String background;

    /**
     * The lists are made with the object, so the getters never return null; each add method
     * appends, keeping the order of the calls.
     */
    private Vector includes = new Vector();

    private Vector images = new Vector();

    private Vector applets = new Vector();

    public String getBgcolor() {
      return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
      this.bgcolor = bgcolor;
    }

    public String getBackground() {
      return background;
    }

    public void setBackground(String background) {
      this.background = background;
    }

    /**
     * Returns the live Vector, so changes made through it show in this body.
     */
    public Vector getIncludes() {
      return includes;
    }

    public void addInclude(TemplateInclude include) {
      includes.addElement(include);
    }

    public Vector getImages() {
      return images;
    }

    public void addImage(TemplateImage image) {
      images.addElement(image);
    }

    public Vector getApplets() {
      return applets;
    }

    public void addApplet(TemplateApplet applet) {
      applets.addElement(applet);
    }
  }

  /**
   * A <code>&lt;frameset&gt;</code>; its sub-frames are TemplateFrame and TemplateFrameset
   * objects in page order.
   */
  public static class TemplateFrameset extends TemplateBounds {

    /**
     * Kept as the attribute text, unparsed.
     */
    private String rows;

    private String cols;

    /**
     * Holds TemplateFrame and nested TemplateFrameset objects together, so a reader must test each
     * element's type.
     */
    private Vector subFrames = new Vector();

    public String getRows() {
      return rows;
    }

    public void setRows(String rows) {
      this.rows = rows;
    }

    public String getCols() {
      return cols;
    }

    public void setCols(String cols) {
      this.cols = cols;
    }

    public Vector getSubFrames() {
      return subFrames;
    }

    public void addSubFrame(Object subFrame) {
      subFrames.addElement(subFrame);
    }
  }

  /**
   * A <code>&lt;frame&gt;</code>.
   */
  public static class TemplateFrame {

    /**
     * TemplateFrame does not extend TemplateBounds, so a frame keeps no position or size of its
     * own.
     */
    private String src;

    private String name;

    public void setSrc(String src) {
      this.src = src;
    }

    public void setName(String name) {
      this.name = name;
    }
  }

  /**
   * An <code>&lt;include file=...&gt;</code>.
   */
  public static class TemplateInclude {

    /**
     * The name as written in the tag; nothing here resolves or reads it.
     */
    private String file;

    public String getFile() {
      return file;
    }

    public void setFile(String file) {
      this.file = file;
    }
  }

  /**
   * An <code>&lt;img&gt;</code>.
   */
  public static class TemplateImage extends TemplateBounds {

    private String src;

    public String getSrc() {
      return src;
    }

    public void setSrc(String src) {
      this.src = src;
    }
  }

  /**
   * An <code>&lt;applet&gt;</code> with its <code>&lt;param&gt;</code>s.
   */
  public static class TemplateApplet extends TemplateBounds {

    private String name;

    private String code;

    private String object;

    /**
     * Params in the order added; two with the same name are both kept, since nothing here merges
     * them.
     */
    private Vector parameters = new Vector();

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public String getObject() {
      return object;
    }

    public void setObject(String object) {
      this.object = object;
    }

    public Vector getParameters() {
      return parameters;
    }

    public void addParameter(TemplateAppletParameter parameter) {
      parameters.addElement(parameter);
    }
  }

  /**
   * A <code>&lt;param name=... value=...&gt;</code> of an applet.
   */
  public static class TemplateAppletParameter {

    private String name;

    /**
     * Kept as text; converting it is left to whoever reads the parameter.
     */
    private String value;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }
}
