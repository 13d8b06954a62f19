/*
 * Font built from up to three glyph sheets, where each character is measured and drawn with the
 * first sheet whose range covers it, and sheet 0 serves characters that no sheet covers. Width
 * methods add up per-character widths, and the draw methods advance x by those same widths, so
 * drawn text matches what was measured. alignX and alignY turn Graphics anchor bits into a
 * top-left start point. Subclasses override the metric and draw methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SheetFont {

    GlyphSheet[] sheets = new GlyphSheet[3];
    int sheetCount = 0;
    GlyphSheet currentSheet = null;

    public int getCharWidth(final char ch) {
        return sheets[findSheet(ch)].getCharWidth(ch);
    }

    public int getCharHeight(final char ch) {
        return sheets[findSheet(ch)].cellHeight;
    }

    public int getMaxCharWidth() {
        // Both maximums are taken from sheet 0 alone, so it is expected to hold the largest cells.
        return sheets[0].cellWidth;
    }

    public int getMaxCharHeight() {
        return sheets[0].cellHeight;
    }

    public int getStringWidth(final String str) {
        int pos = 0;
        int len = str.length();
        int width = 0;

        while (len-- > 0) {
            width += getCharWidth(str.charAt(pos++));
        }
        return width;
    }

    public int getBufferWidth(final StringBuffer str) {
        int pos = 0;
        int len = str.length();
        int width = 0;

        while (len-- > 0) {
            width += getCharWidth(str.charAt(pos++));
        }
        return width;
    }

    public int getRangeWidth(final String str, final int start, final int end) {
        int width = 0;

        for (int i = start; i < end; i++) {
            width += getCharWidth(str.charAt(i));
        }
        return width;
    }

    public int getBufferRangeWidth(final StringBuffer str, final int start, final int end) {
        int width = 0;

        for (int i = start; i < end; i++) {
            width += getCharWidth(str.charAt(i));
        }
        return width;
    }

    public int getStringHeight(final String str) {
        // Height is taken from the first character only, so the string must not be empty.
        return getCharHeight(str.charAt(0));
    }

    private int findSheet(final char ch) {
        // Sheets are checked in order and the first match wins. If none covers the character,
        // index 0 is returned.
        for (int i = 0; i < sheetCount; i++) {
            if (sheets[i].covers(ch)) {
                return i;
            }
        }
        return 0;
    }

    public void drawChar(final Graphics g, final int x, final int y, final char ch) {
        // currentSheet is cached between calls, so a run of characters from one sheet skips the
        // search. It must be set before the first draw.
        if (!currentSheet.covers(ch)) {
            currentSheet = sheets[findSheet(ch)];
        }
        currentSheet.drawChar(g, x, y, ch);
    }

    public void drawString(final Graphics g, final int xx, final int yy, final int anchor, final String str) {
        int x = xx;
        int y = yy;
        final int len = str.length();

        x = alignX(getStringWidth(str), x, anchor);
        y = alignY(y, anchor);
        for (int i = 0; i < len; i++) {
            drawChar(g, x, y, str.charAt(i));
            x += getCharWidth(str.charAt(i));
        }
    }

    public void drawBuffer(final Graphics g, int x, final int y, final StringBuffer str) {
        final int len = str.length();

        for (int i = 0; i < len; i++) {
            drawChar(g, x, y, str.charAt(i));
            x += getCharWidth(str.charAt(i));
        }
    }

    public void drawStringRange(final Graphics g, int x, final int y, final String str, final int start, final int end) {
        for (int i = start; i < end; i++) {
            drawChar(g, x, y, str.charAt(i));
            x += getCharWidth(str.charAt(i));
        }
    }

    protected static int alignX(final int strWidth, final int xx, final int anchor) {
        // Bit 8 (RIGHT) shifts the start left by the full width and bit 1 (HCENTER) by half, so a
        // 40 px string anchored at x 100 with HCENTER starts at 80.
        if ((anchor & 8) != 0) {
            return xx - strWidth;
        } else if ((anchor & 1) != 0) {
            return xx - (strWidth / 2);
        } else {
            return xx;
        }
    }

    protected final int alignY(final int yy, final int anchor) {
        // Bit 32 (BOTTOM) shifts up by the full maximum char height and bit 2 (VCENTER) by half.
        // getMaxCharHeight is called virtually, so subclasses supply their own height.
        final int charHeight = getMaxCharHeight();
        if ((anchor & 32) != 0) {
            return yy - charHeight;
        } else if ((anchor & 2) != 0) {
            return yy - (charHeight / 2);
        } else {
            return yy;
        }
    }

}
