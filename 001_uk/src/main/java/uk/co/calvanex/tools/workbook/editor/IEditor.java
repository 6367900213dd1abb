/*
 * Editor contract: build a component from a name and tokens, then report name and display text.
 */
package uk.co.calvanex.tools.workbook.editor;

import javax.swing.JComponent;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public interface IEditor {
    JComponent initialize(String name, QuotedTokenizer tokens);
    String getName();
    String getPrintValue();
}
