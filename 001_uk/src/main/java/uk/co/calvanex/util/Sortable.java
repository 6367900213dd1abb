package uk.co.calvanex.util;

/**
 * An object that Sort can order without a Compare.
 */
public interface Sortable {
    /**
     * Negative if this sorts before another, 0 if either order will do, positive if after.
     */
    public int compareTo(Sortable another);
}
