/*
 * Implements a drop-down selector. When closed, it paints the selected label and a drop button.
 * When expanded, it shows every label in a scrollable popup placed directly below the box. The
 * items live in a separated column inside a ScrollContainer, and selectedIndex points into that
 * column; keys, pointer callbacks and setSelectedIndex move it. setMode is the only place mode
 * changes. Expanding saves the index and scroll state and may shift the root up so the popup fits;
 * collapsing restores them and fires event 9 only when the index differs from the saved one.
 * hitTest must run before onPointerPressed and intersectsRegion, because they read the flags it
 * sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A ComboBox component (similar to a ChoiceGroup in MIDP)
 */
public final class ComboBox extends Component implements Invalidator, ItemEventListener {

    /**
     * -1 means nothing has been painted yet, so the first updateState call always sees a change
     * and requests a repaint.
     */
    private int visualState = -1;

    /**
     * Currently selected item's index
     */
    public int selectedIndex = 0;
    /**
     * Index that was selected when the popup opened. On collapse it is put back into selectedIndex
     * just before the browsed index is reselected, so the change event is judged against it.
     */
    private int savedIndex = 0;
    /**
     * getSelectedItem reads each entry back as a Panel whose first child is the label. Entry ids
     * equal their indexes.
     */
    public DividedColumn items = new DividedColumn();
    /**
     * Its width follows setWidth and its top follows setHeight. Its height is at most 200 pixels
     * of content plus its bottom inset.
     */
    private ScrollContainer popup;
    private int mode = Modes.NORMAL;

    /**
     * Common graphics shared by all comboboxes
     */
    public static TiledImage normalStyle, /**
     * The "drop" icon
     */
    dropIcon;
    /**
     * Width in pixels reserved at the right edge for the drop button. The label area is the width
     * minus padding minus the right inset.
     */
    private int padding;
    /*
     * Used to restore the scroll position after dismissing the
     * ComboBox's popup
     */
    private boolean restoreScroll = false;
    private int savedScrollTop = 0;
    /*
     * Used to restore the selected item's position after dismissing the
     * ComboBox's popup
     */
    private boolean scrollNeeded = false;
    private int savedItemY = 0;
    /**
     * Every hitTest call resets both flags and recomputes them; onPointerPressed and
     * intersectsRegion then read them.
     */
    private boolean pointerInPopup = false;
    private boolean pointerOnBox = false;

    /**
     * Constructs an empty ComboBox
     */
    public ComboBox() {

        this(new String[0]);
    }

    /**
     * Constructs a ComboBox with the specified items
     *
     * @param items The ComboBox's items
     */
    public ComboBox(String[] items) {
        // Set first because the width computation below, and all painting, depend on it.
        padding = 30;

        this.items.enableSeparators();
        this.items.hideFirstSeparator();
        this.items.hideLastSeparator();

        // Each label gets id i, white text and this box as pointer listener. The wrapper returned
        // by getItem(i) gets the same id and listener and is made hit-testable, so pointer
        // callbacks from either one carry the index as id.
        for (int i = 0; i < items.length; i++) {
            LabelItem item = new LabelItem(items[i]);
            item.setId(i);
            item.foreground = 0xFFFFFF;
            item.addPointerListener(this);
            item.setAlign(Graphics.VCENTER | Graphics.LEFT);
            item.clearRegistered();
            this.items.addItem(item);

            Component getItem = this.items.getItem(i);
            getItem.setId(i);
            getItem.addPointerListener(this);
            getItem.setHitTestable(true);
        }

        // Starting at -1 makes selectItem(0) see a change and highlight the first entry. With no
        // items, selectItem does nothing and the index stays -1. Mode is still NORMAL here, so
        // event 9 is dispatched during construction whenever there is at least one item.
        selectedIndex = -1;
        selectItem(0);

        // Built after selectItem, which can call requestRepaint while popup is still null;
        // requestRepaint checks for that.
        popup = new ScrollContainer(this.items, getWidth(), 200);
        popup.setParent(this);
        popup.setInvalidator(this);
        updateSize();

        SystemFont font = (getTheme() == null) ? SystemFont.getMediumFont() : getTheme();

        // Example: items 100 wide, padding 30 and a popup right inset of 4 give 134, unless one
        // maximum-width character plus 30 is wider.
        setWidth(Math.max(
                this.items.getWidth() + this.padding + popup.getRight(),
                font.getMaxCharWidth() + this.padding));
        setHeight(font.getMaxCharHeight());

        deactivate();
        setFocusable(true);

        setZOrder(0x999999);
        setScreen(normalStyle);
        updateState();
    }

