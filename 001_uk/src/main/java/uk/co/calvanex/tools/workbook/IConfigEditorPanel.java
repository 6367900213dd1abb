/*
 * Common view of an editor panel: its name and its Swing panel.
 */
package uk.co.calvanex.tools.workbook;

import javax.swing.JPanel;

public interface IConfigEditorPanel
{
  String getName();
  JPanel getPanel();
}
