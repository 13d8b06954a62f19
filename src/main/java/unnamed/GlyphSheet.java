/*
 * Draws characters from an image laid out as a grid of equal cells, one per character from
 * firstChar to lastChar in row-major order. Widths come from the optional per-character table, or
 * else from the cell width. drawChar either clips the whole image to a single cell, or, in
 * transparent mode, copies the cell's pixels into pixelBuffer and recolors them to the current
 * Graphics color before drawing. The caller sets pixelBuffer, colorMode and the key colors, and
 * each transparent draw reads them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphSheet {

    private final Image image;
    /**
     * Must hold at least cellWidth times cellHeight ints, because transparent drawing reads a
     * whole cell into it.
     */
    public int[] pixelBuffer;
    public int cellWidth;
    public int cellHeight;
    public int colorMode = 0;
    public int keyColor;
    public int altColorA;
    public int altColorB;
    public boolean transparent;
    private final int firstChar;
    private final int lastChar;
    private final int[] charWidths;
    private int columns;

    public GlyphSheet(final Image image_, final int[] widths_, final int firstChar_, final int lastChar_, final int rows, final int columns_) {
        image = image_;
        firstChar = firstChar_;
        lastChar = lastChar_;
        columns = columns_;
        charWidths = widths_;
        // Cell size is the image size divided by the grid, so a 160 px wide image with 16 columns
        // gives 10 px cells, and any remainder is ignored.
        cellWidth = image.getWidth() / columns_;
        cellHeight = image.getHeight() / rows;
        transparent = false;
    }

    public final boolean covers(final char c) {
        // The range is inclusive at both ends.
        if ((c < firstChar) || (c > lastChar)) {
            return false;
        }
        return true;
    }

    public final int getCharWidth(final char ch) {
        if (covers(ch)) {
            if (charWidths != null) {
                // The table is indexed from firstChar, so its length must cover lastChar -
                // firstChar + 1 entries.
                return charWidths[ch - firstChar];
            }
            return cellWidth;
        }
        // A character outside the sheet reports half the cell width, for example 5 for 10 px
        // cells.
        return cellWidth >>> 1;
    }

    public final void drawChar(final Graphics graphics, final int xx, final int yy, final char ch) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWid = graphics.getClipWidth();
        final int clipHgt = graphics.getClipHeight();
        final int charWidth = getCharWidth(ch);
        final int cellHg = cellHeight;

        // Returns early for characters outside the sheet and for cells lying wholly outside the
        // current clip rectangle.
        if (!covers(ch) || xx >= clipX + clipWid || yy >= clipY + clipHgt || xx <= clipX - charWidth || yy <= clipY - cellHg) {
            return;
        }
        // With firstChar 32 and 16 columns, 'A' (65) is cell 33, which is row 2, column 1.
        final int imageChar = ch - firstChar;
        final int row = imageChar / columns;
        final int col = imageChar % columns;
        final int color = graphics.getColor();

        // Recoloring is skipped when the current color is 0xffffff, and the image is then drawn as
        // is.
        if (transparent && color != 0xffffff) {
            final int tx = graphics.getTranslateX();
            final int ty = graphics.getTranslateY();

            // The translation is removed so drawRGB works in absolute coordinates, and it is put
            // back after drawing.
            graphics.translate(-tx, -ty);

            int dx = tx + xx;
            int dy = ty + yy;
            int drawWidth = charWidth;
            int drawHeight = cellHg;

            // A cell that starts left of or above the screen origin is trimmed, and the source
            // offset below skips the trimmed pixels.
            if (dx < 0) {
                drawWidth = charWidth + dx;
                dx = 0;
            }
            if (dy < 0) {
                drawHeight = cellHg + dy;
                dy = 0;
            }
            if (drawWidth > 0 && drawHeight > 0) {
                image.getRGB(pixelBuffer, 0, drawWidth, col * cellWidth + charWidth - drawWidth, row * cellHeight + cellHg - drawHeight, drawWidth, drawHeight);

                final int clrPlain = 0xff000000 | color;
                final int drawArea = drawWidth * drawHeight;

                // Modes 0 and 1 each map two fixed background values, with and without alpha, to
                // fully transparent, and one fixed foreground value to the current color with full
                // alpha. Any other mode uses keyColor for the foreground and altColorA or
                // altColorB for the background.
                if (colorMode == 0) {
                    for (int i = 0; i < drawArea; i++) {
                        switch (pixelBuffer[i]) {
                        case 0xFFff00ff:
                        case 0xff00ff:
                            pixelBuffer[i] = 0;
                            break;

                        case 0xFFffffff:
                            pixelBuffer[i] = clrPlain;
                            break;
						
						default:
							break;

                        }
                    }
                } else if (colorMode == 1) {
                    for (int i = 0; i < drawArea; i++) {
                        switch (pixelBuffer[i]) {
                        case 0xFFfc00fc:
                        case 0xfc00fc:
                            pixelBuffer[i] = 0;
                            break;

                        case 0xFFfcfcfc:
                            pixelBuffer[i] = clrPlain;
                            break;
						
						default:
							break;

                        }
                    }

                } else {
                    for (int i = 0; i < drawArea; i++) {
                        final int pixel;

                        if ((pixel = pixelBuffer[i]) == keyColor) {
                            pixelBuffer[i] = clrPlain;
                        } else if (pixel == altColorB || pixel == altColorA) {
                            pixelBuffer[i] = 0;
                        }
                    }
                }
                graphics.drawRGB(pixelBuffer, 0, drawWidth, dx, dy, drawWidth, drawHeight, true);
            }
            graphics.translate(tx, ty);
        } else {
            // Clipping to the glyph cell and offsetting the whole image puts only this character
            // at (xx, yy). Anchor 20 is TOP|LEFT, and the caller's clip is restored afterwards.
            graphics.clipRect(xx, yy, charWidth, cellHg);
            graphics.drawImage(image, xx - col * cellWidth, yy - row * cellHeight, 20);
            graphics.setClip(clipX, clipY, clipWid, clipHgt);
        }
    }

}
