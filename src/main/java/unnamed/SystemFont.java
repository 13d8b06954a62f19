/*
 * Font that works in one of two modes. When enabled it wraps a platform Font, with an optional
 * glyph sheet overlay that handles the characters it covers. When disabled it falls back to the
 * sheet-based logic in SheetFont. Each metric and draw method checks enabled first. In enabled
 * mode, text is split into runs: runs the sheet does not cover are measured and drawn with the
 * Font as whole substrings, and covered characters are handled one at a time by the sheet. The
 * static instances are built when the class loads and are returned by the getters.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SystemFont extends SheetFont {

    private Font font = null;
    private boolean enabled;
    private static SystemFont smallFont = new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    private static SystemFont mediumFont = new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    private static SystemFont boldFont = new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    private static SystemFont underlinedFont;
    private GlyphSheet sheet = null;

    static {
        // The large font is built here but no reference to it is kept.
        new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        underlinedFont = new SystemFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
    }

    public SystemFont(final GlyphSheet[] sheets_) {
        // Only the first three sheets are stored and any extra are ignored. currentSheet points at
        // sheet 0 once at least one sheet is added, and disabling clears any overlay sheet.
        for (int i = 0; i < sheets_.length; i++) {
            final GlyphSheet glyphSheet = sheets_[i];

            if (sheetCount < 3) {
                sheets[sheetCount++] = glyphSheet;
                currentSheet = sheets[0];
            }
        }

        setEnabled(false);
    }

    public SystemFont(final Font font_) {
        font = font_;
        setEnabled(true);
    }

    public final void setFont(final Font font_) {
        font = font_;
        setEnabled(true);
    }

    public final Font getFont() {
        return font;
    }

    public final void setSheet(final GlyphSheet sheet_) {
        // An overlay sheet is accepted only in Font mode; in sheet mode the call is ignored.
        if (enabled) {
            sheet = sheet_;
        }
    }

    private boolean isInSheet(final char ch) {
        if ((sheet == null) || (!sheet.covers(ch))) {
            return false;
        }
        return true;
    }

    public final int getCharWidth(final char ch) {
        if (enabled) {
            if (isInSheet(ch)) {
                return sheet.getCharWidth(ch);
            }
            return font.charWidth(ch);
        }
        return super.getCharWidth(ch);
    }

    public final int getCharHeight(final char ch) {
        if (enabled) {
            if (isInSheet(ch)) {
                return sheet.cellHeight;
            }
            return font.getHeight();
        }
        return super.getCharHeight(ch);
    }

    public final int getMaxCharWidth() {
        if (enabled) {
            int cellWidth = 0;
            if (sheet != null) {
                cellWidth = sheet.cellWidth;
            }
            // The width is the largest of the overlay cell width and the Font widths of two wide
            // reference glyphs.
            return max(cellWidth, max(font.charWidth('W'), font.charWidth('Щ')));
        }
        return super.getMaxCharWidth();
    }

    private static int max(final int a, final int b) {
        if (a > b) {
            return a;
        }
        return b;
    }

    public final int getMaxCharHeight() {
        if (enabled) {
            int cellHeight = 0;
            if (sheet != null) {
                cellHeight = sheet.cellHeight;
            }
            return max(cellHeight, font.getHeight());
        }
        return super.getMaxCharHeight();
    }

    public final int getStringWidth(final String str) {
        // Only this measuring method treats a null string as width 0.
        if (str == null) {
            return 0;
        }
        if (enabled) {
            return measureRange(str, 0, str.length());
        }
        return super.getStringWidth(str);
    }

    private int measureRange(final String cs, final int start, final int end) {
        // Uncovered characters are measured in runs. If the sheet covers only 'x', "abxc" measures
        // as width("ab") plus the sheet width of 'x' plus width("c"). Without an overlay the whole
        // range is one substringWidth call.
        if (sheet != null) {
            int w = 0;
            int plainStart = -1;
            for (int i = start; i < end; i++) {
                final char ch = cs.charAt(i);
                if (sheet.covers(ch)) {
                    if (plainStart >= 0) {
                        w += font.substringWidth(cs, plainStart, i - plainStart);
                        plainStart = -1;
                    }
                    w += sheet.getCharWidth(ch);
                } else {
                    if (plainStart < 0) {
                        plainStart = i;
                    }
                }
            }
            if (plainStart >= 0) {
                w += font.substringWidth(cs, plainStart, end - plainStart);
            }
            return w;
        }
        return font.substringWidth(cs, start, end - start);
    }

    public final int getBufferWidth(final StringBuffer stringBuffer) {
        if (enabled) {
            // Buffers are converted to a String so they can share the same run-splitting logic.
            return measureRange(stringBuffer.toString(), 0, stringBuffer.length());
        }
        return super.getBufferWidth(stringBuffer);
    }

    public final int getRangeWidth(final String cs, final int start, final int end) {
        if (enabled) {
            return measureRange(cs, start, end);
        }
        return super.getRangeWidth(cs, start, end);
    }

    public final int getBufferRangeWidth(final StringBuffer stringBuffer, final int start, final int end) {
        if (enabled) {
            return measureRange(stringBuffer.toString(), start, end);
        }
        return super.getBufferRangeWidth(stringBuffer, start, end);
    }

    public final int getStringHeight(final String str) {
        if (enabled) {
            int cellHeight = 0;
            if (sheet != null) {
                cellHeight = sheet.cellHeight;
            }
            return max(cellHeight, font.getHeight());
        }
        return super.getStringHeight(str);
    }

    public final void drawChar(final Graphics g, final int xx, final int yy, final char ch) {
        if (enabled) {
            if (isInSheet(ch)) {
                sheet.drawChar(g, xx, yy, ch);
            } else {
                // The caller's Graphics font is swapped for this font only for the single draw and
                // restored afterwards. Anchor 20 is TOP|LEFT.
                final Font gFont = g.getFont();
                g.setFont(font);
                g.drawChar(ch, xx, yy, 20);
                g.setFont(gFont);
            }
        } else {
            super.drawChar(g, xx, yy, ch);
        }
    }

    private void drawSpan(final Graphics g, final int xx, final int yy, final String str, final int start, final int end) {
        final Font gFont = g.getFont();

        g.setFont(font);

        int ofs1 = 0;
        int ofs2 = 0;
        int plainStart = start;

        if (sheet != null) {
            // When the overlay cells are taller than the Font, plain runs are moved down by half
            // the difference so they sit centered against the glyphs. A 20 px cell with a 14 px
            // Font gives 3. Glyphs themselves are drawn at yy.
            ofs2 = Math.max(0, (sheet.cellHeight - font.getHeight()) / 2);
            plainStart = -1;

            for (int i = start; i < end; i++) {
                final char ch = str.charAt(i);

                if (sheet.covers(ch)) {
                    if (plainStart >= 0) {
                        // Before each sheet character, the pending plain run is drawn and x
                        // advances by its Font width, keeping positions equal to what measureRange
                        // reports.
                        drawPart(g, str, plainStart, i - plainStart, xx + ofs1, yy + ofs2);
                        ofs1 += font.substringWidth(str, plainStart, i - plainStart);
                        plainStart = -1;
                    }
                    drawChar(g, xx + ofs1, yy, ch);
                    ofs1 += sheet.getCharWidth(ch);
                } else {
                    if (plainStart < 0) {
                        plainStart = i;
                    }
                }
            }
        }

        // Draws the last plain run, or the whole range when there is no overlay, because then
        // plainStart stays at start.
        if (plainStart >= 0) {
            drawPart(g, str, plainStart, end - plainStart, xx + ofs1, yy + ofs2);
        }

        g.setFont(gFont);
    }

    private static void drawPart(final Graphics g, final String str, final int offset, final int length, final int xx, final int yy) {
        g.drawSubstring(str, offset, length, xx, yy, 20);
    }

    public final void drawString(final Graphics g, final int xx, final int yy, final int anchor, final String str) {
        if (enabled) {
            // Only drawString applies an anchor. drawBuffer and drawStringRange always treat the
            // point as top-left.
            drawSpan(g, alignX(getStringWidth(str), xx, anchor), alignY(yy, anchor), str, 0, str.length());
        } else {
            super.drawString(g, xx, yy, anchor, str);
        }
    }

    public final void drawBuffer(final Graphics g, final int xx, final int yy, final StringBuffer stringBuffer) {
        if (enabled) {
            drawSpan(g, xx, yy, stringBuffer.toString(), 0, stringBuffer.length());
        } else {
            super.drawBuffer(g, xx, yy, stringBuffer);
        }
    }

    public final void drawStringRange(final Graphics g, final int xx, final int yy, final String cs, final int start, final int end) {
        if (enabled) {
            drawSpan(g, xx, yy, cs.toString(), start, end);
        } else {
            super.drawStringRange(g, xx, yy, cs, start, end);
        }
    }

    public static SystemFont getSmallFont() {
        return smallFont;
    }

    public static SystemFont getMediumFont() {
        return mediumFont;
    }

    public static SystemFont getUnderlinedFont() {
        return underlinedFont;
    }

    public static SystemFont getBoldFont() {
        return boldFont;
    }

    private void setEnabled(final boolean enabled_) {
        enabled = enabled_;
        // Leaving Font mode drops any overlay sheet, so it is not used again unless setSheet is
        // called while enabled.
        if (!enabled_) {
            sheet = null;
        }
    }

}
