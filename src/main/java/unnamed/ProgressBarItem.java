/*
 * Vertical scroll indicator: fills a translucent track as tall as its parent's inner height and
 * draws a thumb from barFill placed by scrollOffset within scrollRange. Its height is resynced on
 * each paint, and intersectsRegion scrolls by the h argument before the normal region test.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBarItem extends ScrollBarBase {

    public ProgressBarItem() {
        setScreen(barFill);
        setWidth(6);
    }

    @Override
	public final void paintContent(Graphics graphics) {
        if (!isVisible() || getParent() == null) {
            return;
        }
        // Nothing is drawn when the range is zero or negative.
        if (scrollRange <= 0) {
            return;
        }
        int h = getParent().getHeight() - getParent().getBottom();
        if (h != getHeight()) {
            setHeight(h);
        }
        GraphicsUtil.fillAlphaRectClip(graphics, getRect(), 1063256);
        // The result is treated as a percentage, since the next line divides by 100; at 25 percent
        // with a 100 pixel track and a 20 pixel thumb the thumb sits 20 pixels down.
        int offset = (scrollRange == 0) ? 0 : GraphicsUtil.percentOf(scrollOffset, scrollRange);
        offset = offset * (getRect().height - thumbSize()) / 100;
        GraphicsUtil.drawThreeRows(graphics, 1 + getRect().getLeft(), offset + getRect().getTop(),
                -2 + getRect().width, thumbSize(), barFill);
    }

    @Override
	protected final void tick(int i) {
    }

    @Override
	protected final int viewportSize() {
        return getHeight();
    }

    @Override
	public final boolean intersectsRegion(int x, int y, int w, int h) {
        scrollByDrag(h);
        return super.intersectsRegion(x, y, w, h);
    }

    /**
     * Shared by all instances, and read both by the constructor and on every paint.
     */
    public static TiledImage barFill;
}
