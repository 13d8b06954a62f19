/*
 * Blinks a target component by flipping its visibility each time 500 ms of tick time has built up
 * while running, and can stop itself once timeoutMs of wall-clock time has passed since startTime.
 * setBlinking starts or stops blinking, and tick does the toggling and the timeout check. The
 * component draws nothing itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AutoHideHelper extends Component {
    public AutoHideHelper(Component target) {
        this.target = target;
    }

    private Component target;
    public boolean running = false;
    private int blinkCounter = 0;
    public int timeoutMs = 0;
    public long startTime = 0;
    public final void paintContent(Graphics g) {
    }

    public final void setBlinking(boolean blinking) {
        running = blinking;
        // The timeout is cleared here, so a caller that wants the blinking to stop on its own must
        // set timeoutMs and startTime after calling this.
        timeoutMs = 0;
        // The target is hidden when blinking starts and shown when it stops, so stopping leaves it
        // visible.
        target.setVisible(!blinking);
        if (blinking) {
            blinkCounter = 500;
        }
    }

    protected final void tick(int timeDelta) {
        if (running) {
            if (blinkCounter > 0) {
                blinkCounter -= timeDelta;
                if (blinkCounter <= 0) {
                    // The period restarts at a full 500 and any overshoot is dropped, so a 600 ms
                    // delta against 100 remaining gives only one toggle.
                    blinkCounter = 500;
                    target.setVisible(!target.isVisible());
                }
            }
            if (timeoutMs > 0) {
                long now = System.currentTimeMillis();
                if (now - startTime >= timeoutMs) {
                    setBlinking(false);
                    timeoutMs = 0;
                }
            }
        }
    }
}
