/*
 * Button that shows a sprite instead of text. The sprite's frame is fixed at construction, and its
 * row follows the pressed state: row 0 when pressed, row 1 otherwise. Painting draws the sprite at
 * the button's screen position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemWrapper extends Button {
    private SpriteWidget wrappedItem;

    public ItemWrapper(TiledImage item, int width) {
        super("");
        wrappedItem = new SpriteWidget(item);
        wrappedItem.setFrame(width);
        setBounds(0, 0, 0, 0);
        init(wrappedItem, -1, -1, false);
    }

    protected final void setState(int state) {
        super.setState(state);
        // Guards against setState calls made before the constructor has assigned wrappedItem.
        if (wrappedItem != null) {
            wrappedItem.setRow(isPressed() ? 0 : 1);
        }
    }

    public final void paintContent(Graphics g) {
        if (isVisible()) {
            int x = getScreenX();
            int y = getScreenY();
            g.translate(x, y);
            paintChild(g);
            g.translate(-x, -y);
            if (state == 2) {
                pendingState = 0;
            }
        }
    }
}
