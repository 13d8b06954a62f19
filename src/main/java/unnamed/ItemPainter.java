/*
 * Callback that paints one component onto a given Graphics context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ItemPainter
{
    void paintItem(Component component, Graphics graphics);
}
