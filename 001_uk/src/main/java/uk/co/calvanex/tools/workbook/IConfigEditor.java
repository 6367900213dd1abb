/*
 * Builds editor pages: the index, new pages, and registering finished pages.
 */
package uk.co.calvanex.tools.workbook;

public interface IConfigEditor
{
  IConfigEditorIndex getIndex();
  IConfigEditorPage createPage();
  void addPage(IConfigEditorPage page);
}
