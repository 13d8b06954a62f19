/*
 * Background component that, with no screen image, fills its rectangle with the z-order value as
 * colour and outlines it in the bitwise complement of that value. With an image it draws an
 * inverted frame from that image instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BackgroundBox extends Component {
    public BackgroundBox(TiledImage background, byte dummy) {
        this(background);
    }

    private BackgroundBox(TiledImage background) {
        setWidth(0);
        setHeight(0);
        setFill(true);
        setScreen(background);
    }

    public final void paintContent(Graphics g) {
        if (isVisible()) {
            Rect r = getRect();
            if (getScreen() == null) {
                GraphicsUtil.fillAlphaRectCopy(g, r, getZOrder());
                GraphicsUtil.drawOutline(g, r, ~getZOrder());
            } else {
                GraphicsUtil.drawFrameInverted(g, r, getScreen());
            }
        }
    }

    protected final void tick(int deltaTime) {
    }
}
