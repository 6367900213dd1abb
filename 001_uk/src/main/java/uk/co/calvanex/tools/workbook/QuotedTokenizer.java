/*
 * Splits a line at commas, ignoring commas inside double quotes, and queues every field up front;
 * the accessors then consume that queue. A field that both starts and ends with a quote loses
 * those quotes and its backslash escapes. Empty input gives no tokens, and a trailing comma adds
 * no empty last token.
 */
package uk.co.calvanex.tools.workbook;

import java.util.LinkedList;

public class QuotedTokenizer {

  LinkedList list = new LinkedList();

  public QuotedTokenizer(String s) {

    char[] c = s.toCharArray();

    for (int i = 0; i < c.length; ) {
      boolean inQuotes = false;
      boolean backslashed = false;
      int j = i;
      // A backslash makes the next character literal, so an escaped quote does not open or close a
      // quoted section.
      for (; j != c.length && (inQuotes || c[j] != ','); ++j) {
        if (c[j] == '"' && !backslashed)
          inQuotes = !inQuotes;
        if (c[j] == '\\' && !backslashed)
          backslashed = true;
        else
          backslashed = false;
      }
      // For example, the text "a\"b" in quotes becomes a"b, while an unquoted field is kept
      // exactly as written.
      s = ((c[i] == '"' && j - i >= 2 && c[j-1] == '"') ?
          unquote(c, i + 1, j - i - 2) :
          new String(c, i, j - i));

      list.add(s);
      i = j + 1;
    }
  }

  public boolean hasMoreTokens() {

    return list.size() > 0;
  }

  public int countTokens() {

    return list.size();
  }

  public String nextToken() {

    // Throws NoSuchElementException once the queue is empty.
    return (String)list.removeFirst();
  }

  private String unquote(char[] c, int off, int len) {

    char[] d = new char[len];

    boolean escaped = false;
    int j = 0;
    for (int i = 0; i < len; ++i) {
      if (!escaped && c[off + i] == '\\') {
        escaped = true;
        continue;
      }
      d[j++] = c[off + i];
      escaped = false;
    }

    return new String(d, 0, j);
  }
}
