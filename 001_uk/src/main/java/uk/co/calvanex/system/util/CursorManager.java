package uk.co.calvanex.system.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.Enumeration;

import uk.co.calvanex.util.Lru;

/**
 * Overcomes an annoying Java problem.
 * <p>
 *
 * The setCursor() method sets the cursor for the window to which it is applied.
 * Window containers that do not explicitly set the cursor must inherit the
 * cursor from its parent.
 * <p> 
 *
 * The manager class is required because components higher up the hierarchy
 * require the inherited cursor from the window manager otherwise their 
 * pointer will not be displayed when they are started after the parent window
 * system is active.
 */
public class CursorManager {
		
	/**
	 * Keyed by component. Each value is the cursor last requested for that component, default ones
	 * included. This class never removes entries.
	 */
	private static Lru known = new Lru();				// maintain cursors by component
	private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);  	// Java default cursor
	
	/**
	 * This method will return the cursor for the named component
	 * @param comp component to return the cursor for
	 * @return the cursor to be used by the named component
	 */
	public static Cursor getCursor(Component comp) {
		Cursor cursor = (Cursor) known.get(comp);
		// A component never registered gets the Java default cursor.
		return cursor == null ? defaultCursor : cursor;
	}
	
	
	/**
	 * This method will set the cursor for a component and handle all
	 * inheriting subcomponents
	 * @param comp component to set the cursor for
	 * @param cursor new cursor, or the default if null
	 */
	public static void setCursor(Component comp, Cursor cursor) {
	
		//If cursor if null, use the manager default
		if (cursor == null)
			cursor = defaultCursor;

		int type = cursor.getType();		
		
		// The default is what gets recorded, but the cursor applied is the nearest ancestor's
		// non-default one. Keeping the default recorded lets later parent changes still reach this
		// component.
		if (type == Cursor.DEFAULT_CURSOR) {

			// If this cursor is the default then see if we
			// can find a more specific default higher up
			// the chain of containers							
			known.put(comp, cursor);
			
			// Ancestors with no entry or a default entry are skipped; the first non-default cursor
			// wins.
			for (Container parent = comp.getParent(); parent != null; parent = parent.getParent()) {
				Cursor c = (Cursor) known.get(parent);
				if (c == null)
					continue;
				if (c.getType() != Cursor.DEFAULT_CURSOR) {
					cursor = c;				// Found a bespoke cursor for the parent container
					break;
				}
			}

			comp.setCursor(cursor);
			
			
		} else {
			
			// If this is a specific cursor then set it
			// accordingly and apply it already to all 
			// containers that use a default cursor		
			known.put(comp, cursor);
			comp.setCursor(cursor);

		}
		
		// Every known descendant recorded as default gets the cursor just applied, which may
		// itself be inherited. Descendants with their own cursor keep it.
		if (comp instanceof Container) {

			// Loop through definitions and reset all required components
			Enumeration keys = known.keys();
			while (keys.hasMoreElements()) {
				Component child = (Component) keys.nextElement();
				if (((Cursor) known.get(child)).getType() == Cursor.DEFAULT_CURSOR
						&& ((Container) comp).isAncestorOf(child)) {
					child.setCursor(cursor);
				}
			}
			
		}
		
	}
	
}
