/*
 * Stands in for an AWT dialog: with a title it wraps a real java.awt.Dialog owned by the enclosing
 * Frame, and without one it places a hidden lightweight EmptyContainer at the top of the enclosing
 * Window. Layout, content, location and listener calls are forwarded to that container, and
 * locations are shifted by the offset collected while walking up from the given parent. For an
 * untitled modal dialog, show registers a ModalFixer with KeyboardHook and blocks the calling
 * thread. It stays blocked until dispose removes the fixer, clears the modal flag and wakes it;
 * both methods synchronize on the dialog.
 */
package uk.co.calvanex.system.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import uk.co.calvanex.system.jpos.KeyboardHook;

public class PseudoDialog {
	//-- Instance variables
	private Container theContainer = null;
	/**
	 * The Frame or Window reached by the constructor's walk, not the container passed in; dispose
	 * removes the untitled container from it.
	 */
	private Container parent       = null;
	/**
	 * Together with yOffset, the sum of the locations of each container passed on the way up, so
	 * callers can position the dialog in coordinates of the original parent.
	 */
	private int       xOffset      = 0;
	private int       yOffset      = 0;
	/**
	 * For untitled dialogs this also drives the blocking in show and is cleared by dispose, so
	 * isModal reports false afterwards.
	 */
	private boolean   modal        = false;
	/**
	 * Set only when show runs for an untitled modal dialog, and reset to null by dispose.
	 */
	private ModalFixer modalFixer  = null;
	//-- Constructors
	public PseudoDialog (Container parent, Point location, String title, boolean modal) {
		super();
		// Walk up to the enclosing Frame (titled) or Window (untitled), summing the offsets
		for (
			;
			(title != null && !(parent instanceof Frame))
			|| (title == null && !(parent instanceof Window));
			parent = parent.getParent()
		) {
			// The loop stops before adding the Frame or Window itself, so a parent that already is
			// one gives a zero offset. Example: a panel at (10,20) inside a panel at (5,5) inside
			// a frame gives offsets (15,25).
			Point parentLocation = parent.getLocation ();
			xOffset += parentLocation.x;
			yOffset += parentLocation.y;
		}
		if (title != null) {
			// The cast holds because a non-null title makes the walk stop only at a Frame.
			theContainer = new java.awt.Dialog ((Frame)parent, title, modal);
		} else {
			theContainer = new EmptyContainer ();
			// Kept hidden until show makes it visible.
			theContainer.setVisible(false);
			// Index 0 puts it first among the window's children, which AWT paints on top of its
			// siblings.
			parent.add (theContainer, 0);
		}
		this.parent = parent;
		this.modal  = modal;
	}

	//-- Instance methods
	public void pack() {
		if (theContainer instanceof Dialog) {
			((Dialog)theContainer).pack();
		}
		else {
			// With no native dialog to pack, the untitled container is sized to its preferred size
			// and then laid out.
			theContainer.setSize(theContainer.getPreferredSize());
			theContainer.validate();
		}
	}

	public void show() {
		if (theContainer instanceof Dialog) {
			((Dialog)theContainer).show();
		}
		else {
			// Holds the dialog's monitor while showing; wait below releases it so dispose, which
			// takes the same monitor, can run from another thread.
			synchronized (this) {
				if (modal) {
					// The fixer consumes input aimed outside this container while the dialog is
					// up.
					modalFixer = new ModalFixer();
					KeyboardHook.addKeyListener(modalFixer);
					KeyboardHook.addMouseListener(modalFixer);
					KeyboardHook.addFocusListener(modalFixer);
				}
				theContainer.setVisible (true);
				// Empty hook here; subclasses can override it to paint after the container becomes
				// visible.
				repaintContainer();
				// Block until dispose() clears the modal flag
				while (modal) try {
					// Loops on the flag rather than waiting once, so an interrupt or spurious
					// wakeup just waits again; a non-modal dialog returns at once.
					this.wait();
				} catch (InterruptedException e) {}
			}
		}
	}
	
	protected void repaintContainer() {}
	
	public void dispose() {
		if (theContainer instanceof Dialog) {
			((Dialog)theContainer).dispose();
		}
		else {
			synchronized (this) {
				// Undoes the registration made by show before the container leaves the window.
				KeyboardHook.removeKeyListener(modalFixer);
				KeyboardHook.removeMouseListener(modalFixer);
				KeyboardHook.removeFocusListener(modalFixer);
				modalFixer = null;
				parent.remove(theContainer);
				// Repaints the parent so the area the container covered is redrawn.
				parent.repaint();
				// Clearing the flag before notify lets the waiting show loop exit once it gets the
				// monitor back.
				modal = false;
				this.notify();
			}
		}
	}

