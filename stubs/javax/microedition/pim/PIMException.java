/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMException (the PIM optional package is not in
 * MicroEmulator and no registry serves it). Used by ContactPickerScreen.
 */
package javax.microedition.pim;

/**
 * Holds only a message, whereas the JSR-75 class also carries a reason code.
 */
public class PIMException extends Exception {

	public PIMException(String message) {
		super(message);
	}
}
