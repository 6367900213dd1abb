/*
 * Pairs a component name with the one event ID that Replay.waitForMultipleEvents should match; the
 * constructor rejects any ID other than FOCUS_GAINED or one in the WindowEvent range, so
 * isFocusEvent splits every instance into those two kinds.
 */
package uk.co.calvanex.util.test;

import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;

public class WaitEvent {

    private String name;

    private int ID;

    public WaitEvent(String name, int ID) {
        if (ID != FocusEvent.FOCUS_GAINED && (ID < WindowEvent.WINDOW_FIRST || ID > WindowEvent.WINDOW_LAST))
            throw new IllegalArgumentException();
        this.name = name;
        this.ID = ID;
    }

    public WaitEvent(String name) {
        this(name, FocusEvent.FOCUS_GAINED);
    }

    public String getName() {
        return name;
    }

    public int getID() {
        return ID;
    }

    public boolean isFocusEvent() {
        return ID == FocusEvent.FOCUS_GAINED;
    }
}
