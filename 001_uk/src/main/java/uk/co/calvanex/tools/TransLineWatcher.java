/*
 * Passes transaction progress on to the registered ITransLineWatcher objects, acting as a
 * modifier. Watchers are told to reset when a transaction begins. They are told a line was added
 * after the first sale line and after each later sale line.
 */
package uk.co.calvanex.tools;

import java.util.Vector;

import uk.co.calvanex.system.base.BasicModifier;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ITransLineSale;
import uk.co.calvanex.system.iface.ITransaction;

public class TransLineWatcher extends BasicModifier {
	/**
	 * Kept in registration order; a watcher added twice is notified twice.
	 */
	Vector watchers = new Vector(1, 1);
	
	public void addWatcher(ITransLineWatcher w) {
		watchers.addElement(w);
	}
	
	/**
	 * Removes only the first matching registration.
	 */
	public void removeWatcher(ITransLineWatcher w) {
		watchers.removeElement(w);
	}
	
	public void beforeTransaction(ITransaction trans) throws PosException {
		for (int i=0; i<watchers.size(); i++) {
			ITransLineWatcher w = (ITransLineWatcher)watchers.elementAt(i);
			w.resetCount();
		}
	}
	
	/**
	 * The first sale line counts as an added line, like every later one.
	 */
	public void afterFirstSaleLine(ITransaction trans, ITransLineSale line) throws PosException {
		for (int i=0; i<watchers.size(); i++) {
			ITransLineWatcher w = (ITransLineWatcher)watchers.elementAt(i);
			w.lineAdded();
		}
	}
	
	public void afterSaleLine(ITransaction trans, ITransLineSale line) throws uk.co.calvanex.system.error.PosException {
		for (int i=0; i<watchers.size(); i++) {
			ITransLineWatcher w = (ITransLineWatcher)watchers.elementAt(i);
			w.lineAdded();
		}
	}
}
