package uk.co.calvanex.tools;

/**
 * This program will fix some javadoc formatting problems.
 */
public class FixJavadoc extends Rewrite
{
  /**
   * Used to detect when a line is in the javadocs section.
   */
  private boolean inJavadoc = false;

  /**
   * Records the index of the star charater. This is used to format the
   * javadocs correctly.
   */
  private int starIndex = 0;

  protected String rewriteComment(String line, int offset)
  {
    if (inJavadoc)
    {
      if (line.indexOf("*/") != -1)
      {
        StringBuffer sb = new StringBuffer();
        inJavadoc = false;

        for (int index = 0; index < starIndex + 1 - offset; index++)
          sb.append(" ");

        String text = line.substring(0, line.indexOf("*/")).trim();
        if (text.length() > 0)
        {
          if (!text.startsWith("*"))
            sb.append("* ");
          sb.append(text);
          sb.append(" ");
        }

        sb.append("*/");
        return sb.toString();
      }

      // Javadoc comment the continues beyond one line.
      if (line.trim().indexOf("*") != 0)
      {
        // Lines not already starting with a star get one, indented to match.
        StringBuffer sb = new StringBuffer();

        for (int index = 0; index < starIndex + 1 - offset; index++)
          sb.append(" ");

        sb.append("* ");
        sb.append(line.trim());
        return sb.toString();
      }
    }
    else
    {
      if (line.indexOf("/**") != -1)
      {
        inJavadoc = line.indexOf("*/", line.indexOf("/**") + 2) == -1;
        // The column is stored absolute, which is why offset is added here and subtracted when
        // padding.
        starIndex = line.indexOf("/**") + offset;
        return line;
      }
    }

    return line;
  }
}
