/*
 * Holds an empty package-private class with no fields or methods.
 */
package uk.co.calvanex.system.common;

class SplashScreen$1
{
}
