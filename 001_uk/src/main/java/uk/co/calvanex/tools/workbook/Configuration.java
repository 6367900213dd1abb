/*
 * Reads the editor layout from a text file, builds the editor pages from it, and keeps a matching
 * list of print helpers so the same settings can be printed. Each line of the form NAME(args) is a
 * directive: HEADING starts a new page with an index button, and editor directives add a labelled
 * editor to the current page. print walks the helpers in file order. They share the running
 * vertical position in height and start a fresh print page when the next entry would not fit.
 */
package uk.co.calvanex.tools.workbook;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import uk.co.calvanex.tools.workbook.editor.BooleanEditor;
import uk.co.calvanex.tools.workbook.editor.IEditor;
import uk.co.calvanex.tools.workbook.editor.ImageEditor;
import uk.co.calvanex.tools.workbook.editor.IntegerEditor;
import uk.co.calvanex.tools.workbook.editor.PictureEditor;
import uk.co.calvanex.tools.workbook.editor.ReasonEditor;
import uk.co.calvanex.tools.workbook.editor.SelectEditor;
import uk.co.calvanex.tools.workbook.editor.SelectMultiEditor;

public class Configuration
{
  private String filename = "workbook.config";
  private IConfigEditor configEditor;
  private Vector printHelpers = new Vector();
  private int height;

  public Configuration(IConfigEditor configEditor)
  {
    this.configEditor = configEditor;
  }

  public void parse() throws IOException
  {
    IConfigEditorPage page = null;
    BufferedReader inp = new BufferedReader(new FileReader(filename));
    try
    {
    while (true)
    {
      String line = inp.readLine();
      if (line == null)
        break;

      line = line.trim();      
      if (line.startsWith("#"))
        continue;

      int open = line.indexOf('(');
      int close = line.lastIndexOf(')');
      // Lines with no name before "(" or not ending in ")" are skipped silently, as are blank
      // lines.
      if (open > 0 && close == line.length()-1)
      {
        String name = line.substring(0, open);
        QuotedTokenizer tokens = new QuotedTokenizer(line.substring(open+1, close));

        if ("HEADING".equals(name))
        {
          // A page is registered only once the next heading closes it, so its Back button comes
          // after its editors.
          if (page != null)
            configEditor.addPage(page);
          page = configEditor.createPage();
          String text = tokens.nextToken();
          configEditor.getIndex().addPageButton(page, text);
          printHelpers.addElement(new PrintHelper(text, null));
          continue;
        }

        // An editor directive before the first HEADING has no page to go to and aborts parsing.
        if (page == null)
          throw new RuntimeException();

        // The first two arguments are the setting name and the label; the remaining tokens go to
        // the editor's initialize.
        String configName = tokens.nextToken();
        String text = tokens.nextToken();
        IEditor editor = null;
        
        if ("BOOLEAN".equals(name))
          editor = new BooleanEditor();
        else if ("INTEGER".equals(name))
          editor = new IntegerEditor();
        else if ("PICTURE".equals(name))
          editor = new PictureEditor();
        else if ("SELECT".equals(name))
          editor = new SelectEditor();
        else if ("IMAGE".equals(name))
          editor = new ImageEditor();
        else if ("SELECTMULTI".equals(name))
          editor = new SelectMultiEditor();
        else if ("REASON".equals(name))
          editor = new ReasonEditor();

        // Unknown directive names are ignored after their two arguments have been read.
        if (editor != null)
        {
          page.addComponent(editor.initialize(configName, tokens), text);
          printHelpers.addElement(new PrintHelper(text, editor));
        }
      }
    }
            
    if (page != null)
      configEditor.addPage(page);
    }
    finally
    {
      inp.close();
    }
  }

  public void print(PrintJob printJob)
  {
    Graphics graphics = printJob.getGraphics();
    height = 0;
    for (int i = 0; i < printHelpers.size(); i++)
    {
      PrintHelper helper = (PrintHelper)printHelpers.elementAt(i);
      // A helper that does not fit draws nothing, so it is tried once more on a new page with
      // height reset; the result of that second try is not checked.
      if (!helper.print(graphics))
      {
        graphics.dispose();
        graphics = printJob.getGraphics();
        height = 0;
        helper.print(graphics);
      }
    }
    graphics.dispose();
  }


  class PrintHelper
  {
    private String text;
    private IEditor editor;

    PrintHelper(String text, IEditor editor)
    {
      this.text = text;
      this.editor = editor;
    }

    boolean print(Graphics g)
    {
      FontMetrics fm = g.getFontMetrics();
      Rectangle r = g.getClipBounds();
      int w = fm.charWidth('W');
      int y = fm.getAscent() + fm.getLeading();
      int h = fm.getHeight();
      int inset = r.x + w*2;

      // A height of zero marks a new print page, which starts two lines below the top of the clip.
      if (height == 0)
        height = r.y + h*2;

      // Five lines of headroom are required. Example: with line height 12, clip y 0 and clip
      // height 780, entries fit while height is at most 720.
      if ((height + h*5) > (r.y + r.height))
        return false;

      if (editor != null)
      {
        String s = text + " (" + editor.getName() + ")";
        g.drawString(s, inset, height+y);
        height += h;
        s = editor.getPrintValue() + "";
        g.drawString(s, inset+8*w, height+y);
        height += h;
      }
      else
      {
        int width = fm.stringWidth(text);
        g.drawString(text, inset, height+y);
        g.drawLine(inset, height+h-1, inset+width-1, height+h-1);
        height += h;
      }
      height += h;
      return true;
    }
    
    
  }

}
