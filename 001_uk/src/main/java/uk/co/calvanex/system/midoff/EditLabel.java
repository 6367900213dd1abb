package uk.co.calvanex.system.midoff;

/**
 * A Label used where an edit field is expected.  It adds nothing to Label.
 */
public class EditLabel extends Label {
}
