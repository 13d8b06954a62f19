/*
 * Compares two Rect arguments by area in reverse: areas 10 and 30 give 20.
 */
package unnamed;

final class ZOrderComparator implements Comparer {

	
	public final int compare(Object a, Object b) {
		return ((Rect)b).getArea() - ((Rect)a).getArea();
	}

}
