/*
 * Single-line label that, when its text is wider than the label, waits initialDelay ms and then
 * slides the text left at scrollSpeed pixels per second through an Interpolator. It holds for
 * pauseDelay ms at the end, then rewinds and starts over. tick drives the cycle with delayCounter
 * and pauseCounter, and paintContent shifts the text by the interpolated value. Gaining focus or a
 * new label restarts the cycle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarqueeLabel extends LabelItem implements FocusListener {
    private static int scrollSpeed = 50;

    private static int initialDelay = 2000;

    private static int pauseDelay = 1000;

    private int delayCounter;

    private int pauseCounter;

    private Interpolator scroller;

    public MarqueeLabel(String label) {
        super(label);
        scroller = new Interpolator();
        resetScroll();
    }

    protected final void updateSize() {
        SystemFont font = theme != null ? theme : SystemFont.getMediumFont();
        requestRepaint();
        setWidth(font.getMaxCharWidth());
        setHeight(font.getMaxCharHeight());
        requestRepaint();
    }

    public final void focusGained() {
        resetScroll();
    }

    /**
     * Clears both counters and rewinds the scroller. Setting delayCounter to -1 keeps tick out of
     * the delay branch.
     */
    public final void focusLost(Component previous) {
        delayCounter = -1;
        pauseCounter = 0;
        if (scroller != null && scroller.elapsed != 0) {
            scroller.setTime(0);
            requestRepaint();
        }

    }

    public final void focusChanged(Component previous) {
    }

    private void resetScroll() {
        delayCounter = initialDelay;
        pauseCounter = 0;
        if (scroller != null && scroller.elapsed != 0) {
            scroller.setTime(0);
            requestRepaint();
        }

    }

    protected final void tick(int deltaTime) {
        // scrollRange is how far the text overhangs the label; at zero or less nothing moves.
        int scrollRange = theme.getStringWidth(localizedLabel) - getWidth();
        if (scrollRange > 0) {
            if (pauseCounter > 0) {
                pauseCounter -= deltaTime;
                if (pauseCounter <= 0) {
                    resetScroll();
                }
            } else if (delayCounter >= 0) {
                delayCounter -= deltaTime;
                if (delayCounter < 0) {
                    // Example: text 200 wide in a 100-wide label gives a range of 100 and a
                    // duration of 100*1000/50 = 2000 ms. Advancing by -delayCounter carries over
                    // the overshoot, for example 16 ms if the counter ended at -16.
                    int duration = scrollRange * 1000 / scrollSpeed;
                    scroller.init(2, 0, scrollRange, duration);
                    scroller.advance(-delayCounter);
                    requestRepaint();
                }
            } else {
                scroller.advance(deltaTime);
                requestRepaint();
                // At the end, pauseCounter takes over; when it expires, resetScroll rewinds and
                // restarts the initial delay.
                if (scroller.isFinished()) {
                    pauseCounter = pauseDelay;
                }
            }
        }
    }

    public final void paintContent(Graphics g) {
        if (isVisible() && GraphicsUtil.intersectsClip(g, getRect())) {
            if (isFocused() && showFocus) {
                GraphicsUtil.fillAlphaRectCopy(g, getRect(), 0xe06b1e);
            }

            g.setColor(foreground);
            if (theme != null) {
                // The clip is pushed only when the text overhangs. It is popped in finally, so an
                // exception while drawing still restores the clip stack.
                boolean needsClip = theme.getStringWidth(localizedLabel) - getWidth() > 0;
                if (needsClip) {
                    GraphicsUtil.pushClip(g);
                    GraphicsUtil.clipTo(g, getRect());
                }

                try {
                    int value = scroller.getValue();
                    theme.drawString(g, getRect().getLeft() - value, getRect().getTop(), 0, localizedLabel);
                } finally {
                    if (needsClip) {
                        GraphicsUtil.popClip(g);
                    }

                }

            }
        }
    }

    public final void setLabel(String label) {
        super.setLabel(label);
        resetScroll();
    }
}