    /**
     * Validates the items first so their height is current, then sizes the popup to at most 200
     * pixels of content. For example, 350 pixels of items give a 200-pixel popup.
     */
    public final void updateSize() {
        items.validate();
        setPopupHeight(Math.min(200, items.getHeight()));
    }

    /**
     * The popup's bottom inset is added on top of the content height. Marking the box invalid
     * makes the next validate lay it out again.
     */
    private void setPopupHeight(int height) {
        popup.setHeight(height + popup.getBottom());
        setValid(false);
    }

    /**
     * Keeps the popup exactly as wide as the box.
     */
    public final void setWidth(int width) {
        popup.setWidth(width);
        super.setWidth(width);
    }

    /**
     * Moves the popup so it starts right below the box's new height.
     */
    public final void setHeight(int height) {
        popup.setPosition(0, height);
        super.setHeight(height);
    }

    /**
     * Returns the currently selected item
     *
     * @return The currently selected item, or null if nothing is selected
     */
    public final LabelItem getSelectedItem() {
        // The range check makes -1, or an index past the end, return null.
        int index = selectedIndex;
        if (index >= 0 && index < items.children.size()) {
            return (LabelItem) ((Panel) items.getItem(index)).getItem(0);
        }
        return null;
    }

    protected final void onFocusGained() {
        updateState();
    }

    private void updateState() {
        // 0: normal, 1: focused, 2: disabled
        int newState = 0;

        // Disabled takes priority over focus. An open popup shows the focused look even without
        // focus.
        if (!isEnabled()) {
            newState = 2;
        } else if (isFocused() || mode == Modes.EXPANDED) {
            newState = 1;
        }

        if (newState != visualState) {
            visualState = newState;
            requestRepaint();
        }
    }

