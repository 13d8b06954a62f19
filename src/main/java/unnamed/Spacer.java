/*
 * Scroll bar subclass with a fixed height of 4 that paints nothing and ignores ticks; its viewport
 * size is its own width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spacer extends ScrollBarBase
{
    public Spacer()
    {
        setHeight(4);
    }

    protected final int viewportSize()
    {
        return getWidth();
    }

    public final void paintContent(Graphics graphics)
    {
    }

    protected final void tick(int i)
    {
    }
}
