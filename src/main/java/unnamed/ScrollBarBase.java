/*
 * Shared scroll state for a scroll bar: an offset clamped against the range, a thumb length
 * derived from the viewport and range, and drag tracking. Offset changes repaint and dispatch
 * event 9. hitTest arms dragging and a pointer press disarms it.
 */
package unnamed;

public abstract class ScrollBarBase extends Component {
    int scrollOffset;

    int scrollRange;

    private boolean dragging;

    public ScrollBarBase() {
        scrollRange = 0;
        scrollOffset = 0;
        dragging = false;
        setRect(new Rect());
    }

    public final void setScrollOffset(int offset) {
        int oldOffset = scrollOffset;
        scrollOffset = GraphicsUtil.clampToZero(offset, scrollRange);
        if (oldOffset != scrollOffset) {
            requestRepaint();
            dispatchEvent(9);
        }
    }

    public final void setScrollRange(int range) {
        if (scrollRange != range) {
            scrollRange = range;
            int oldOffset = scrollOffset;
            // Zeroing the offset first means setScrollOffset sees a change whenever the re-clamped
            // offset is nonzero. Event 9 then fires, so listeners reposition against the new
            // range.
            scrollOffset = 0;
            setScrollOffset(oldOffset);
            requestRepaint();
        }
    }

    protected final int thumbSize() {
        int thumbSize = 0;
        if (scrollRange != 0) {
            int viewport = viewportSize();
            // The thumb shrinks as the range grows: viewport 100 and range 300 give 100*100/400 =
            // 25. It is never below 3 and never above the viewport.
            thumbSize = viewport * viewport / (viewport + scrollRange);
            if (thumbSize > viewport) {
                thumbSize = viewport;
            }

        }
        if (thumbSize < 3) {
            thumbSize = 3;
        }

        return thumbSize;
    }

    protected abstract int viewportSize();

    public final boolean hitTest(int x, int y) {
        dragging = contains(x, y);
        return dragging;
    }

    public final boolean onPointerPressed(int x, int y) {
        dragging = false;
        return super.onPointerPressed(x, y);
    }

    protected final void scrollByDrag(int offset) {
        if (dragging) {
            int thumbSize = thumbSize();
            int viewport = getRect().height - thumbSize;
            // Maps pointer travel to content travel. A height of 100 with a 25-pixel thumb leaves
            // 75 pixels for range 300, so a 15-pixel drag moves the offset by 15*300/75 = 60.
            setScrollOffset(offset * scrollRange / viewport + scrollOffset);
        }
    }

    public boolean intersectsRegion(int xDelta, int yDelta, int width, int height) {
        return dragging;
    }
}
