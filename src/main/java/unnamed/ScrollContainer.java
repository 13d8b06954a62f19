/*
 * Scrolling viewport around one child. horizontalBar, a ProgressBarItem, holds the vertical offset
 * and range and is shown beside the content only while the child is taller than the viewport;
 * verticalBar, a Spacer, holds the horizontal offset and range. Offsets change through
 * scrollVertical and scrollHorizontal, keys 1 and 6, pointer drags and scrollToFocus. Each change
 * returns as child event 9, which moves the child to the negated offsets. validate measures the
 * child, recomputes both ranges, widens the bounds by the bar width when overflowing, then scrolls
 * the remembered focused item into view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollContainer extends WrapperWidget implements ChildEventListener, ClickListener {
    /**
     * Argument slots for the type-10 traversal in scrollToFocus. The list is static, so every
     * instance reuses the same one.
     */
    private static ObjectList reusableArgs = new ObjectList((byte) 0);

    /**
     * True when the child is taller than the viewport. It decides whether the bar is visible and
     * whether the bounds include the bar width.
     */
    private boolean hasVerticalOverflow;

    /**
     * Set by hitTest when a pointer lands inside and cleared on press and on cancel.
     * intersectsRegion acts only while it is set.
     */
    private boolean pointerActive;

    private boolean keyScrollEnabled;

    private boolean autoScroll;

    /**
     * Together with focusedItem, this records the item scrollToFocus last handled. true means the
     * item was already brought into view for the current layout; false means validate should try
     * again.
     */
    private boolean focusPending;

    private ScrollBarBase horizontalBar;

    private ScrollBarBase verticalBar;

    /**
     * Width last requested through setBounds, before the bar width is added.
     */
    private int savedX;

    private int pointerX;

    private int pointerY;

    /**
     * Bit mask read by scrollToFocus. When it is nonzero, the offsets are pinned instead of
     * following focus.
     */
    private int scrollDirections;

    private Component focusedItem;

    public ScrollContainer() {
        this(null, 0, 0);
    }

    public ScrollContainer(Component content, int width, int height) {
        hasVerticalOverflow = false;
        savedX = 0;
        pointerActive = false;
        scrollDirections = 0;
        focusedItem = null;
        keyScrollEnabled = false;
        autoScroll = true;
        focusPending = false;
        horizontalBar = new ProgressBarItem();
        verticalBar = new Spacer();
        super.setWidth(width);
        super.setHeight(height);
        horizontalBar.setAlign(Graphics.RIGHT);
        horizontalBar.setVisible(false);
        horizontalBar.setParent(this);
        horizontalBar.setEventHandler(this);
        verticalBar.setParent(this);
        verticalBar.setEventHandler(this);
        setChild(content);
    }

    public final void setScrollDirections(int scrollDirections) {
        this.scrollDirections = scrollDirections;
    }

    /**
     * With overflow the bar sits inside the bounds, so its width is added. A request of 200 with a
     * 6-wide bar becomes 206, while savedX keeps 200.
     */
    public final void setBounds(int x, int y, int width, int height) {
        savedX = width;
        if (hasVerticalOverflow) {
            width += horizontalBar.getWidth();
        }

        super.setBounds(x, y, width, height);
    }

    /**
     * Vertical state lives in horizontalBar, so this method and getVerticalRange read it.
     */
    public final int getVerticalOffset() {
        return horizontalBar.scrollOffset;
    }

    public final void scrollHorizontal(int amount) {
        if (amount != 0) {
            verticalBar.setScrollOffset(verticalBar.scrollOffset + amount);
        }

    }

    public final void scrollVertical(int amount) {
        if (amount != 0) {
            horizontalBar.setScrollOffset(horizontalBar.scrollOffset + amount);
        }
    }

    public final int getVerticalRange() {
        return horizontalBar.scrollRange;
    }

    /**
     * The child is attached while the bounds have the bare requested width, and the previous width
     * is restored afterwards.
     */
    public final void setChild(Component child) {
        int boundsWidth = getBoundsWidth();
        super.setBounds(getX(), getY(), savedX, getBoundsHeight());
        super.setChild(child);
        super.setBounds(getX(), getY(), boundsWidth, getBoundsHeight());
    }

    private int viewportWidth() {
        return getWidth() - getRight();
    }

    private int viewportHeight() {
        return getHeight() - getBottom();
    }

    public final void paintContent(Graphics g) {
        if (isVisible()) {
            // When there is no overflow in either direction, the plain wrapper painting is used.
            // Otherwise the child is clipped to the area inside getRight() and getBottom(), and
            // the bar is queued as an overlay at the container's screen position.
            if (child == null || !hasVerticalOverflow && child.getWidth() <= viewportWidth()) {
                super.paintContent(g);
            } else {
                paintBackground(g);
                GraphicsUtil.pushClip(g);
                int x = getScreenX();
                int y = getScreenY();

                try {
                    g.clipRect(x, y, getRect().width - getRight(), getRect().height - getBottom());
                    g.translate(x, y);
                    paintChild(g);
                    g.translate(-x, -y);
                } finally {
                    GraphicsUtil.popClip(g);
                }

                g.translate(x, y);
                FrameManager.addOverlay(horizontalBar, g);
                g.translate(-x, -y);
            }

        }
    }

    /**
     * Returns how far to shift a window of bufferCapacity starting at bufferStart so that
     * start..end shows, favouring start. Example: start 50, end 69 and capacity 60 give 69 - 59 =
     * 10; start -5 gives -5; a range already inside gives 0.
     */
    public static int clampOffset(int start, int end, int bufferStart, int bufferCapacity) {
        start -= bufferStart;
        end -= bufferStart;
        int delta = 0;
        if (start < 0) {
            delta = start;
        } else if (end >= bufferCapacity) {
            delta = end - (bufferCapacity - 1);
        }

        return delta;
    }

    public final void scrollToFocus(Component item) {
        if (scrollDirections != 0) {
            // 0x10 / 0x20 pin horizontalBar to its start / end, 4 / 8 do the same for verticalBar
            if ((scrollDirections & 0x10) == 0x10) {
                horizontalBar.setScrollOffset(0);
            } else if ((scrollDirections & 0x20) == 0x20) {
                horizontalBar.setScrollOffset(horizontalBar.scrollRange);
            }

            if ((scrollDirections & 4) == 4) {
                verticalBar.setScrollOffset(0);
            } else if ((scrollDirections & 8) == 8) {
                verticalBar.setScrollOffset(verticalBar.scrollRange);
            }

        } else if (item != null && !focusPending || item != focusedItem) {
            // This branch is reached for a new item, or for the same item when it has not yet been
            // handled for the current layout. Scrolling needs a valid layout and a non-null item.
            if (isValid() && item != null) {
                int applyX = item.getOffsetX((Component) this);
                int applyY = item.getOffsetY((Component) this);
                // The item's rect is shifted into container coordinates only for the measurement
                // and shifted back after scrolling, so it must not be read elsewhere in between.
                item.getRect().translate(applyX, applyY);
                Rect rect = item.getRect();
                int left = rect.getLeft();
                int top = rect.getTop();
                int width = rect.width;
                int height = rect.height;
                int right = left + (width - 1);
                // Example: an item at top 150 with height 20 in a viewport 100 high ends at 169,
                // giving a delta of 70, so the content scrolls down by 70.
                int verticalOffset = clampOffset(top, top + (height - 1), 0, viewportHeight());
                int horizontalOffset = clampOffset(left, right, 0, viewportWidth());
                scrollVertical(verticalOffset);
                scrollHorizontal(horizontalOffset);
                item.getRect().translate(-applyX, -applyY);
                if (hasVerticalOverflow) {
                    // The slots hold TRUE, null, the item and null before the traversal. If slot 0
                    // comes back null, the content goes to the top when slot 1 is also null, or to
                    // the bottom when slot 3 is null. Slots 1 to 3 are cleared afterwards so the
                    // static list keeps no components.
                    reusableArgs.setSize(4);
                    reusableArgs.setElementAt(Boolean.TRUE, 0);
                    reusableArgs.setElementAt(null, 1);
                    reusableArgs.setElementAt(item, 2);
                    reusableArgs.setElementAt(null, 3);
                    FrameManager.traverseComponent(this, 10, reusableArgs, true);
                    if (reusableArgs.firstElement() == null) {
                        if (reusableArgs.elementAt(1) == null) {
                            scrollVertical(-horizontalBar.scrollOffset);
                        } else if (reusableArgs.elementAt(3) == null) {
                            scrollVertical(horizontalBar.scrollRange - horizontalBar.scrollOffset);
                        }
                    }

                    reusableArgs.setElementAt(null, 1);
                    reusableArgs.setElementAt(null, 2);
                    reusableArgs.setElementAt(null, 3);
                }

                // Marks the item as handled, so validate does not repeat this until
                // setValid(false) clears the flag.
                focusedItem = item;
                focusPending = true;
            } else {
                // Before layout the item is only recorded. focusPending stays false, so validate
                // scrolls to it once layout is done.
                focusPending = false;
                focusedItem = item;
            }
        }
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public final boolean hitTest(int x, int y) {
        boolean handled = false;
        // Local coordinates are kept for intersectsRegion. A press on the bar arms its drag
        // instead of going to the child.
        pointerActive = contains(x, y);
        if (pointerActive) {
            pointerX = toLocalX(x);
            pointerY = toLocalY(y);
            if (horizontalBar.contains(pointerX, pointerY)) {
                horizontalBar.hitTest(pointerX, pointerY);
                handled = true;
            } else {
                handled = super.hitTest(x, y);
            }
        }

        return handled;
    }

    public final boolean onPointerPressed(int x, int y) {
        pointerActive = false;
        // The bar gets local coordinates, which disarms its drag.
        horizontalBar.onPointerPressed(toLocalX(x), toLocalY(y));
        return super.onPointerPressed(x, y);
    }

    public final void onCancel() {
        pointerActive = false;
        super.onCancel();
    }

    public final boolean intersectsRegion(int xDelta, int yDelta, int width, int height) {
        boolean handled = false;
        if (pointerActive) {
            // A drag begun on the bar moves the bar. Otherwise the child gets the drag first, and
            // only an unhandled drag scrolls the content.
            if (autoScroll && horizontalBar.contains(pointerX, pointerY)) {
                horizontalBar.intersectsRegion(pointerX, pointerY, width, height);
                handled = true;
            } else {
                handled = super.intersectsRegion(xDelta, yDelta, width, height);
                boolean needScroll = !handled;
                if (autoScroll) {
                    if (FrameManager.isEnabled() && (verticalBar.scrollRange > 0 || horizontalBar.scrollRange > 0)) {
                        pointerX = FrameManager.getMouseX() - getAbsoluteX();
                        pointerY = FrameManager.getMouseY() - getAbsoluteY();
                        int dx = toLocalX(xDelta) + width - pointerX;
                        int dy = toLocalY(yDelta) + height - pointerY;
                        // Squared distance between the drag point and the current pointer. Beyond
                        // 100, that is 10 pixels, a refresh is requested, and scrolling happens
                        // only while one is requested; dx 6 and dy 8 give exactly 100, which is
                        // not enough.
                        int sqDist = dx * dx + dy * dy;
                        int scrollTolerance = 100;

                        if (sqDist > scrollTolerance) {
                            FrameManager.setRefreshRequested();
                        }

                        needScroll &= FrameManager.isRefreshRequested();
                    }

                    if (needScroll) {
                        // Scrolling opposite to the drag deltas makes the content follow the
                        // pointer.
                        scrollVertical(-height);
                        scrollHorizontal(-width);
                    }
                }
            }
        }

        return handled;
    }

    public final void onChildEvent(int event, Component source, Component target) {
        // Event 9 comes from a bar whose offset changed. The child is placed at the negated
        // offsets, so a vertical offset of 30 puts it at y -30.
        if (event == 9 && child != null) {
            int x = -verticalBar.scrollOffset;
            int y = -horizontalBar.scrollOffset;
            child.setPosition(x, y);
            requestRepaint();
        }
    }

    public final int getHorizontalViewWidth() {
        return horizontalBar.getWidth();
    }

    public final void setKeyScrollEnabled(boolean enabled) {
        keyScrollEnabled = enabled;
    }

    /**
     * Keys 1 and 6 scroll 20 pixels up or down, but only when key scrolling is on and the
     * container is visible in its frame. The result says whether the key was consumed, and
     * scrollVertical(0) does nothing.
     */
    private boolean scrollKey(int keyCode) {
        int delta = 0;
        if (keyScrollEnabled && FrameManager.isVisibleInFrame(this)) {
            switch (keyCode) {
                case 1:
                    delta = -20;
                    break;
                case 6:
                    delta = 20;
                    break;
                default:
                    break;
            }
        }

        scrollVertical(delta);
        return delta != 0;
    }

    public final boolean onKeyPressed(int keyCode) {
        // Unused presses fall back to the wrapper; repeats do not.
        return scrollKey(keyCode) || super.onKeyPressed(keyCode);
    }

    public final boolean onClick(Component source, int key) {
        return scrollKey(key);
    }

    public final boolean onPress(Component source, int key) {
        return scrollKey(key);
    }

    public final boolean onRelease(Component source, int key) {
        return false;
    }

    public final boolean onKeyRepeated(int keyCode) {
        return scrollKey(keyCode);
    }

    public final void validate() {
        if (!isValid()) {
            boolean hadVerticalOverflow = hasVerticalOverflow;
            int verticalOffset = verticalBar.scrollOffset;
            int horizontalOffset = horizontalBar.scrollOffset;
            // Offsets are cleared before laying out the child so its size is measured unscrolled;
            // they are set back once the new scroll ranges are known, which clamps them.
            scrollHorizontal(-verticalOffset);
            scrollVertical(-horizontalOffset);
            super.validate();
            Component view;
            if ((view = child) != null) {
                // Each range is the overhang: a child 300 high in a 100 viewport gives 200, and no
                // overflow gives 0. The horizontal range is set without that check.
                hasVerticalOverflow = view.getHeight() > viewportHeight();
                int scrollRangeY = hasVerticalOverflow ? view.getHeight() - viewportHeight() : 0;
                horizontalBar.setScrollRange(scrollRangeY);
                scrollRangeY = view.getWidth() - viewportWidth();
                verticalBar.setScrollRange(scrollRangeY);
                verticalBar.setWidth(viewportWidth());
            }

            // When the bar appears or disappears, the bounds width changes by the bar width.
            // Layout then runs again before the bar is resized to the container height and shown
            // or hidden.
            if (hadVerticalOverflow != hasVerticalOverflow) {
                int width = savedX;
                int divCount = hasVerticalOverflow ? horizontalBar.getWidth() : 0;
                super.setBounds(getX(), getY(), width + divCount, getBoundsHeight());
                validate();
                horizontalBar.markPositionDirty();
                horizontalBar.setHeight(getHeight());
                horizontalBar.setVisible(hasVerticalOverflow);
            }

            horizontalBar.setPosition(getAlignOffsetX(horizontalBar) + horizontalBar.getWidth(), getAlignOffsetY(horizontalBar));
            // Restoring through setScrollOffset clamps to the new ranges and fires event 9 when
            // the value differs.
            verticalBar.setScrollOffset(verticalOffset);
            horizontalBar.setScrollOffset(horizontalOffset);
        }

        // Focus handling runs even when the layout was already valid. A focused item no longer
        // under this container is dropped.
        setValid(true);
        if (!focusPending) {
            if (!FrameManager.isAncestor(this, focusedItem)) {
                focusedItem = null;
                focusPending = true;
            }

            scrollToFocus(focusedItem);
        }
    }

    /**
     * Invalidating clears focusPending, so the next validate scrolls to the focused item again.
     */
    public final void setValid(boolean valid) {
        if (!valid) {
            focusPending = false;
        }

        super.setValid(valid);
    }

    public final boolean isFillWidth() {
        return superIsFillWidth();
    }

    public final boolean isFillHeight() {
        return superIsFillHeight();
    }

    public final void setFill(boolean fill) {
        superSetFill(fill);
    }

    /**
     * Asks the enclosing focus manager to bring this container into view. getFocusManager returns
     * this, so items inside use this container instead.
     */
    public final void registerFocus() {
        if (isRegistered() && super.getFocusManager() != null) {
            super.getFocusManager().scrollToFocus(this);
        }
    }

    public final ScrollContainer getFocusManager() {
        return this;
    }

    /**
     * The bar is not the wrapped child, so it is attached alongside the container.
     */
    public final void attach() {
        super.attach();
        horizontalBar.attach();
    }
}
