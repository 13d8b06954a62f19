/*
 * Panel that turns key presses into scrolling of its content or into frame enable and disable
 * calls, and turns child events into hasFlag calls with a child id or a fixed code. Child events
 * are ignored until repeatDelay milliseconds have passed since the panel last changed visibility.
 * tick fires hasFlag(0) once when idleCountdown runs out.
 */
package unnamed;

public final class AutoRepeatPanel extends ListWindow {
    public MultiLineLabel target;

    public int upKeyCode = -1;

    public int downKeyCode = -2;

    public int idleCountdown = -1;

    public int repeatCount;

    public long repeatDelay;

    private long lastPressTime;

    public boolean enabled = true;

    public AutoRepeatPanel(boolean initiallyEnabled) {
        enabled = initiallyEnabled;
        animated = false;
    }

    protected final void onSelect(int index) {
    }

    /**
     * Always returns true, so every key counts as consumed, including keys that handleKey ignores.
     */
    public final boolean onKeyPressed(int keyCode) {
        handleKey(keyCode);
        super.onKeyPressed(keyCode);
        return true;
    }

    public final boolean onKeyRepeated(int keyCode) {
        handleKey(keyCode);
        super.onKeyRepeated(keyCode);
        return true;
    }

    public final boolean onKeyReleased(int keyCode) {
        super.onKeyReleased(keyCode);
        return true;
    }

    /**
     * Keys 1 and 6 scroll content by 20 pixels up or down, and keys 2 and 5 disable or enable the
     * top frame. Any other code does nothing. Presses and repeats come here, releases do not.
     */
    private void handleKey(int keyCode) {
        switch (keyCode) {
            case 1:
                content.scrollVertical(-20);
                return;
            case 2:
                FrameManager.disableTopFrame();
                return;
            case 5:
                FrameManager.enableTopFrame();
                break;
            case 6:
                content.scrollVertical(20);
                return;
            default:
                break;
        }
    }

    protected final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        lastPressTime = System.currentTimeMillis();
    }

    public final void onChildEvent(int event, Component source, Component target) {
        super.onChildEvent(event, source, target);
        // lastPressTime is set only in onVisibilityChanged. With repeatDelay 500, every event
        // within half a second of showing the panel is dropped.
        if (System.currentTimeMillis() - lastPressTime < repeatDelay) return;
        switch (event) {
            case 1:
                hasFlag(target.getId());
                return;
            case 7:
                hasFlag(upKeyCode);
                return;
            case 8:
                hasFlag(downKeyCode);
                break;
            default:
                break;
        }
    }

    protected final void tick(int deltaTime) {
        // A negative idleCountdown means off. Starting at 100 with 60 ms ticks it goes to 40, then
        // to -20, which fires hasFlag(0) once. It then stays negative, so it does not fire again
        // until it is set anew.
        if (idleCountdown >= 0 && (idleCountdown -= deltaTime) < 0) {
            hasFlag(0);
        }

        super.tick(deltaTime);
    }
}
