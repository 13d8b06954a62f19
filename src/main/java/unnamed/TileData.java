/*
 * Holds a sprite skin together with x and y position arrays and a tile size; the constructor sets
 * only the skin and the arrays, so the width and height start at 0.
 */
package unnamed;

public final class TileData {
    public int[] xs;
    public int[] ys;
    public int tileWidth;
    public int tileHeight;
    public AnimatedSprite skin;
    public TileData(AnimatedSprite skin, int[] xs, int[] ys) {
        this.skin = skin;
        this.xs = xs;
        this.ys = ys;
    }
}
