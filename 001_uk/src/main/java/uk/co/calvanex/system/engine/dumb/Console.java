/*
 * Writes text to standard error as ANSI escape sequences for a fixed 25-row, 80-column screen,
 * clearing the screen before the first write.
 */
package uk.co.calvanex.system.engine.dumb;

/**
 * Simple implementation of IDumbTerm which just outputs to the stderr stream.
 */
public class Console implements IDumbTerm
{
  public int    getRows()    { return 25; }
  public int    getColumns() { return 80; }
  
  public void textAt(int row, int column, String text)
  {
    System.err.print(cursor(row, column) + text);
  }
  
  public void setCursor(int row, int column)
  {
    System.err.print(cursor(row, column));
  }
  
  private static boolean started;
  private static String cursor(int row, int column)
  {
    // Rows and columns are zero-based here but one-based in the sequence, so row 0, column 0
    // becomes ESC[1;1H.
    String sequence = "\u001b[" + (row + 1) + ";" + (column + 1) + "H";
    if (! started)
    {
      sequence = "\u001b[H" + // clear screen
                 "\u001b[J" +
                 sequence;
      started = true;
    }
    return sequence;
    
  }
}
