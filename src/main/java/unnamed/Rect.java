/*
 * An integer rectangle stored as a local left/top corner plus width and height, with a separate
 * offset, set by setPosition, added on every read of left and top. Right and bottom are inclusive,
 * so left 0 and width 10 give right 9. intersects, intersection and union work with the offset
 * applied, and union writes its result back minus this rectangle's offset. translate, copyFrom and
 * describe work on the raw fields, without the offset.
 */
package unnamed;

public class Rect {
    public Rect() {
        setBounds(0, 0, 0, 0);
    }

    public Rect(int l, int t, int w, int h) {
        setBounds(l, t, w, h);
    }

    public final void setBounds(int l, int t, int w, int h) {
        left = l;
        top = t;
        width = w;
        height = h;
    }

    public final int getLeft() {
        return left + offsetX;
    }

    public final int getTop() {
        return top + offsetY;
    }

    public final int getRight() {
        // Inclusive edge: a rectangle of width 1 has getRight equal to getLeft.
        return getLeft() + width - 1;
    }

    public final int getBottom() {
        return getTop() + height - 1;
    }

    public final boolean intersects(Rect r) {
        if (getLeft() <= r.getRight() && getTop() <= r.getBottom() && getRight() >= r.getLeft() && getBottom() >= r.getTop()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean intersection(Rect r1, Rect r2, Rect result) {
        // For example, (0,0,10,10) and (5,5,10,10) give left 5, right 9, top 5 and bottom 9, so
        // the result is (5,5,5,5). Edges that only touch still give width 1.
        int left = Math.max(r1.getLeft(), r2.getLeft());
        int right = Math.min(r1.getRight(), r2.getRight());
        if (right < left) {
            return false;
        }

        int top = Math.max(r1.getTop(), r2.getTop());
        int bottom = Math.min(r1.getBottom(), r2.getBottom());
        if (bottom < top) {
            return false;
        }

        // The result's local fields receive offset-applied coordinates, and its own offset is left
        // as it was.
        result.setBounds(left, top, right - left + 1, bottom - top + 1);
        return true;
    }

    public final void union(Rect other) {
        Rect o = other;
        if (isNonEmpty()) {
            if (o.isNonEmpty()) {
                int l1 = Math.min(getLeft(), o.getLeft());
                int r1 = Math.max(getRight(), o.getRight());
                int t1 = Math.min(getTop(), o.getTop());
                int b1 = Math.max(getBottom(), o.getBottom());
                // For example, with no offsets, (0,0,5,5) united with (10,2,5,5) gives left 0,
                // right 14, top 0 and bottom 6, so the result is (0,0,15,7).
                setBounds(l1 - this.offsetX, t1 - this.offsetY, r1 - l1 + 1, b1 - t1 + 1);
                return;
            }
        } else if (o.isNonEmpty()) {
            // Copies absolute coordinates into the local fields, removing this rectangle's offset
            // because it is added again when it is read.
            setBounds(o.getLeft() - this.offsetX, o.getTop() - this.offsetY, o.width, o.height);
            return;
        }

        // When both rectangles are empty, this one is left unchanged.
        return;
    }

    private boolean isNonEmpty() {
        // Only a zero width or height counts as empty, so negative sizes are treated as non-empty.
        if (width != 0 && height != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final int getArea() {
        return width * height;
    }

    public final void copyFrom(Rect r) {
        // Only the raw local fields are copied; the offset of r is not, and this rectangle keeps
        // its own.
        setBounds(r.left, r.top, r.width, r.height);
    }

    public final void setPosition(int x, int y) {

        offsetX = x;
        offsetY = y;
    }

    public final void translate(int x, int y) {
        left += x;
        top += y;
    }

    public final String describe() {
        return new StringBuffer().append("Rect(").append(left).append(", ").append(top).append(", ").append(width).append(", ").append(height).append(") at pos(").append(offsetX).append(", ").append(offsetY).append(")").toString();
    }

    public String toString() {
        return describe();
    }
    int left;
    int top;
    int width;
    int height;
    int offsetX;
    int offsetY;
}
