/*
 * Lays out children as one vertical column, wrapping each added component in its own filling Panel
 * so every row spans the column width. Insertion and replacement go through wrapItem, and
 * insertChild also refreshes the preferred width from the widest cell. validate sizes each wrapper
 * to the column width and its row height, then stacks rows from the top with rowGap between them
 * and sets the column height. paintChildren paints the children first and then, if enabled,
 * horizontal separators above the rows and below the last row. setRowSpacing and setRowGap mark
 * the layout invalid so the next validate recomputes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DividedColumn extends Panel {
    /**
     * Incremented by the constructor and by each validate that does work, but not read in this
     * class.
     */
    private static int   instanceCount       = 0;
    private static int   layoutCount         = 0;
    private boolean      separatorsVisible   = false;
    private int          separatorColor      = 0;
    /**
     * Used by validate as a minimum row height, not as space between rows; rowGap is the space
     * between rows.
     */
    private int          rowSpacing          = 0;
    private int          rowGap              = 0;
    private boolean      firstSeparatorVisible = true;
    private boolean      lastSeparatorVisible = true;

    public DividedColumn() {
        instanceCount++;
        setFillWidth(true);
        enableFixedLayout();
        wrapChildren = true;
    }

    /**
     * Invalidates only on an actual change, so repeating the same value forces no relayout.
     */
    public final void setRowSpacing(int value) {
        if (rowSpacing != value) {
            rowSpacing = value;
            setValid(false);
        }
    }

    @Override
	public final void setWidth(int width) {
        if (width < 0) {
            width = computeMaxWidth();
        }
        super.setWidth(width);
    }

    /**
     * Every child of this column is such a wrapper with the real cell at index 0, which
     * computeMaxWidth, doReplaceChild and validate all rely on when they cast getItem(m) to Panel.
     */
    private static Panel wrapItem(Component cell) {
        Panel wrap = new Panel();
        wrap.addItem(cell);
        wrap.enableFixedLayout();
        wrap.setFill(true);
        return wrap;
    }

    @Override
	public final void insertChild(Component coord, int m) {
        super.insertChild(wrapItem(coord), m);
        setPrefWidth(computeMaxWidth());
    }

    @Override
	protected final void doReplaceChild(Component coord, int m) {
        if (((Panel) getItem(m)).getItem(0) != coord) {
            super.doReplaceChild(wrapItem(coord), m);
        }
    }

    /**
     * Fill-width cells count their preferred width, others their current width, and either is
     * raised to the cell minimum; a fill cell with preferred 80 and minimum 100 counts as 100.
     * With no children the result is 0.
     */
    private int computeMaxWidth() {
        int i = 0;

        for (int m = 0; m < children.size(); ++m) {
            Component co = ((Panel) getItem(m)).getItem(0);
            int n = co.isFillWidth() ? co.getPrefWidth() : co.getWidth();
            n = Math.max(co.getMinWidth(), n);
            if (i < n) {
                i = n;
            }
        }
        return i;
    }

    @Override
	protected final void onLayoutUpdated() {}

    @Override
	public final void validate() {
        if (isValid()) {
            return;
        }
        layoutCount++;

        int width = getMinWidth();

        width = Math.max(getWidth(), width);

        int savedWidth = getPrefWidth();

        // Goes to super so the negative-width rule above is bypassed; the preferred width is saved
        // and put back so this sizing step leaves it unchanged.
        super.setWidth(width);
        setPrefWidth(savedWidth);
        // Rows get the column width minus the right inset.
        width -= getRight();

        int height = 0;

        for (int k = 0; k < children.size(); ++k) {
            Panel wrap = (Panel) getItem(k);
            Component cell = wrap.getItem(0);
            int h;
            // Repeats while the cell ends up taller than the height just given to its wrapper.
            // With rowSpacing 20 and a cell 15 high, h is 20; if validating the wrapper grows the
            // cell to 24, the loop runs again and the row becomes 24.
            do {
                if (wrap.getWidth() != width) {
                    wrap.setWidth(width);
                }
                if (cell.isFillWidth()) {
                    cell.setFixedWidth(width);
                }
                cell.validate();
                h = Math.max(rowSpacing, cell.getHeight());
                h = Math.max(h, cell.getMinHeight());
                wrap.setHeight(h);
                wrap.validate();
            } while (cell.getHeight() > h);

            wrap.markPositionDirty();
            cell.markPositionDirty();
            int height1 = h;
            // Rows stack from y 0 and the gap is added only between rows: three rows of 20 with
            // gap 4 give 68, then the bottom inset is added.
            wrap.setPosition(0, height);
            height += height1;

            if (k < children.size() - 1) {
                height += rowGap;
            }
        }

        height += getBottom();

        // The height is set only when it changed.
        if (getHeight() != height) {
            super.setHeight(height);
        }

        alignChildren();
        setValid(true);
    }

    @Override
	public final int getMinWidth() {
        return computeMaxWidth() + getRight();
    }

    @Override
	public final int getMinHeight() {
        // Forces layout first, so the minimum height is always the laid-out height.
        validate();
        return getHeight();
    }

    public final void enableSeparators() {
        separatorsVisible = true;
    }

    public final void resetSeparatorColor() {
        // The colour otherwise starts at 0.
        separatorColor = 1063256;
    }

    @Override
	protected final void paintChildren(Graphics g, int cx, int i) {
        super.paintChildren(g, cx, i);

        if (!separatorsVisible) {
            return;
        }

        // The caller's colour is saved and restored after the separators so later painting is
        // unaffected.
        int savedColor = g.getColor();

        g.setColor(separatorColor);

        int left = getRect().getLeft();
        int right = getRect().getRight();
        Rect rowRect = null;
        int screenY = getScreenY();
        // Separators for rows after the first are raised by half the gap, into the middle of it:
        // with gap 6 and row top 50 the line is at 47. Positions are relative to the rect and
        // shifted by screenY.
        int halfGap = -rowGap / 2;

        if (children.size() > 0) {
            // With the first separator hidden the loop starts at row 1, so a single-row column
            // leaves rowRect null and draws no bottom line either.
            int row = firstSeparatorVisible ? 0 : 1;
            for (; row < children.size(); ++row) {
                rowRect = (getItem(row)).getRect();
                int top = rowRect.getTop();
                if (row > 0) {
                    top += halfGap;
                }
                g.drawLine(left, top + screenY, right, top + screenY);
            }

            // rowRect now holds the last row, whose bottom edge gets the closing line.
            if (rowRect != null && lastSeparatorVisible) {
                int bottom = rowRect.getBottom();
                g.drawLine(left, bottom + screenY, right, bottom + screenY);
            }
        }

        g.setColor(savedColor);
    }

    public final void setRowGap(int value) {
        // Unlike setRowSpacing, this invalidates even when the value is unchanged.
        rowGap = value;
        setValid(false);
    }

    public final void hideFirstSeparator() {
        firstSeparatorVisible = false;
    }

    public final void hideLastSeparator() {
        lastSeparatorVisible = false;
    }
}