    public final void paintContent(Graphics g) {
        int zOrder = this.getZOrder();

        // The border uses a fixed accent color when focused and closed, or when open with nothing
        // selected. Otherwise the z-order value is used as the border color.
        if (isFocused() && (mode == Modes.NORMAL || mode == Modes.EXPANDED && selectedIndex == -1)) {
            zOrder = 0xE06B1E;
        }

        // Without a tiled style, a plain border is drawn. With one, the style row is chosen by
        // visualState and stretched over the box minus the button area.
        if (getScreen() == null) {
            GraphicsUtil.drawBorder(g, getRect(), zOrder, ~getZOrder());
        } else {
            getScreen().setRowIndex(visualState);
            GraphicsUtil.drawVerticalFrame(g, getRect().getLeft(), getRect().getTop(),
                    getRect().width - this.padding, getRect().height, getScreen(), false);
        }

        int x = getRect().getRight() - (this.padding - 1),
                y = getRect().getTop();

        // The button occupies the rightmost padding pixels, and column 9 of the icon image is
        // drawn centered in it.
        if (dropIcon != null) {
            dropIcon.setRowIndex(visualState);
            int iconX = getRect().getRight() - this.padding + 1,
                    iconY = getRect().getTop();

            GraphicsUtil.drawVerticalFrame(g, iconX, iconY,
                    this.padding, getRect().height, dropIcon, false);
            dropIcon.setColumn(9);
            dropIcon.drawAt(g,
                    iconX + (this.padding - dropIcon.getWidth()) / 2,
                    iconY + (getRect().height - dropIcon.getHeight()) / 2);
        } else {
            // Fallback button: a framed square holding an arrow made of six one-pixel lines of
            // widths 11, 9, 7, 5, 3 and 1. Each line is shifted one pixel right and down so the
            // point stays centered. With padding 30 the top line starts (30-11)/2 = 9 pixels in,
            // and (w-6)/2 centers the six rows vertically.
            int color = (mode == Modes.EXPANDED) ? 0xE06B1E : getZOrder();

            int w = getHeight() - getBottom(),

                    ix = x - this.getBoundsWidth(),
                    iy = y + this.getY(),

                    lineWidth = 11,

                    ax = ix + (this.padding - lineWidth) / 2,
                    ay = iy + (w - 6) / 2;

            GraphicsUtil.drawFramedRect(g, ix, iy, this.padding, w,
                    color, ~getZOrder());
            // Draw the drop-down arrow as a shrinking stack of lines
            while (lineWidth > 0) {
                GraphicsUtil.fillAlphaRect(g, ax, ay, lineWidth, 1, ~getZOrder());
                lineWidth -= 2;
                ax++;
                ay++;
            }
        }

        boolean paintPopup = (mode == Modes.EXPANDED);

        // The label and popup are painted relative to this component's screen position; the
        // translation is undone at the end.
        int transX = getScreenX();
        int transY = getScreenY();
        g.translate(transX, transY);
        {
            if (selectedIndex != -1 && selectedIndex < items.children.size()) {
                Component item = getSelectedItem();

                // A clip is set up only when the label is wider than the space left of the button.
                boolean clip = (getWidth() - this.padding - getRight() < item.getWidth());
                if (clip) {
                    GraphicsUtil.pushClip(g);
                    g.clipRect(0, 0,
                            getWidth() - this.padding - getRight(),
                            getHeight() - getBottom());
                }
                try {
                    // Shifts the label by its vertical alignment offset inside the box. The
                    // finally block pops the saved clip even if painting throws.
                    int yOffset = getAlignOffsetY(item) - getY() - item.getRect().offsetY;
                    g.translate(0, yOffset);
                    item.paintContent(g);
                    g.translate(0, -yOffset);
                } finally {
                    if (clip) {
                        GraphicsUtil.popClip(g);
                    }
                }
            }
            // The popup is drawn last so it overlaps the label. Its rectangle is used in the
            // parent's coordinates, hence the translation by the negated position, which is undone
            // after the clip is popped.
            if (paintPopup) {
                g.translate(-getX(), -getY());

                // Clip to the popup area
                GraphicsUtil.pushClip(g);
                try {
                    GraphicsUtil.setClipTo(g, popup.getRect());

                    if (getScreen() == null) {
                        GraphicsUtil.drawBorder(g, popup.getRect(), getZOrder(), ~getZOrder());
                    } else {
                        // The popup frame always uses style row 0, whatever visualState is.
                        getScreen().setRowIndex(0);
                        GraphicsUtil.drawFrame(g, popup.getRect(), getScreen());
                    }
                    popup.paintContent(g);

                } finally {
                    GraphicsUtil.popClip(g);
                }
                g.translate(getX(), getY());
            }
        }
        g.translate(-transX, -transY);
    }

    public final boolean hitTest(int x, int y) {
        // Cleared first so that a miss, or an inactive box, leaves no stale hit for
        // onPointerPressed.
        pointerInPopup = false;
        pointerOnBox = false;

        // The custom handling applies only with the frame manager enabled or with focus; otherwise
        // the default hit test decides.
        if (FrameManager.isEnabled() || isFocused()) {
            if (mode == Modes.NORMAL) {
                pointerOnBox = contains(x, y);
                if (pointerOnBox) {
                    FrameManager.vibrate2();
                }
                return pointerOnBox;
            } else if (mode == Modes.EXPANDED) {
                // Converts the point into the same space the popup rectangle is used in before
                // testing it.
                x = toLocalX(x) + this.getX();
                y = toLocalY(y) + this.getY();

                pointerInPopup = popup.contains(x, y);

                // While expanded, the box claims every pointer. Inside the popup it forwards the
                // hit; outside, it collapses and still returns true.
                if (pointerInPopup) {
                    FrameManager.vibrate2();
                    popup.hitTest(x, y);
                    return true;
                } else {
                    setMode(Modes.NORMAL);
                    return true;
                }
            }
        }
        return super.hitTest(x, y);
    }

