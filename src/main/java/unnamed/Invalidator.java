/*
 * Component.requestRepaint calls invalidate after recording the component's dirty region.
 */
package unnamed;

public interface Invalidator {
	
	public void invalidate();
	
}
