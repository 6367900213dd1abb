/*
 * Declares an empty package-private class with no members.
 */
package com.cytelin.v21.dataDistribution.delivery;

class LoadTest$1 {
}