    public final boolean intersectsRegion(int x, int y, int w, int h) {
        // Reports overlap only while the last hit landed in the popup, translating the region the
        // same way hitTest does.
        return (pointerInPopup) ? popup.intersectsRegion(
                toLocalX(x) + getX(), toLocalY(y) + getY(), w, h)
                : false;
    }

    public final boolean onPointerPressed(int x, int y) {
        // A press on the closed box opens it. A press inside the open popup is forwarded with
        // converted coordinates.
        if (pointerOnBox && (FrameManager.isEnabled() || isFocused())
                && mode == Modes.NORMAL) {
            setMode(Modes.EXPANDED);
            return true;
        } else if (pointerInPopup) {
            return popup.onPointerPressed(
                    toLocalX(x) + getX(), toLocalY(y) + getY());
        } else {
            return false;
        }
    }

    protected final void onFocusLost() {
        setMode(Modes.NORMAL);
    }

    protected final void tick(int tickMillis) {
        updateState();
    }

    public final void setEnabled(boolean enabled) {
        // True when the requested value differs from the current one, so a repeated call with the
        // same value does nothing beyond the superclass call.
        boolean wasEnabled = enabled != isEnabled();
        super.setEnabled(enabled);

        if (wasEnabled) {
            // Disabling collapses an open popup. setMode would also force NORMAL once the box is
            // disabled.
            if (!enabled) {
                setMode(Modes.NORMAL);
            }
            updateState();
        }
    }

    private void setMode(int m) {
        // A repaint is requested for any requested change, even when the check below forces the
        // mode back to NORMAL.
        if (m != mode) {
            requestRepaint();
        }

        if (items.children.size() == 0 || !isEnabled()) {
            // Disable the popup if we have no items or the ComboBox is disabled
            m = Modes.NORMAL;
        }
        // On collapse, the scroll container is moved by the difference to its saved offset, and
        // the root is put back at the top it had before being shifted.
        if (mode == Modes.EXPANDED && m == Modes.NORMAL) {
            /*
             * Restore scrolling and item position
             */
            if (restoreScroll) {
                restoreScroll = false;
                ScrollContainer sc = getFocusManager();
                if (sc != null) {
                    sc.scrollVertical(savedScrollTop - sc.getVerticalOffset());
                }
            }
            if (scrollNeeded) {
                scrollNeeded = false;
                Component item = getRoot();
                if (item != null) {
                    item.setPosition(item.getRect().left, savedItemY);
                }
            }
        }

        setLayoutPending(m == Modes.EXPANDED);
        // Expanding requires the popup to be valid, so it must have been validated before the box
        // opens or this throws.
        if (m == Modes.EXPANDED && mode != m) {
            if (!popup.isValid()) {
                throw new RuntimeException("ComboBoxFrame: scrollable area is not valid!");
            }
            // Remembered so that the index browsed in the popup can be compared with it on
            // collapse.
            savedIndex = selectedIndex;
            popup.setPosition(0, getHeight());

            // The offset is saved only when a scroll container exists; restoreScroll marks it for
            // restoring.
            ScrollContainer sc = getFocusManager();
            if (sc != null) {
                savedScrollTop = getFocusManager().getVerticalOffset();
                restoreScroll = true;
            }

            registerFocus();
            popup.registerFocus();

            // Amount by which the popup extends below the screen
            int h = ((popup.getRect().getBottom() + (-getY())) + popup.getAbsoluteY()) - 288;
            // If the popup overruns by h pixels, the container is first scrolled to the end of its
            // range (moved by range minus current offset) and h is recomputed. The root is then
            // moved up by what remains, saving its old top. For example, a remaining overrun of 40
            // moves a root at top 0 to -40. scrollNeeded prevents a second shift before the first
            // is undone.
            if (h > 0 && !scrollNeeded) {
                if (sc != null && restoreScroll) {
                    sc.scrollVertical(-sc.getVerticalOffset() + sc.getVerticalRange());

                    h = ((popup.getRect().getBottom() + (-getY())) + popup.getAbsoluteY()) - 288;
                }
                Component item = getRoot();

                if (item != null) {
                    scrollNeeded = true;
                    savedItemY = item.getRect().top;
                    item.setPosition(item.getRect().left, savedItemY - h);
                }
            }
        }

        // Computed before mode changes, so it is true only on a real transition to NORMAL.
        boolean dropdown = (m == Modes.NORMAL && mode != m);

        mode = m;
        if (dropdown) {
            // selectedIndex holds the index browsed while open. It is reset to the saved one and
            // then reselected now that mode is NORMAL, so event 9 fires once, and only if the two
            // differ.
            final int oldIndex = selectedIndex;
            selectedIndex = savedIndex;
            if (oldIndex == -1) {
                setSelectedIndex(-1);
            } else {
                selectItem(oldIndex);
            }
        }
        updateState();
        requestRepaint();
    }

