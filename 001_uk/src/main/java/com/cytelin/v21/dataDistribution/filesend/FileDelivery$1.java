package com.cytelin.v21.dataDistribution.filesend;

/**
 * Empty package-private class with no members; nothing in it runs.
 */
class FileDelivery$1 {
}