	//-- GUI methods
	public void setLayout (LayoutManager l) { theContainer.setLayout(l); }

	public void setFont (Font f) { theContainer.setFont (f); }

	public void setForeground (Color c) { theContainer.setForeground (c); }

	public void setBackground (Color c) { theContainer.setBackground (c); }

	public void add (Component c) { theContainer.add (c); }

	public void add (String s, Component c) { theContainer.add (s, c); }

	public void remove (Component c) { theContainer.remove (c); }

	public void removeAll () { theContainer.removeAll (); }

	public void setVisible (boolean v) { theContainer.setVisible (v); }

	public boolean isVisible() { return theContainer.isVisible(); }

	/** The title shown, or null for a dialog without one */
	public String getTitle() { return theContainer instanceof Dialog ? ((Dialog)theContainer).getTitle() : null; }

	/**
	 * Example: with offsets (15,25), setLocation(100,50) puts the container at (115,75) in the
	 * enclosing Frame or Window.
	 */
	public void setLocation (Point p) { theContainer.setLocation(p.x + xOffset, p.y + yOffset); }

	public void setLocation (int x, int y) { theContainer.setLocation(x + xOffset, y + yOffset); }

	public Point getLocation() {
		Point p = theContainer.getLocation();
		// Undoes the offset so the caller gets back the coordinates it passed to setLocation.
		p.translate(-xOffset, -yOffset);
		return p;
	}

	/**
	 * validate lays out the children again after the size changes.
	 */
	public void   setSize(Dimension d) { theContainer.setSize(d); theContainer.validate(); }

	public void   setSize(int w, int h) { theContainer.setSize(w, h); theContainer.validate(); }

	public Dimension getSize() { return theContainer.getSize(); }

	public Container getParent() { return theContainer.getParent(); }

	public Insets getInsets() { return theContainer.getInsets(); }

	public Toolkit getToolkit() { return theContainer.getToolkit(); }

	//-- Method to determine if Dialog is modal or not
	/**
	This method return true if the Dialog was created modal, false otherwise.

	@return	true if Dialog was created modal	
	*/
	public boolean isModal () {
		return modal;
	}

	//-- Event processing
	public void addKeyListener(KeyListener l) {
		theContainer.addKeyListener(l);
	}

	public void removeKeyListener(KeyListener l) {
		theContainer.removeKeyListener(l);
	}

	public void addFocusListener(FocusListener l) {
		theContainer.addFocusListener(l);
	}

	public void removeFocusListener(FocusListener l) {
		theContainer.removeFocusListener(l);
	}


	//-- Inner class to make sure a modal PseudoDialog remains modal
	public class ModalFixer implements KeyListener, MouseListener, FocusListener {
		/**
		 * The last component inside the dialog to lose focus; focusGained sends focus back to it.
		 */
		private Component lastFocusOwner = null;

		/**
		 * Key events whose source is not a descendant of the dialog's container are consumed while
		 * the modal dialog is showing.
		 */
		public void keyTyped(KeyEvent e) { if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }
		public void keyPressed(KeyEvent e) { if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }
		public void keyReleased(KeyEvent e) { if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }

		/**
		 * Mouse events are filtered the same way as key events.
		 */
		public void mouseClicked(MouseEvent e){ if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }
		public void mousePressed(MouseEvent e){ if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }
		public void mouseReleased(MouseEvent e){ if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }
		public void mouseEntered(MouseEvent e){ if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }
		public void mouseExited(MouseEvent e){ if (! theContainer.isAncestorOf(e.getComponent())) e.consume(); }

		public void focusGained(FocusEvent e) {
			// Focus moving to a component outside the dialog is pulled back, but only after
			// something inside has lost focus and been recorded.
			if ((! theContainer.isAncestorOf(e.getComponent())) & (lastFocusOwner != null)) lastFocusOwner.requestFocus();
		}

		public void focusLost(FocusEvent e) {
			// Records only components inside the dialog, so lastFocusOwner never points outside
			// it.
			if (theContainer.isAncestorOf(e.getComponent())) lastFocusOwner = e.getComponent();
		}
	}

	//-- Lightweight container used when the dialog has no title
	static public class EmptyContainer extends java.awt.Container {
	}
}
