/*
 * Declares an empty package-private class holding no fields or methods.
 */
package uk.co.calvanex.system.engine2;

class TestInputManager$1 {}
