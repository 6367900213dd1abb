/*
 * An editor page that accepts components shown with a text label.
 */
package uk.co.calvanex.tools.workbook;

import javax.swing.JComponent;

public interface IConfigEditorPage extends IConfigEditorPanel
{
  void addComponent(JComponent comp, String text);
}
