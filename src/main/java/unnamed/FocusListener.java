/*
 * Component calls these through its state listeners when focusability or focus changes.
 */
package unnamed;

public interface FocusListener {

	public void focusChanged(Component c);

	public void focusGained();

	public void focusLost(Component c);

}
