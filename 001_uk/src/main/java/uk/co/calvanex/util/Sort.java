package uk.co.calvanex.util;

import java.util.Vector;

/**
 * Ascending sorts, in place. Elements that compare equal keep their order.
 */
public class Sort {
    /** Orders Sortable elements by their compareTo. */
    private static final Compare SORTABLE = new Compare() {
        public int compare(Object a, Object b) {
            return ((Sortable) a).compareTo((Sortable) b);
        }
    };

    /** Sorts a Vector of Sortable elements and returns it. */
    public static Vector sort(Vector v) {
        return sort(v, SORTABLE);
    }

    /** Sorts the Vector by c and returns it. */
    public static Vector sort(Vector v, Compare c) {
        Object[] a = new Object[v.size()];
        v.copyInto(a);
        sort(a, c);
        for (int i = 0; i < a.length; i++)
            v.setElementAt(a[i], i);
        return v;
    }

    /** Sorts an array of Sortable elements. */
    public static void sort(Object[] a) {
        sort(a, SORTABLE);
    }

    /** Sorts the array by c: an element goes before another when c gives a negative result. */
    public static void sort(Object[] a, Compare c) {
        mergeSort(a, a.clone(), 0, a.length, c);
    }

    /**
     * Sorts a[from..to) using work, which holds the same elements on entry. A merge sort, so it is
     * stable and never fails on an inconsistent Compare.
     */
    private static void mergeSort(Object[] a, Object[] work, int from, int to, Compare c) {
        if (to - from < 2)
            return;
        int mid = (from + to) >>> 1;
        mergeSort(work, a, from, mid, c);
        mergeSort(work, a, mid, to, c);
        for (int i = from, p = from, q = mid; i < to; i++) {
            if (q >= to || p < mid && c.compare(work[p], work[q]) <= 0)
                a[i] = work[p++];
            else
                a[i] = work[q++];
        }
    }
}
