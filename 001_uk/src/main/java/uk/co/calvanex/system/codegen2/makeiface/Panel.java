package uk.co.calvanex.system.codegen2.makeiface;

import uk.co.calvanex.system.codegen2.TemplateBean;

/**
 * The box of one <code>&lt;panel&gt;</code> of fields on a generated maintenance page, kept by its
 * lookup and its fields. As a TemplateBean, a template can read its values by name.
 */
public class Panel extends TemplateBean
{
	private int number;
	private int x;
	private int y;
	private int width;
	private int height;

	/**
	 * @param number the panel's place among the panels of its table, counted from 0
	 */
	public Panel (int number, int x, int y, int width, int height)
	{
		this.number = number;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getNumber()
	{
		return number;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
