/*
 * Abstracts a character grid through size queries, positioned text output and cursor placement.
 */
package uk.co.calvanex.system.engine.dumb;

public interface IDumbTerm {
	int getRows();
	int getColumns();
	void textAt(int row, int column, String text);
	void setCursor(int row, int column);
}
