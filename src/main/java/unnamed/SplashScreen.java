/*
 * Plays cached image 12 as a looping animation, one step per image column, each lasting frameDelay
 * units of the time passed to tick. The window reports itself as transparent and turns alpha
 * blending on only while its content paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen
        extends ListWindow {

    protected final void onSelect(int i) {
    }

    private TileData animation;

    public SplashScreen(String s) {
        TiledImage image = ResourceLoader.getImage(12);
        int[] spacing = new int[image.columns];
        int[] delays = new int[image.columns];
        for (int i = 0; i < spacing.length; i++) {
            spacing[i] = i;
            delays[i] = SplashScreen.frameDelay;
        }

        AnimatedSprite animatedsprite;
        animatedsprite = new AnimatedSprite(image);
        animatedsprite.setAlign(3);
        this.animation = new TileData(animatedsprite, spacing, delays);
        int i;
        // A title selects room slot -14; no title selects -17.
        if (s != null) {
            i = -14;
        } else {
            i = -17;
        }
        ScreenFactory.getRoomSlot(i);
        createLabeledWindow(animation.skin, s, 1, i, true);
        animated = false;
        relayoutAll();
    }

    protected final void tick(int i) {
        super.tick(i);
        TileData tiles = this.animation;
        int delta = i;
        TileData anim = tiles;
        // Adds the elapsed time. Once it reaches the current step's delay, tileWidth moves to the
        // next step (wrapping to 0), tileHeight restarts and the sprite shows frame xs[next]. With
        // one column, next equals the current step, so nothing resets.
        tiles.tileHeight += delta;
        if (anim.tileHeight >= anim.ys[anim.tileWidth]) {
            TileData anim2 = anim;
            int next = anim.tileWidth + 1;
            if (next >= anim2.xs.length) {
                next = 0;
            }
            if (next != anim2.tileWidth) {
                TileData anim3 = anim2;
                anim2.tileWidth = next;
                anim3.tileHeight = 0;
                anim3.skin.setFrame(anim3.xs[next]);
            }
        }
    }

    public final void onChildEvent(int eventCode, Component source, Component target) {
        // The parent's handling is not called; only event 8 is acted on.
        if (eventCode == 8) {
            hasFlag(0);
        }
    }

    protected final boolean isTransparent() {
        return true;
    }

    public final int getZOrder() {
        // Keeps the low 24 bits of the inherited order and ORs in a constant whose low 24 bits are
        // zero, so only the top byte changes.
        return super.getZOrder() & 16777215 | -872415232;
    }

    public final void paintContent(Graphics graphics) {
        GraphicsUtil.setAlphaEnabled(true);
        super.paintContent(graphics);
        GraphicsUtil.setAlphaEnabled(false);
    }

    private static int frameDelay = 100;
}
