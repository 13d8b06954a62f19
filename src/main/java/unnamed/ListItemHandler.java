/*
 * Attaches to one focusable component of a ListWindow and turns its focus, key and pointer events
 * into selection tracking and activation. Gaining focus records this handler as the window's
 * selectedItem and installs it as the component's painter; losing focus undoes both. A qualifying
 * key sets keyPressed and the next release activates; a pointer press followed by a release on the
 * focused item also activates. Activation passes the component's id to the window's selectItem,
 * and a component that stops being focusable makes the window rebuild every handler.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ListItemHandler
    implements FocusListener, ClickListener, ItemEventListener, ItemPainter 
  {
    /**
     * Set in onClick and consumed on release, so a release with no matching key does nothing.
     */
    private boolean    keyPressed;
    /**
     * Set by a qualifying press in onItemSelected and cleared by onItemPressed and onItemFocused.
     */
    private boolean    pointerDown;

    Component item;

    private final ListWindow window;

    public ListItemHandler(ListWindow menuWindow, Component item) {
        window = menuWindow;
        this.keyPressed = false;
        pointerDown = false;
        this.item = item;
        item.setFocusable(true);
        (this.item).addInputListener(this);
        (this.item).addPointerListener(this);
        (this.item).addStateListener(this);
        (this.item).setHitTestable(true);
    }

    @Override
    public final void focusGained() {
        window.selectedItem = this;
        item.setSkin(this);
        item.requestRepaint();
    }

    @Override
    public final void focusLost(Component obj) {
        // Clears the selection only if it still points at this handler, since another item may
        // already have taken focus.
        if (window.selectedItem == this) {
            window.selectedItem = null;
        }
        obj.setSkin(null);
        item.requestRepaint();
    }

    @Override
    public final boolean onClick(Component obj, int keyCode) {
        // Key 53 counts only while the window's keyNavEnabled is set; key 8 always counts.
        if ((keyCode == 53 && window.keyNavEnabled) 
        ||	keyCode == 8) {
            keyPressed = true;
        }
        return false;
    }

    @Override
    public final boolean onRelease(Component obj, int keyCode) {
        if (keyPressed) {
            keyPressed = false;
            activate();
        }
        return false;
    }

    @Override
    public final boolean onPress(Component obj, int keyCode) {
    	return false;
    }

    @Override
    public final void onItemDragged(Component obj, int x, int y, int id) {
    }

    @Override
    public final void onItemSelected(Component obj, int x, int y, boolean pressed) {
        // Only a press inside the visible component counts. When FrameManager is enabled the press
        // only detaches and vibrates, and activation waits for the release in onItemPressed;
        // otherwise an already focused item activates at once and any other is detached.
        if (obj.contains(x, y) && pressed && FrameManager.isVisibleInFrame(obj)) {
            pointerDown = true;
            if (FrameManager.isEnabled()) {
                FrameManager.detachComponent(obj);
                FrameManager.vibrate2();
            } else if (obj.isFocused()) {
                activate();
            } else {
                FrameManager.detachComponent(obj);
            }
        }
    }

    @Override
    public final void onItemPressed(Component obj, int x, int y) {
        // Events from other components are ignored.
        if (obj != item) {
            return;
        }
        // Activation on release also needs pointerDown from an earlier qualifying press; the flag
        // is cleared whatever the outcome.
        if (FrameManager.isEnabled() &&
            !FrameManager.isRefreshRequested() &&
            obj.isFocused() &&
            obj.contains(x, y) &&
            FrameManager.isVisibleInFrame(obj) &&
            pointerDown) {
            activate();
        }
        pointerDown = false;
    }

    @Override
    public final void onItemFocused(Component obj) {
        pointerDown = false;
    }

    @Override
    public final void focusChanged(Component obj) {
        if (!obj.isFocusable()) {
            System.out.println(">>>WindowFrame.MenuItem.onSetFocusable() lost");
            window.rebuildItems();
        }
    }

    @Override
    public final void paintItem(Component obj, Graphics gr) {
        // Items not yet initialized get a shadow under their content.
        if (!obj.isInitialized()) {
            GraphicsUtil.drawShadow(gr, obj.getRect());
        }

        obj.paintContent(gr);
    }

    private void activate()
    {
    	window.selectItem(item.getId());
    }
}
