/*
 * A Window whose content sits in a one-column TableGrid, with an optional title label row above
 * it, and which keeps one ListItemHandler per component found by traversing its child. setChild
 * triggers rebuildItems, which detaches the old handlers, attaches new ones and recovers
 * selectedItem from the frame's focused component. The handlers report focus and activation back
 * through selectedItem and selectItem. On the first opening, focus goes to the item whose id
 * matches initialSelectionId, or else to the first item, and the softkey screen's title is then
 * refreshed.
 */
package unnamed;

public abstract class ListWindow extends Window {
    private ListItemHandler[] items;
    /**
     * Set by handlers on focus gain and cleared on focus loss and at each rebuild.
     */
    ListItemHandler           selectedItem;

    public boolean            keyNavEnabled     = true;
    public boolean            labelHidden       = false;
    public int                initialSelectionId = -1;
    /**
     * Set when hitTest lands on the cell at (0,0) and cleared at each pointer press; while set,
     * intersectsRegion returns true.
     */
    private boolean           menuActive        = false;

    public ListWindow() {
        this("");
    }

    public ListWindow(String title) {
        this(288, title);
    }

    public ListWindow(int i, String title) {
        // The window width is always 240; i becomes the height.
        super(240, i);
        setBounds(1, 1, 1, 1);
        this.title = title;
    }

    public final void createTitledWindow(Component anchor, String title, int id) {
    	createLabeledWindow(anchor, title, id, -11, false);
    }

    public final void createLabeledWindow(Component anchor, String title, int id, int windowId, boolean noLabel) {
        LabelItem label = null;

        // No label row is made when noLabel is set or the title is null.
        if (!noLabel && title != null) {
            label = new LabelItem(title);
            label.foreground = 12648447;
            label.setTheme(SystemFont.getBoldFont());
            label.setAlign(3);
        }

        initWindow(anchor, id, windowId, label, title);
    }

    /**
     * Builds the layout table (optional label row above the content) and attaches the given child.
     */
    public final void initWindow(Component anchor, int id, int windowId, Component label, String title) {
        this.title = title;

        this.windowId = windowId;
        setId(id);

        int evtActivateArray[] = { -200 };
        int evtActionArray[] = { -201, -200 };
        menu = new TableGrid(evtActivateArray, evtActionArray);
        menu.setFill(true);
        menu.horizontalMoveAllowed = false;
        menu.verticalMoveAllowed = false;
        menu.navigable = false;

        // The label goes in cell (0,0) and the content below it in (0,1); getFocusedItem reads
        // cell (0,0), so it returns the label when there is one.
        if (label != null) {
            menu.setItem(label, 0, 0);
            menu.validate();
        }
        menu.setItem(content, 0, 1);

        // The grid must exist before this call, because setChild places anchor into content,
        // attaches the grid and then rebuilds the items.
        setChild(anchor);

        if (FrameManager.getFocusedComponent() == this) {
            FrameManager.activateFrame(this.windowId);
            FrameManager.dispatchInput(this);
        }
    }

    public final void rebuildItems() {
        ObjectList list = new ObjectList((byte) 0);

        // The traversal fills list with the components that receive handlers.
        FrameManager.traverseComponent(child, 3,
                                list,
                                true);

        // Old handlers are unhooked first so a component found again is not served by two
        // handlers.
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                ListItemHandler menuItem = items[i];
                (menuItem.item).removeInputListener(menuItem);
                (menuItem.item).removePointerListener(menuItem);
                (menuItem.item).removeStateListener(menuItem);
            }
        }

        items = new ListItemHandler[list.size()];

        for (int i = 0; i < list.size(); ++i) {
            Component item = (Component) list.elementAt(i);
            // An event handler set on a component earlier is kept; the window fills in only
            // missing ones.
            if (item.getEventHandler() == null) {
                item.setEventHandler(this);
            }

            items[i] = new ListItemHandler(this, item);
        }

        selectedItem = null;

        // Without a focused component in this frame, no selection is recovered and focus is not
        // requested.
        Component focusObject = FrameManager.getFrameComponent(this);

        if (focusObject == null) {
            return;
        }
        for (int i = 0; i < items.length; ++i) {
            if (FrameManager.findFocusable((items[i]).item) == focusObject) {
                selectedItem = items[i];
                break;
            }
        }

        // When the focus lies outside this window, focus is requested for the window.
        if (!FrameManager.isAncestor(this, focusObject)) {
            FrameManager.requestFocus(this);
        }
    }

    public final void refresh() {
        rebuildItems();
    }

    public final int getSelectedId() {
        // Returns -1 when nothing is selected.
        return (selectedItem != null) ? (selectedItem.item).getId() : -1;
    }

    @Override
	public boolean hitTest(int x, int y) {
        // The point is made local before testing cell (0,0); misses fall back to Window.hitTest.
        int localX = toLocalX(x);
        int localY = toLocalY(y);
        Component focused = getFocusedItem();
        if (focused != null && focused.contains(localX, localY)) {
            menuActive = true;
            return true;
        }
        return super.hitTest(x, y);
    }

    @Override
	public boolean onPointerPressed(int x, int y) {
        menuActive = false;
        return super.onPointerPressed(x, y);
    }

    @Override
	public boolean intersectsRegion(int x, int y, int w, int h) {
        if (menuActive) {
            translate(w, h);
            return true;
        }
        return super.intersectsRegion(x, y, w, h);
    }

    @Override
	public String toString() {
        String label = "Window ";

        if (title != null) {
            label += GraphicsUtil.quote(title) + " ";
        }

        label += "with id (" + getId() + "): " + (getRect()).describe() + " sksId=" +
        		windowId;
        return label;
    }

    @Override
	public final void setChild(Component coord) {
        super.setChild(coord);
        if (coord != null) {
            rebuildItems();
        }
    }

    public final void updateTitle() {
        Component screen = FrameManager.getComponent(windowId);
        if (screen != null && screen instanceof SoftkeyScreen) {
            SoftkeyScreen skScreen = (SoftkeyScreen) screen;
            String titleStr = title;
            // Unless labelHidden is set, the softkey title is cleared when cell (0,0) wraps a
            // child, which assumes that cell is a WrapperWidget.
            if (!labelHidden) {
                Component child = getFocusedItem();
                if (child != null && ((WrapperWidget) child).child != null) {
                    titleStr = null;
                }
            }

           skScreen.title.setLabel(titleStr);
           // The title height is the font's tallest character plus 3.
           skScreen.title.setHeight(skScreen.title.getTheme().getMaxCharHeight() + 3);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isOpen) {
        super.onVisibilityChanged(isOpen);
        if (isOpen && items != null) {
            // Focus is requested for each item with the matching id, so with duplicate ids the
            // last one is requested last.
            if (initialSelectionId != -1) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i].item.getId() == initialSelectionId) {
                        FrameManager.requestFocus(items[i].item);
                    }
                }
            } else if ((FrameManager.getFrameComponent(this)) == null && items.length > 0) {
                FrameManager.requestFocus(items[0].item);
            }
        }
        updateTitle();
    }
}
