/*
 * Synchronized unbounded queue built as a circular doubly linked list. The public instance is the
 * sentinel: its next is the oldest item and its prev the newest. push links a new node before the
 * sentinel and pop unlinks the one after it. Only the sentinel's size is kept.
 */
package uk.co.calvanex.util;

public class Fifo {

    private Fifo next, prev;
    private Object item;
    private int size;

    public Fifo() {
        removeAllElements();
    }

    private Fifo(Fifo n, Fifo p, Object i) {
        next = n;
        prev = p;
        item = i;
    }

    public synchronized boolean empty() {
        return size == 0;
    }
        
    public synchronized Object peek() throws EmptyFifoException {
        if (size == 0) {
            throw new EmptyFifoException();
        }
        return next.item;
    }
            
    public synchronized Object pop() throws EmptyFifoException {
        if (size == 0) {
           throw new EmptyFifoException();
        }
        Object item = next.item;
        next = next.next;
        // After the last item is removed, next is the sentinel itself, so this resets prev to this
        // and the list is empty again.
        next.prev = this;
        size--;
        return item;
    }
    
    public synchronized void push(Object item) {
        // The new node points forward to the sentinel and back to the old tail; the next line
        // links the old tail to it.
        prev = new Fifo(this, prev, item);
        prev.prev.next = prev;
        size++;
    }
    
    public synchronized void removeAllElements() {
        prev = this;
        next = this;
        size = 0;        
    }
                                    
    public synchronized int size() {
        return size;
    }
}
