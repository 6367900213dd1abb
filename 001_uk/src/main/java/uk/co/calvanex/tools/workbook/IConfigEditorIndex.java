/*
 * A panel that can hold buttons leading to other editor pages.
 */
package uk.co.calvanex.tools.workbook;

public interface IConfigEditorIndex extends IConfigEditorPanel
{
  void addPageButton(IConfigEditorPage gotoPage, String text);
}
