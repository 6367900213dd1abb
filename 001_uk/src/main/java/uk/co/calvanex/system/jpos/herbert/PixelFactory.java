/*
 * Renders text into a fixed-size grid of on/off pixels using a bitmap font loaded from a
 * properties resource. Each key is a character followed by a row index, and its value is that row
 * with 'x' marking lit pixels. Pixels lays glyphs out left to right with one blank column between
 * them, centres shorter glyphs vertically and cuts off at the column limit.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PixelFactory
{
	Properties prop = new Properties();

	public PixelFactory(String font)
		throws IOException
	{
		try (InputStream in = ClassLoader.getSystemResourceAsStream(font))
		{
			prop.load(in);
		}
	}

	public Pixels pixels(int rows, int columns, String text)
	{
		return new Pixels(rows, columns, text);
	}

	/**
	 * Collects rows until one is missing, so a 5-row glyph in 7 rows gets offset (7-5+1)/2 = 1;
	 * unknown characters give null and are skipped, while a space has zero width and adds only the
	 * gap column.
	 */
	boolean[][] charToPixels(char c, int rows)
	{
		if (c == ' ')
			return new boolean[rows][0];

		String prefix = c + "";
		String[] data = new String[rows];
		int height;
		for (height = 0; height < rows; ++height)
			if ((data[height] = prop.getProperty(prefix + height)) == null)
				break;
		if (height == 0)
			return null;

		int offset = (rows - height + 1) / 2;
		// Width comes from the first row, so every row of a glyph must be at least this long.
		int width = data[0].length();
		boolean[][] pix = new boolean[rows][width];
		for (int i = 0; i < height; ++i)
			for (int j = 0; j < width; ++j)
				pix[offset + i][j] = (data[i].charAt(j) == 'x');

		return pix;
	}

	public class Pixels
	{
		private int rows;
		private int columns;
		private boolean[][] pixels;

		Pixels(int rows, int columns, String text)
		{
			this.rows = rows;
			this.columns = columns;
			pixels = new boolean[rows][columns];
			boolean[][] pix;

			int col = 0;
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; ++i)
			{
				pix = charToPixels(chars[i], rows);
				if (pix != null)
				{
					// Columns past the grid width are dropped, truncating the text at the right
					// edge.
					for (int c = 0; c < pix[0].length && col < columns; ++c)
					{
						for (int r = 0; r < rows; ++r)
							pixels[r][col] = pix[r][c];
						++col;
					}
					++col; // Between-character gap
				}
			}
		}

		public int getRows()
		{
			return rows;
		}

		public int getColumns()
		{
			return columns;
		}

		public boolean getPixel(int row, int column)
		{
			return pixels[row][column];
		}

		public boolean[][] getPixels()
		{
			return pixels;
		}
	}

}
