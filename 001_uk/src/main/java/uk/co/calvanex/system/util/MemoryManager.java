/*
 * Keeps a process-wide least-recently-touched order of Removable objects: the hash table maps each
 * object to its node in a circular doubly linked list headed by the sentinel root. touch moves an
 * object to the front, remove(obj) unlinks it, and remove() evicts the back node.
 */
package uk.co.calvanex.system.util;

import java.util.Hashtable;

import uk.co.calvanex.util.Removable;

public class MemoryManager {

  private static Hashtable hash = new Hashtable();
  private static Link root = new Link(null);

  static {
    // An empty ring points the sentinel at itself, so the unlink and insert steps never meet a
    // null neighbour.
    root.next = root;
    root.prev = root;
  }

  synchronized public static void touch(Removable obj) {
    Link link = (Link) hash.get(obj);
    if (link == null) {
      link = new Link(obj);
      hash.put(obj, link);
    } else {
      link.prev.next = link.next;
      link.next.prev = link.prev;
    }
    link.next = root.next;
    link.prev = root;
    root.next.prev = link;
    root.next = link;
  }

  synchronized public static void remove(Removable obj) {
    Link link = (Link) hash.remove(obj);
    if (link != null) {
      link.prev.next = link.next;
      link.next.prev = link.prev;
    }
  }

  synchronized public static boolean remove() {
    Link link = root.prev;
    // root.prev is the entry touched longest ago; reaching root itself means nothing is
    // registered, so false is returned.
    if (link == root) {
      return false;
    }
    link.prev.next = link.next;
    link.next.prev = link.prev;
    hash.remove(link.obj);
    link.obj.remove(link);
    return true;
  }
  public static class Link {
    Removable obj;
    Link prev;
    Link next;

    public Link(Removable obj) {
      this.obj = obj;
    }
  }

}
