/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

class FileCache$1 {}
