/*
 * Callbacks taking a component and int state; Component stores them as input listeners.
 */
package unnamed;

public interface ClickListener {

	public boolean onClick(Component item, int state);

	public boolean onRelease(Component item, int state);

	public boolean onPress(Component item, int state);

}
