package unnamed;

import javax.microedition.lcdui.Graphics;

public class MultiLineLabel extends LabelItem {
    private static int constructedCount = 0;

    private static int layoutPasses = 0;

    private boolean offsetsValid = false;

    private ObjectList lines;

    private int[] lineOffsets;

    public MultiLineLabel(String label) {
        super(label);
        lines = new ObjectList((byte) 0);
        constructedCount++;
        setFill(true);
        theme = SystemFont.getMediumFont();
        setPrefWidth(theme.getMaxCharWidth());
    }

    public MultiLineLabel() {
        this(null);
    }

    public final void paintContent(Graphics g) {
        if (isVisible()) {
            if (isFocused()) {
                GraphicsUtil.fillAlphaRectCopy(g, getRect(), 0xe06b1e);
            }

            g.setColor(foreground);
            if (theme != null) {

                if (lines != null) {

                    if (isVisible() && GraphicsUtil.intersectsClip(g, getRect())) {

                        int x = getRect().getLeft();
                        int y = getRect().getTop();
                        g.translate(x, y);
                        int lineCount = lines == null ? 0 : lines.size();
                        if (lineOffsets == null || lineCount != lineOffsets.length) {
                            lineOffsets = new int[lines.size()];
                            offsetsValid = false;
                        }

                        if (lines != null && !offsetsValid) {
                            boolean isHAlignCenter = (getAlign() & Graphics.HCENTER) == Graphics.HCENTER;
                            boolean isHAlignRight = (getAlign() & Graphics.RIGHT) == Graphics.RIGHT;
                            boolean isHAlign = isHAlignCenter || isHAlignRight;
                            int maxOff = getWidth();

                            for (int i = 0; i < lineCount; ++i) {
                                int off = 0;
                                Range line;
                                if (isHAlign && (line = (Range) lines.elementAt(i)) != null) {
                                    off = maxOff - getTheme().getRangeWidth(localizedLabel, line.start, line.end);
                                    if (isHAlignCenter) {
                                        off /= 2;
                                    }
                                }

                                lineOffsets[i] = off;
                            }
                        }

                        offsetsValid = true;
                        int lineHeight = getTheme().getMaxCharHeight();
                        int top = g.getClipY();
                        int bottom = top + g.getClipHeight();
                        int minLine = Math.max(0, top / lineHeight);
                        int lastLine = Math.min(lines.size() - 1, bottom / lineHeight);
                        if (minLine <= lastLine) {
                            int v = lineHeight * minLine;
                            g.setColor(foreground);

                            for (int i = minLine; i <= lastLine; ++i) {
                                Range line;
                                if ((line = (Range) lines.elementAt(i)) != null) {
                                    getTheme().drawStringRange(g, lineOffsets[i], v, localizedLabel, line.start, line.end);
                                }

                                v += lineHeight;
                            }


                        }
                        g.translate(-x, -y);

                    }
                }
            }
        }
    }

    public final void setTheme(SystemFont theme) {
        int width = getWidth();
        super.setTheme(theme);
        setFixedWidth(width);
    }

    public final void setWidth(int width) {
        if (getWidth() != width) {
            offsetsValid = false;
        }
        super.setWidth(width);
    }

    public void setLabel(String label) {
        boolean hadNoText = this.label == null || this.label.equals("");
        int width;
        if (hadNoText && getWidth() == 0) {
            width = getPrefWidth();
        } else {
            width = getWidth();
        }

        super.setLabel(label);
        setFixedWidth(width);
    }

    public final void validate() {
        if (!isValid()) {
            layoutPasses++;
            requestRepaint();
            String text = localizedLabel;
            SystemFont theme = getTheme();
            int availableWidth = getWidth();
            ObjectList lines = new ObjectList((byte) 0);
            CharReader r = new CharReader(text);
            int lineStart = -1;
            boolean startedAfterNewLine = false;

            scan:
            while (r.hasNext()) {
                char c = r.next();
                if (c != '\n' && c != '\r') {
                    if (c != ' ' && c != '\t') {
                        int lineWidth = 0;
                        int lineEnd = r.pos - 1;
                        int spaceWidth = 0;
                        if (lineStart < 0) {
                            lineStart = r.pos - 1;
                        } else {
                            spaceWidth = theme.getRangeWidth(text, lineStart, r.pos);
                        }

//build line
                        r.back();

                        while (true) {
                            if ((r.hasNext() ? r.next() : '\u0000') != '\u0000') {
                                int wordStart = r.pos - 1;

                                while (r.hasNext()) {
                                    c = r.next();
                                    if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                                        r.back();
                                        break;
                                    }
                                }

                                int wordEnd = r.pos;
                                int totalWidth = theme.getRangeWidth(text, wordStart, wordEnd) + lineWidth + spaceWidth;
                                if (totalWidth <= availableWidth) {
                                    lineEnd = r.pos;
                                    lineWidth = totalWidth;
                                } else {
                                    if (lineStart != lineEnd) {
                                        lines.addElement(Tokenizer.trimmedRange(text, lineStart, lineEnd, startedAfterNewLine));
                                        startedAfterNewLine = false;
                                    }

                                    // the word does not fit: break it by characters
                                    lineStart = wordStart;
                                    int wordWidth = 0;

                                    for (int i = wordStart; i < wordEnd; ++i) {
                                        int charWidth = theme.getCharWidth(text.charAt(i));
                                        wordWidth += charWidth;
                                        if (wordWidth >= availableWidth) {
                                            lineEnd = wordWidth != availableWidth ? i : i + 1;
                                            lines.addElement(Tokenizer.trimmedRange(text, lineStart, lineEnd, startedAfterNewLine));
                                            startedAfterNewLine = false;
                                            lineStart = lineEnd;
                                            wordWidth = wordWidth != availableWidth ? charWidth : 0;
                                        }
                                    }

                                    if (wordWidth > 0) {
                                        lineEnd = wordEnd;
                                        lineWidth = wordWidth;
                                    }
                                }
                            }

                            boolean hadNewLine = false;
                            int spaceStart = r.pos;
                            while (r.hasNext()) {
                                c = r.next();
                                if (c == '\n' || c == '\r') {
                                    hadNewLine = true;
                                    break;
                                }

                                if (c != ' ' && c != '\t') {
                                    r.back();
                                    break;
                                }
                            }

                            if (hadNewLine || !r.hasNext()) {
                                lines.addElement(Tokenizer.trimmedRange(text, lineStart, lineEnd, startedAfterNewLine));
                                if (hadNewLine && !r.hasNext()) {
                                    lines.addElement(null);
                                }

// start building the next line
                                lineStart = -1;
                                startedAfterNewLine = true;
                                continue scan;
                            }

                            spaceWidth = theme.getRangeWidth(text, spaceStart, r.pos);
                        }
                    }

// white space before the first word starts the line
                    if (lineStart < 0) {
                        lineStart = r.pos - 1;
                    }
                    continue;
                }

// end token on new line
                lineStart = -1;
                lines.addElement(null);
                startedAfterNewLine = true;
            }

            this.lines = lines;
            offsetsValid = false;

            setHeight(this.lines.size() * getTheme().getMaxCharHeight());
            requestRepaint();
            super.validate();
        }
    }

    protected final void updateSize() {
        int width = getWidth();
        SystemFont theme = this.theme != null ? this.theme : SystemFont.getMediumFont();
        setSize(theme.getMaxCharWidth(), theme.getMaxCharHeight());
        if (width != getWidth()) {
            offsetsValid = false;
        }
    }
}
