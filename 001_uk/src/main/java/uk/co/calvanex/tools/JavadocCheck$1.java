/*
 * Declares an empty package-private class with no fields or methods.
 */
package uk.co.calvanex.tools;

class JavadocCheck$1 {
}
