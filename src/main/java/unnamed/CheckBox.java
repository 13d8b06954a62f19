/*
 * A labelled two-state check box: a sprite from defaultSkin and a label placed side by side in a
 * container, with frame 0 for unchecked and frame 1 for checked. setChecked changes the frame and
 * dispatches event 9 only when the state really changes. Key 8 always toggles. With the pointer,
 * the toggle happens in hitTest when FrameManager.isEnabled() is false, or in onPointerPressed
 * after a press that began inside when it is true; in both cases only if the box is focused or
 * allowToggle is set.
 */
package unnamed;

public final class CheckBox extends WrapperWidget {
    public CheckBox() {
        this("");
    }

    public CheckBox(String l) {
        // defaultSkin must be assigned before any check box is built, or the constructor throws.
        if (defaultSkin == null) {
            throw new RuntimeException("Please set the default skin to CheckBoxFrame first");
        } else {
            box = new AnimatedSprite(defaultSkin.copy());
            box.setAlign(2);
            label = new LabelItem(l);
            label.setFillWidth(true);
            label.setAlign(2);
            Panel panel = new ToolbarMenu(5);
            panel.addItem(box);
            panel.addItem(label);
            setChild(panel);
            setFillWidth(true);
            // state is already 0 here, so this call changes nothing and dispatches no event.
            setChecked(false);
            return;
        }
    }

    public static TiledImage defaultSkin;
    public boolean allowToggle = false;
    private int state;
    private LabelItem label;
    private AnimatedSprite box;
    /**
     * Remembers that the press landed inside, so onPointerPressed can require both the press and
     * the release to be inside.
     */
    private boolean pressedInside = false;

    public final boolean isFillWidth() {
        return superIsFillWidth();
    }

    public final void setChecked(boolean c) {
        int newState = c ? 1 : 0;
        if (newState != state) {
            state = newState;
            box.setFrame(state);
            dispatchEvent(9);
        }
    }

    public final boolean isChecked() {
        if (state == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean onKeyPressed(int keyCode) {
        if (keyCode != 8) {
            return super.onKeyPressed(keyCode);
        } else {
            setChecked(!isChecked());
            return true;
        }
    }

    public final boolean hitTest(int x, int y) {
        pressedInside = contains(x, y);
        if (pressedInside) {
            FrameManager.vibrate2();
            if (!FrameManager.isEnabled() && (isFocused() || allowToggle)) {
                setChecked(!isChecked());
            }
            return true;
        } else {
            return super.hitTest(x, y);
        }
    }

    public final boolean onPointerPressed(int x, int y) {
        boolean b = false;
        if (FrameManager.isEnabled() && contains(x, y)) {
            // A pending refresh from FrameManager also blocks the toggle.
            if (pressedInside && (isFocused() || allowToggle) && !FrameManager.isRefreshRequested()) {
                setChecked(!isChecked());
            }
            b = true;
        }
        // Cleared on every release, so a stale press cannot toggle later.
        pressedInside = false;
        if (!b && !super.onPointerPressed(x, y)) {
            return false;
        } else {
            return true;
        }
    }

    public final int getMinWidth() {
        // The minimum size is taken from the validated child container.
        child.validate();
        return child.getMinWidth();
    }

    public final int getMinHeight() {
        child.validate();
        return child.getMinHeight();
    }

    public final void setTheme(SystemFont theme) {
        label.setTheme(theme);
    }

    public final void applyDefaultStyle() {
        label.foreground = 0xffffff;
    }
}
