/*
 * Declares an empty package-private class that has no fields, constructors or methods of its own.
 */
package uk.co.calvanex.tools.workbook;

class PanelEditor$1 {
}
