/*
 * A focusable push button that wraps one child, a label or a sprite frame, inside insets. It draws
 * either a filled rounded rectangle or a row of a skin image chosen by state. State 0 is idle, 1
 * is pressed and 2 is fired: tryPress moves 0 to 1, and tryRelease moves 1 to 2 and dispatches
 * event 1. After state 2 has been painted once, the next tick returns it to 0. hitTest presses on
 * a contained point, and onPointerPressed releases on a contained point or cancels otherwise; key
 * code 8 does the same from the keyboard. With toggle set, holding the press repeats the
 * release/press cycle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Button extends WrapperWidget implements FocusListener {
    public Button() {
        this("");
    }

    public Button(String l) {
        super(new LabelItem(l, true, false));
        label = l;
        // Negative sizes mean the width and height follow the child's size plus the insets.
        initSize(-1, -1);
        applyLabelStyle();
    }

    public Button(int prefWidth, int prefHeight, String l) {
        super(new LabelItem(l, true, false));
        label = l;
        initSize(prefWidth, prefHeight);
        applyLabelStyle();
    }

    public Button(TiledImage skin, int frameIdx) {
        super(null);
        SpriteWidget widget = new SpriteWidget(skin);
        widget.setFrame(frameIdx);
        setChild(widget);
        initSize(-1, -1);
    }

    private void initSize(int w, int h) {
        init(null, w, h, true);
    }

    /**
     * In auto-size mode, changing the insets resizes the button to the child's validated size plus
     * getRight()/getBottom().
     */
    public final void setBounds(int l, int t, int r, int b) {
        super.setBounds(l, t, r, b);
        if (autoWidth) {
            child.validate();
            setWidth(child.getWidth() + getRight());
        }

        if (autoHeight) {
            child.validate();
            setHeight(child.getHeight() + getBottom());
        }
    }

    public final void init(Component content, int prefWidth, int prefHeight, boolean defaultInsets) {
        // The auto flags are assigned before setBounds below, so that call already sizes the
        // button to its content.
        autoWidth = prefWidth < 0;
        autoHeight = prefHeight < 0;
        if (defaultInsets) {
            setBounds(10, 10, 10, 10);
        }

        if (content != null) {
            setChild(content);
        }

        child.setAlign(3);
        setFocusable(true);
        // The z-order value also serves as the fill colour in paintContent when no skin is set.
        setZOrder(8956637);
        if (prefWidth >= 0) {
            setWidth(prefWidth);
        }

        if (prefHeight >= 0) {
            setHeight(prefHeight);
        }

        // If defaultSkin is null, paintContent falls back to drawing the vector rounded rectangle.
        setScreen(defaultSkin);
        markInitialized();
        setState(0);
    }

    public String toString() {
        // When the label is null, as for sprite buttons, the text shows the id instead.
        String out = new StringBuffer().append("Button \"").append(label != null ? label : new StringBuffer().append("with id (").append(getId()).append(")").toString()).append("\"").toString();
        if (child != null) {
            out = new StringBuffer().append(out).append(" ").append(getRect().describe()).toString();
            out = new StringBuffer().append(out).append("\ncontent: ").append(child.getRect().describe()).toString();
            out = new StringBuffer().append(out).append(" align: ").append(child.getAlign()).toString();
            out = new StringBuffer().append(out).append(" alignPosX=").append(getAlignOffsetX(child)).toString();
            out = new StringBuffer().append(out).append(" alignPosY=").append(getAlignOffsetY(child)).toString();
        }

        return out;
    }
    /**
     * 0 idle, 1 pressed, 2 released and fired, waiting for a paint before going back to 0.
     */
    int state = 0;
    private String label;
    /**
     * Set only by lockPressed. It suppresses the focus callbacks and the focus highlight, and lets
     * tryPress work without focus.
     */
    private boolean pressed = false;
    public static TiledImage defaultSkin;

    public final void lockPressed() {
        pressed = true;
        child.setFocused(false);
    }

    protected final void onFocusGained() {
        if (!pressed) {
            super.onFocusGained();
        }
    }

    protected final void onFocusLost() {
        if (!pressed) {
            super.onFocusLost();
        }
    }

    protected final void paintBackground(Graphics g) {
    }

    /**
     * When true, a held press fires again repeatedly after the initial hold delay.
     */
    boolean toggle = false;
    /**
     * 500 at press time when toggle is set, and -1 after release or cancel, which stops the
     * repeat.
     */
    private int holdTimer = 0;

    protected final void tick(int timeDelta) {
        super.tick(timeDelta);
        // pendingState is set by paintContent for a fired button, so the fired look lasts exactly
        // one paint before going back to idle.
        if (pendingState != -1) {
            setState(pendingState);
            pendingState = -1;
        }

        if (toggle && holdTimer > 0 && state == 1) {
            holdTimer -= timeDelta;
            // Each cycle adds 100 ms. For example, 30 remaining and a delta of 250 gives -220,
            // then -120, -20 and 80, so three release/press cycles run, each dispatching event 1.
            while (holdTimer <= 0) {
                holdTimer += 100;
                tryRelease();
                if (state == 2) {
                    setState(0);
                }

                tryPress();
            }
        }
    } // tick

    public void paintContent(Graphics g) {
        if (!isVisible()) {
            return;
        }

        Rect bounds = getRect();
        if (getScreen() == null) {
            // Disabled buttons are grey, and a pressed button XORs its colour to show a darker or
            // lighter shade.
            int bgcolor = getZOrder();
            if (!isEnabled()) {
                bgcolor = 4473924;
            } else if (isPressed()) {
                bgcolor ^= 4144959;
            }

            g.setColor(bgcolor);
            g.fillRoundRect(bounds.getLeft(), bounds.getTop(), bounds.width, bounds.height, 10, 11);
            g.setColor(~bgcolor);
            g.drawRoundRect(bounds.getLeft(), bounds.getTop(), bounds.width - 1, bounds.height - 1, 10, 10);
            // Java precedence reads this as (focused and not locked) or armed.
            if (isFocused() && !this.pressed || this.armed) {
                // The highlight moves one pixel with the content while pressed, so the two stay
                // aligned.
                int fx = getX() + getRect().getLeft();
                int fy = getY() + getRect().getTop();
                if (isPressed()) {
                    ++fx;
                    ++fy;
                }

                GraphicsUtil.fillAlphaRect(g, fx, fy, getWidth() - getRight(), getHeight() - getBottom(), 14707486);
            }
        } else {
            TiledImage skin = getScreen();
            // Skin row 3 is disabled, 1 is pressed, 2 is focused or armed, and 0 is otherwise.
            skin.setRowIndex(!isEnabled() ? 3 : (isPressed() ? 1 : ((!isFocused() && !this.armed) ? 0 : 1) != 0 ? 2 : 0));
            // A single-column skin is drawn as one image at the top-left corner; otherwise it is
            // laid out across the bounds.
            if (getScreen().columns == 1) {
                getScreen().drawAt(g, bounds.getLeft(), bounds.getTop());
            } else {
                GraphicsUtil.drawFrame(g, bounds, getScreen());
            }
        }

        // The content shifts one pixel down and right while pressed, and the translation is undone
        // after drawing so later painting is unaffected.
        if (isPressed()) {
            g.translate(1, 1);
        }

        super.paintContent(g);
        if (isPressed()) {
            g.translate(-1, -1);
        }

        if (state == 2) {
            pendingState = 0;
        }
    } // paintContent
    int pendingState = -1;

    private void tryPress() {
        if (!isEnabled()) {
            return;
        }

        // A press starts only from idle, and only if the button is locked pressed, focused, or
        // FrameManager.isEnabled() is true.
        if ((pressed || isFocused() || FrameManager.isEnabled()) && state == 0) {
            setState(1);
        }
    }

    private void tryRelease() {
        if (state == 1) {
            // A hidden button goes straight to idle because no paint will run to clear state 2.
            setState(isVisible() ? 2 : 0);
            if (isEnabled()) {
                dispatchEvent(1);
            }
        }
    }

    private void cancelPress() {
        if (state == 1) {
            setState(0);
        }
    }

    public final boolean hitTest(int x, int y) {
        boolean inside = contains(x, y);
        // The & true leaves the result equal to inside.
        if (inside & true) {
            if (isEnabled()) {
                FrameManager.vibrate2();
            }

            if (toggle) {
                // Starts a 500 ms hold delay before tick begins repeating.
                holdTimer = 500;
            }

            tryPress();
        }

        return inside;
    }

    public final boolean onPointerPressed(int x, int y) {
        boolean inside = contains(x, y);
        if (inside & true) {
            tryRelease();
        } else {
            cancelPress();
        }

        // Any pointer release stops the auto-repeat.
        holdTimer = -1;
        return inside;
    }

    public final void onCancel() {
        holdTimer = -1;
        super.onCancel();
        // Cancelling drops a press without dispatching the event.
        cancelPress();
    }

    public final boolean onKeyPressed(int keyCode) {
        // Key 8 presses on key down and fires on key up, just like the pointer.
        if (keyCode == 8) {
            tryPress();
            return true;
        }

        return super.onKeyPressed(keyCode);
    }

    public final boolean onKeyReleased(int keyCode) {
        if (keyCode == 8) {
            tryRelease();
            return true;
        }

        return super.onKeyReleased(keyCode);
    }

    public final boolean onKeyRepeated(int keyCode) {
        // Repeats of key 8 are consumed so holding the key does not fire again; other keys return
        // false without reaching the superclass.
        if (keyCode == 8) {
            return true;
        }
        return false;
    }

    protected final boolean isPressed() {
        if (state == 1) {
            return true;
        } else {
            return false;
        }
    }

    protected final void onVisibilityChanged() {
        if (state == 2) {
            setState(0);
        }
    }

    public final void setLabel(String l) {
        // The child text is updated only if a label already existed, so sprite buttons with a null
        // label keep their image child.
        if (label != null && child instanceof LabelItem) {
            ((LabelItem) child).setLabel(l);
        }

        label = l;
    }

    public final void activate() {
        tryPress();
    }

    public final void release() {
        tryRelease();
    }

    public final void setFill(boolean f) {
        superSetFill(f);
    }

    public final boolean isFillWidth() {
        return superIsFillWidth();
    }

    public final boolean isFillHeight() {
        return superIsFillHeight();
    }

    private void applyLabelStyle() {
        if (label != null && child instanceof LabelItem) {
            ((LabelItem) child).foreground = 9796;
        }
    }

    ///////////////////////////////////////////////////////////////
    // Focus State Management
    ///////////////////////////////////////////////////////////////
    public final void focusGained() {
        // Set by the FocusListener callbacks, armed drives the highlight and skin row apart from
        // this button's own focus.
        armed = true;
    }

    public final void focusLost(Component oldFocus) {
        armed = false;
    }

    public final void focusChanged(Component getTarget) {
    }
    private boolean armed = false;

    /**
     * Returns the minimum height of this button.
     */
    public final int getMinHeight() {
        return getBottom() + child.getHeight();
    }

    /**
     * Returns the minimum width of this button.
     */
    public final int getMinWidth() {
        return getRight() + child.getWidth();
    }

    public final void requestFocus() {
        // The next validate makes width minus getRight() equal height minus getBottom(). For
        // example, height 40 and getBottom 20 give an inner height of 20, so with getRight 20 the
        // width becomes 40.
        stretchToFit = true;
        setValid(false);
    }

    public final void validate() {
        if (!isValid()) {
            if (stretchToFit) {
                setWidth(getHeight() - getBottom() + getRight());
            }
            super.validate();
        }
    }

    private boolean autoWidth = false;
    private boolean autoHeight = false;
    private boolean stretchToFit = false;

    protected void setState(int state) {
        // A repaint is requested only on a real state change.
        if (this.state != state) {
            requestRepaint();
        }

        this.state = state;
    }

    public final void fitContent() {
        validate();
        // This only grows the width to fit the child; it never shrinks it.
        if (getWidth() - getRight() < child.getWidth()) {
            setWidth(child.getWidth() + getRight());
        }
    }

    public final void setEnabled(boolean flag) {
        if (isEnabled() != flag) {
            requestRepaint();
            super.setEnabled(flag);
        }
    }
}