    private int getItemCount() {
        return items.children.size();
    }

    /**
     * Works on the label's parent wrapper. A highlighted wrapper is focused, made opaque and
     * registered for focus; an unhighlighted one becomes transparent. The z-order gets the same
     * value either way. Does nothing when nothing is selected.
     */
    private void setItemHighlight(boolean highlight) {
        Component item = getSelectedItem();
        if (item != null) {

            requestRepaint();
            item.getParent().setFocused(highlight);
            item.getParent().setTransparent(!highlight);
            item.getParent().setZOrder(0xE06B1E);
            if (highlight) {
                item.getParent().registerFocus();
            }
        }
    }

    /**
     * Wraps the index into range: with 5 items, -1 becomes 4 and 5 becomes 0. The old entry is
     * unhighlighted before the index moves, because setItemHighlight finds it through
     * selectedIndex. While expanded no event is dispatched; setMode reports the net change on
     * collapse.
     */
    private void selectItem(int index) {
        if (getItemCount() > 0) {
            int count = getItemCount();
            int newIndex;

            // Wrap around edges
            if (index < 0) {
                newIndex = (index + count) % count;
            } else {
                newIndex = index % count;
            }
            if (selectedIndex != newIndex) {
                setItemHighlight(false);
                selectedIndex = newIndex;
                setItemHighlight(true);
                if (mode == Modes.NORMAL) {
                    dispatchEvent(9);
                    requestRepaint();
                }
            }
        }
    }

    private void selectNext() {
        selectItem(selectedIndex + 1);
    }

    private void selectPrevious() {
        // From no selection, moving back goes to the last item. Without this case, -1 - 1 = -2
        // would wrap to the second-to-last item.
        if (selectedIndex == -1) {
            selectItem(-1);
            return;
        }
        selectItem(selectedIndex - 1);
    }

    public final boolean onKeyPressed(int key) {
        return handleKey(key);
    }

    public final boolean onKeyRepeated(int key) {
        return handleKey(key);
    }

