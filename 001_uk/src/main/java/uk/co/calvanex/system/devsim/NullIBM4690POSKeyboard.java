package uk.co.calvanex.system.devsim;

/**
 * Null simulator of the IBM 4690 POS keyboard, loaded when its device bean (named by the bean's
 * class, as BasicDevice derives it) is not required and its keyboard cannot be opened. It is the
 * null POS keyboard; the indicator LEDs' Direct I/O is refused, which the bean ignores.
 */
public class NullIBM4690POSKeyboard extends NullPOSKeyboard {
}
