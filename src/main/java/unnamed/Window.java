/*
 * Base for windows 240 wide whose content sits in a ScrollContainer and whose own child is always
 * the menu grid. show activates input, makes the window visible, runs the open effect and
 * dispatches event 5; hide dispatches 4 and runs the close effect; hasFlag stores a state,
 * detaches the softkey handler, removes the frame and dispatches 2. getMinWidth and getMinHeight
 * combine insets, the cell at (0,0) and the content; the relayout methods shrink the fixed size
 * toward those minimums, and widthValid and heightValid remember which axes were fitted so
 * validate can refit them after onLayoutUpdated. Subclasses supply onSelect and the optional
 * hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Window extends WrapperWidget implements ChildEventListener {
    
    protected Window(int width, int height) {
        // The width parameter is ignored; 240 is used.
        super(null);
        stateIndex = 0;
        title = "";
        needsLayout = false;
        widthValid = false;
        heightValid = false;
        firstShow = true;
        modal = false;
        userData = null;
        openEffect = 8;
        closeEffect = 8;
        animated = true;
        setSize(240, height);
 
        int x = 240 - getRight();
 
        if (x < 0) {
            x = 0; 
        }
        int keyHeight = 0;
        if (menu != null) {
        	keyHeight = getMenuHeight();
        }
        
        // The content height leaves room for the bottom inset and the header, clamped at 0: height
        // 288 with bottom inset 10 and no header gives 278.
        int y = height - getBottom() - keyHeight;
        if (y < 0) {
        	y = 0;
        }
        content = new ScrollContainer(null, x, y);
        content.setFill(true);
        // These calls also clear widthValid and heightValid through the overrides below.
        setWidth(240);
        setHeight(height);
   
    }

    public final void resetScroll() {
        getFocusedItem().setZOrder(0);
        getFocusedItem().setTransparent(false);
    }

    public void setChild(Component child) {
        // A null child leaves the content unchanged, but the menu is attached either way.
        if (child != null) {
        	content.setChild(child);
        }
        super.setChild(menu);
    }

    public final void show() {
        if (FrameManager.activateFrame(windowId)) {
            FrameManager.dispatchInput(this);
        }
        
        setVisible(true);

        FrameManager.setFrameState(this, openEffect, animated);
        // firstShow is true only on the first show, so onVisibilityChanged gets true exactly once.
        onVisibilityChanged(firstShow);
        firstShow = false;
        dispatchEvent(5);

    }

   
    public final void hide() {
        if (FrameManager.activateFrame(windowId)) {
            FrameManager.dispatchInput(null);
        }

        dispatchEvent(4);
        FrameManager.updateFrameState(this, closeEffect, animated);
        onHidden();
    }
    
    @Override
	public void onChildEvent(int eventType, Component sender, Component child) {
    }

    public void hasFlag(int flag) {
    	this.stateIndex = flag;
    	// onBeforeClose runs while the frame is still registered; onClosed runs after removal and
    	// traversal, before event 2.
    	onBeforeClose();
        Component softkeyScreen = FrameManager.getComponent(this.windowId);
        // The softkey screen's handler is cleared only if it still points at this window.
        if (softkeyScreen != null && softkeyScreen.getEventHandler() == this) {
        	softkeyScreen.setEventHandler(null);
        }
        FrameManager.updateFrameState(this, returnEffect, animated);
        FrameManager.removeFrame(this);
        FrameManager.traverseComponent(this, 13, null, true);
        onClosed();
        dispatchEvent(2);
    }
    
    protected void onClosed() {
    }

    protected void onBeforeClose() {
    }

    protected void onVisibilityChanged(boolean isOpen) {
    }

    protected void onHidden() {
    }
   
    public final void selectItem(int keyId) {
        onSelect(keyId);
        dispatchEvent(6);
    }

    protected abstract void onSelect(int itemId);

    public final void setPadding(int padding) {
    	content.scrollVertical(padding);
    }


	@Override 
    public boolean hitTest(int x, int y) {
       int relX = 0 ;
       int relY = 0 ;
       relX = toLocalX(x);
       relY = toLocalY(y);
       // A point inside the content is passed on to WrapperWidget's test; every other point is
       // reported as a hit on the window itself.
       if (content.contains(relX - content.getOffsetX(this), relY - content.getOffsetY(this))) {
           return super.hitTest(x, y);
       }
       return true;
    }
	

    protected final Component getFocusedItem() {
        // Always cell (0,0) of the grid, whatever holds focus, and may be null.
        return menu.getCell(0, 0);
    }

    /**
     * Validates the cell at (0,0) so its height is current; 0 without a menu or cell.
     */
    private int getMenuHeight() {
        int h = 0;
        if (menu != null) {
            Component item = getFocusedItem();
            if (item != null) {
                item.validate();
                h = item.getHeight();
            }
        }
        return h;
    }

    public final void relayoutAll() {
        validate();
        fitWidth();
        fitHeight();
    }

    public final void relayoutVertical() {
        validate();
        fitHeight();
    }

    private void fitWidth() {
        int w = getMinWidth();
        // Only shrinks: the width is fixed only when the minimum is below the preferred width.
        if (w < getPrefWidth()) {
           setFixedWidth(w);
        }
        widthValid = true;
    }

    private void fitHeight() {
        int h = getMinHeight();
        if (h < getPrefHeight()) {
            setFixedHeight(h);
        }
        heightValid = true;
    }
    
    @Override
	public final int getMinWidth() {
        int x = getRight();
        Component child = ((WrapperWidget) content).child;
        if (child != null) {
            int menuWidth = 0;
            Component header;
            if (menu != null && (header = menu.getCell(0, 0)) != null) {
                menuWidth = header.getPrefWidth();
            }
            // With header 100, child minimum 150 and content width 120 this adds 120, plus the
            // horizontal view width.
            x += Math.max(menuWidth, Math.min(child.getMinWidth(), content.getWidth()))
                    + content.getHorizontalViewWidth();
        }
        return x;
    }

    @Override
	public final int getMinHeight() {
        int y = getBottom() + getMenuHeight();
        Component child = ((WrapperWidget) content).child;
        if (child != null) {
            // The child counts at most the content height, so a tall child is scrolled rather than
            // enlarging the minimum.
            y += Math.min(child.getMinHeight(), content.getHeight());
        }
        return y;
    }

    @Override
	protected final void onLayoutUpdated() {
        // Flags the next validate to refit the axes fitted before.
        needsLayout = true;
    }

    @Override
	protected void paintBackground(Graphics graphics) {
        // An opaque window with no screen paints its own background, chosen by colour depth, plus
        // an outline.
        if (!isTransparent() && getScreen() == null) {
        	if(FrameManager.hasTrueColor())
        	{
        		GraphicsUtil.drawHighlight(graphics, getRect());
        	}else{
        		GraphicsUtil.fillAlphaRectCopy(graphics, getRect(), 2583189);
        	}
            GraphicsUtil.drawOutline(graphics, getRect(), getState());
        } else {
            super.paintBackground(graphics);
        }
    }

  
    @Override
	public void validate() {
        if (needsLayout) {
            // Cleared first so the validate calls inside relayoutAll and the width branch do not
            // refit again.
            needsLayout = false;
            if (widthValid && heightValid) {
                relayoutAll();
            } else if (widthValid) {
                validate();
                fitWidth();
            } else if (heightValid) {
                relayoutVertical();
            }
        }

        super.validate();
    }

    public final void setupListeners() {
        addInputListener(content);
        content.setKeyScrollEnabled(true);
    }


    public int stateIndex;
    public ScrollContainer content;
    TableGrid menu;
    public int windowId;
    public int openEffect;
    public int closeEffect;
    public int returnEffect;
    public boolean animated;
    public String title;
    private boolean needsLayout;
    private boolean widthValid;
    private boolean heightValid;
    private boolean firstShow;
    public boolean modal;
    public Object userData;
    @Override
    public final void setWidth(int width) {
    	// An explicit size clears the axis flag, so validate stops refitting that axis until it is
    	// fitted again.
    	widthValid = false;
    	super.setWidth(width);
    }
   
    @Override
    public final void setHeight(int height) {
    	heightValid = false;
    	super.setHeight(height);
    }
}
