/*
 * Returns an empty list for item kind 1 and leaves every other kind to GameCommandHandler.
 */
package unnamed;

import java.util.Vector;

public final class ItemListProvider extends GameCommandHandler {
	public final Vector getItems(final int i, final Object obj) {
		final Vector vector = new Vector();
		switch (i) {
		case 1:
			return vector;

		default:
			return super.getItems(i, obj);
		}
	}
}