    /**
     * While expanded, every key is consumed: 1 and 6 move the selection and 8 closes. While
     * closed, only 2, 5 and 8 are consumed, and 8 opens the popup.
     */
    private boolean handleKey(int key) {
        if (mode == Modes.EXPANDED) {
            switch (key) {
                case 1:
                    selectPrevious();
                    break;

                case 6:
                    selectNext();
                    break;

                case 8:
                    setMode(Modes.NORMAL);
                    break;
            }
            return true;
        } else if (mode == Modes.NORMAL) {
            switch (key) {
                case 2:
                    selectPrevious();
                    return true;

                case 5:
                    selectNext();
                    return true;

                case 8:
                    setMode(Modes.EXPANDED);
                    return true;
            }
        }
        return false;
    }

    /**
     * Sets the currently selected index (-1 to select nothing).
     *
     * @param index The index of the item to select (-1 to select nothing)
     */
    public final void setSelectedIndex(int index) {
        // The highlight is removed before the index is cleared, because setItemHighlight finds the
        // item through selectedIndex. Event 9 fires only if something was selected before.
        if (index == -1) {
            int oldIndex = selectedIndex;
            setItemHighlight(false);
            selectedIndex = -1;
            if (oldIndex != -1) {
                dispatchEvent(9);
                requestRepaint();
            }
        } else {
            selectItem(index);
        }
    }

    public final void onItemDragged(Component item, int x, int y, int type) {
    }

    public final void onItemSelected(Component item, int x, int y, boolean pointer) {
        // Only pointer selections count. With the frame manager enabled, a release outside the
        // item is ignored; otherwise, tapping the item that already has focus closes the popup.
        // The id is the item's index, assigned in the constructor.
        if (pointer) {
            if (FrameManager.isEnabled()) {
                if (!item.contains(x, y)) {
                    return;
                }
            } else if (item.isFocused()) {
                setMode(Modes.NORMAL);
                return;
            }
            selectItem(item.getId());
        }
    }

    public final void onItemPressed(Component item, int x, int y) {
        // With the frame manager enabled, a press inside an item while the popup is open closes
        // it.
        if (mode == Modes.EXPANDED
                && item.contains(x, y)
                && FrameManager.isEnabled()) {
            setMode(Modes.NORMAL);
        }
    }

    public final void onItemFocused(Component item) {
    }

    /**
     * The box's height and width are adjusted by the change in position plus bounds size. For
     * example, old y 0 with bounds height 0 and new y 2 with h 4 add 6 to the height. The popup
     * then takes the new bounds and its height is recomputed.
     */
    public final void setBounds(int x, int y, int w, int h) {
        int x1 = this.getX(), w1 = this.getBoundsWidth(),
                y1 = this.getY(), h1 = this.getBoundsHeight();
        super.setBounds(x, y, w, h);

        this.setHeight(getHeight() - y1 - h1 + y + h);
        this.setWidth(getWidth() - x1 - w1 + x + w);

        popup.setBounds(getX(), getY(), getBoundsWidth(), getBoundsHeight());
        setPopupHeight(Math.min(200, items.getHeight()));
    }

    public final void validate() {
        // The popup is validated and its position marked dirty before the box's own validation.
        popup.validate();

        popup.markPositionDirty();
        super.validate();
    }

    public final void onInit() {
        if (mode == Modes.NORMAL) {
            setMode(Modes.EXPANDED);
        }
    }

    public final void attach() {
        super.attach();
        popup.attach();
    }

    public final void requestRepaint() {
        super.requestRepaint();
        // While open, the popup repaints too. Its invalidator is cleared for that call and set
        // back to this box afterwards, so the popup's request is not routed back through
        // invalidate.
        if (popup != null && mode == Modes.EXPANDED) {
            popup.setInvalidator(null);
            popup.requestRepaint();
            popup.setInvalidator(this);
        }
    }

    public final void dismiss() {
        setMode(Modes.NORMAL);
    }

    public final void invalidate() {
        // Repaints only the box itself, skipping the popup pass in requestRepaint.
        super.requestRepaint();
    }

    /**
     * Values for mode; only setMode assigns it after construction.
     */
    private static class Modes {

        static int NORMAL = 0;
        static int EXPANDED = 1;

        Modes() {
        }
    }
}
