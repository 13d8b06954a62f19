/*
 * Lays out TableCell wrappers in a grid: a TableLayout2 model sizes rows and columns, and a Panel
 * holds the cells row-major at index row * colCount + column. Selection is kept as selectedColumn
 * and selectedRow, set by cells when they gain focus, and a row highlight follows it when enabled.
 * Inserting or removing rows or columns edits both the Panel and the model, then calls
 * updateCellIndices to renumber cells and remap the selection. Keys drive moveSelection and
 * handleEditKey, while validate pushes the grid's size to the Panel before model.layout and takes
 * back any size the layout chose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TableGrid extends WrapperWidget implements ChildEventListener {
    public Panel cells = new Panel();
    /**
     * Reset to -1 by updateHighlight; only rows are highlighted.
     */
    private int highlightedColumn = -1;
    int highlightedRow = -1;
    /**
     * Read by cells for their focusability at creation, and by hover, paint and highlight code on
     * each call.
     */
    boolean highlightEnabled = false;
    /**
     * Last value passed to setCellsFocused; only a change takes effect.
     */
    private boolean focused = false;
    /**
     * Colour of every grid and border line drawn in paintContent.
     */
    public int highlightColor = 0;
    int selectedColumn = -1;
    int selectedRow = -1;
    boolean horizontalMoveAllowed = true;
    boolean verticalMoveAllowed = true;
    public boolean navigable = true;
    boolean repaintOnMove = false;
    public TableLayout2 model;
    boolean drawBackground = true;
    private boolean drawGridLines = true;
    /**
     * Set when key 8 is pressed; the next release or repeat of key 8 dispatches event 10 to the
     * selected cell, and any other key clears it.
     */
    private boolean editPending = false;
    /**
     * Lets isCellSelectable wrap coordinates around the edges, and keeps moveSelection from
     * handing focus on vertically.
     */
    public boolean wrapAround = false;
    boolean drawBorderLines = false;
    public boolean selectOnHover = false;

    /**
     * Without wrapAround, out-of-range coordinates are rejected. With it they wrap: with colCount
     * 4, column -1 becomes 3 and column 5 becomes 1, and rows wrap the same way. The result comes
     * from FrameManager: detachComponent for focusable cells, canDiscard for the rest.
     */
    final boolean isCellSelectable(int column, int row) {
        if (!wrapAround && (column < 0 || row < 0 || column >= model.colCount || row >= model.rowCount)) {
            return false;
        } else {
            if (column < 0) {
                column += model.colCount;
            }

            column %= model.colCount;
            if (row < 0) {
                row += model.rowCount;
            }

            row %= model.rowCount;
            TableCell cell;
            if ((cell = (TableCell) this.getCell(column, row)).isFocusable()) {
                return FrameManager.detachComponent(cell);
            } else {
                return FrameManager.canDiscard(cell);
            }
        }
    }

    private TableCell createCell(int column, int row) {
        TableCell cell;
        (cell = new TableCell(this, column, row)).setEventHandler((ChildEventListener) this);
        return cell;
    }

    public TableGrid() {
        this(new int[0], new int[0]);
    }

    public TableGrid(int[] colSizes, int[] rowSizes) {
        this(colSizes, rowSizes, false, false);
    }

    public TableGrid(int[] colSizes, int[] rowSizes, boolean stretchWidth, boolean stretchHeight) {
        int colCount = colSizes.length;
        int rowCount = rowSizes.length;
        this.model = new TableLayout2(colSizes, rowSizes, this.cells);
        this.model.stretchWidth = stretchWidth;
        this.model.stretchHeight = stretchHeight;
        this.cells.enableFixedLayout();
        this.cells.setFill(true);
        // Cells are created row-major: with 3 columns, index 5 becomes column 2, row 1.
        int cellCount = colCount * rowCount;

        for (int index = 0; index < cellCount; ++index) {
            TableCell cell = this.createCell(index % colCount, index / colCount);
            this.cells.addItem(cell);
        }

        this.setChild(this.cells);
    }

    public final Component getCell(int column, int row) {
        return this.model.getCell(column, row);
    }

    public final void setItem(Component item, int column, int row) {
        TableCell cell;
        // A missing cell gets a fresh wrapper at these coordinates, and replaceChild below puts it
        // in place.
        if ((cell = (TableCell) this.getCell(column, row)) == null) {
            cell = this.createCell(column, row);
        }

        // Before the new item is attached, the cell stops listening to the components of the item
        // currently reported for this position.
        if (this.getOverlay(column, row) != null) {
            ObjectList list = new ObjectList((byte) 0);
            FrameManager.traverseComponent(this.getOverlay(column, row), 2, list, true);

            for (int k = 0; k < list.size(); ++k) {
                ((Component) list.elementAt(k)).removeStateListener((FocusListener) cell);
            }
        }

        cell.setChild(item);
        // Every component collected from the new item's tree reports focus changes to the cell, so
        // focusing any of them selects this cell.
        if (item != null) {
            ObjectList list = new ObjectList((byte) 0);
            FrameManager.traverseComponent(item, 2, list, true);

            for (int k = 0; k < list.size(); ++k) {
                ((Component) list.elementAt(k)).addStateListener((FocusListener) cell);
            }
        }

        // Row-major index: column 1, row 2 with 4 columns gives 9.
        int index = row * this.model.colCount + column;
        this.cells.replaceChild(cell, index);
        this.setValid(false);
    }

    public final Component getOverlay(int column, int row) {
        return this.model.getFirstItem(column, row);
    }

    public final void setWidth(int width) {
        // Unless the model can scale, the width is capped at the preferred width: a preferred
        // width of 120 and a request of 200 give 120. The Panel gets the same value.
        if (!this.model.isScalableWidth()) {
            width = Math.min(this.model.getPreferredWidth(), width);
        }

        this.cells.setWidth(width);
        super.setWidth(width);
    }

    public final void setHeight(int height) {
        if (!this.model.isScalableHeight()) {
            height = Math.min(this.model.getPreferredHeight(), height);
        }

        this.cells.setHeight(height);
        super.setHeight(height);
    }

    public final int getColumnWidth(int index) {
        return this.model.colWidths[index];
    }

    public final void setColumnWidth(int width, int column) {
        this.model.setColSize(width, column);
    }

    public final void setRowHeight(int height, int row) {
        TableLayout2 tableModel = this.model;
        int rowIndex = row;
        int value = height;
        TableLayout2 modelCopy = tableModel;
        // Only a changed value updates scalability and invalidates the container.
        if (tableModel.rowSizes[rowIndex] != value) {
            modelCopy.rowSizes[rowIndex] = value;
            modelCopy.updateScalable();
            modelCopy.container.setValid(false);
        }

    }

    public final void setCellsFocused(boolean focused) {
        int changed = this.focused != focused ? 1 : 0;
        this.focused = focused;
        if (changed != 0) {
            // Before the cells become unfocusable, if one of them holds focus the parent is asked
            // to focus the grid instead. The search stops at the first such cell.
            if (!focused) {

                int i;
                search:
                for (i = 0; i < this.cells.children.size(); ++i) {
                    Component item;
                    if ((item = this.cells.getItem(i)).isFocusable() && item.isFocused()) {
                        TableCell cell = (TableCell) item;

                        while (true) {
                            if (cell != null && this.getParent() != null) {
                                this.getParent().requestFocus(this);
                            }
                            break search;
                        }
                    }
                }
            }

            // Every cell takes the new focusability, which is why ScrollableTable disables its row
            // 0 again afterwards.
            for (int i = 0; i < this.cells.children.size(); ++i) {
                this.cells.getItem(i).setFocusable(this.focused);
            }

        }
    }

    /**
     * The column highlight is always cleared, and the row highlight becomes index only when
     * highlighting is enabled. Old and new positions are marked dirty only if they changed; the
     * refresh methods skip -1 and out-of-range values.
     */
    private void updateHighlight(int index) {
        int oldColumn = this.highlightedColumn;
        int oldRow = this.highlightedRow;
        this.highlightedColumn = -1;
        this.highlightedRow = this.highlightEnabled ? index : -1;
        if (oldColumn != this.highlightedColumn) {
            this.refreshColumnHighlight(oldColumn);
            this.refreshColumnHighlight(this.highlightedColumn);
        }

        if (oldRow != this.highlightedRow) {
            this.refreshRowHighlight(oldRow);
            this.refreshRowHighlight(this.highlightedRow);
        }

    }

    /**
     * The dirty area starts at the column's row-0 cell and spans that cell's width and the full
     * grid height, offset by the cell's absolute position.
     */
    private void refreshColumnHighlight(int column) {
        if (column >= 0 && column < this.model.colCount) {
            Component cell;
            int left = (cell = this.getCell(column, 0)).getRect().getLeft();
            int top = cell.getRect().getTop();
            int width = cell.getWidth();
            int height = this.getHeight();
            FrameManager.addDirtyRegion(new Rect(left, top, width, height), cell.getAbsoluteX(), cell.getAbsoluteY());
        }

    }

    /**
     * The dirty area starts at the row's first cell and spans the full grid width and that cell's
     * height.
     */
    private void refreshRowHighlight(int row) {
        if (row >= 0 && row < this.model.rowCount) {
            Component cell;
            int left = (cell = this.getCell(0, row)).getRect().getLeft();
            int top = cell.getRect().getTop();
            int width = this.getWidth();
            int height = cell.getHeight();
            FrameManager.addDirtyRegion(new Rect(left, top, width, height), cell.getAbsoluteX(), cell.getAbsoluteY());
        }

    }

    /**
     * Only row 0 is coloured; the colour is stored through setZOrder for TableCell.paintContent.
     */
    public final void setCellColor(int column, int color) {
        Component cell;
        (cell = this.getCell(column, 0)).setTransparent(false);
        cell.setZOrder(color);
    }

    public final void invalidateLayout() {
        // Acts only the first time: it sets useBorder, invalidates the layout and requests a
        // repaint, and later calls do nothing.
        if (true != this.model.useBorder) {
            this.setValid(false);
            this.model.useBorder = true;
            this.requestRepaint();
        }

    }

    public final void paintContent(Graphics graphics) {
        if (this.isVisible()) {
            super.paintContent(graphics);
            // Horizontal lines need useBorder or drawBorderLines, and vertical lines need
            // useBorder. The insets from getRight and getBottom are taken off the Panel size.
            int drawHorizontal = !this.model.useBorder && !this.drawBorderLines ? 0 : 1;
            int drawVertical = this.model.useBorder ? 1 : 0;
            if (drawHorizontal != 0 || drawVertical != 0) {
                int left = this.getScreenX() + this.cells.getScreenX();
                int top = this.getScreenY() + this.cells.getScreenY();
                int innerW = this.cells.getWidth() - this.cells.getRight();
                int innerH;
                if ((innerH = this.cells.getHeight() - this.cells.getBottom()) > 0 && innerW > 0) {
                    if (this.model.useBorder && this.drawGridLines) {
                        // The outline is drawn only with both useBorder and drawGridLines, in
                        // highlightColor like the inner lines.
                        GraphicsUtil.drawRectOutline(graphics, left, top, innerW, innerH, this.highlightColor);
                    }

                    // The graphics colour is saved and restored, so later painting keeps its own
                    // colour.
                    int savedColor = graphics.getColor();
                    graphics.setColor(this.highlightColor);
                    int last;
                    int r;
                    if (drawVertical != 0) {
                        for (last = 1; last < this.model.colCount; ++last) {
                            if (this.model.isColumnUsed(last - 1)) {
                                // A vertical line sits midway in the gap between adjacent columns'
                                // row-0 cells: a right edge of 40 and a left edge of 44 give x =
                                // left + 42. The line after an unused column is skipped.
                                r = (this.getCell(last - 1, 0).getRect().getRight() + this.getCell(last, 0).getRect().getLeft() >> 1) + left;
                                graphics.drawLine(r, top, r, top + innerH - 1);
                            }
                        }
                    }

                    if (drawHorizontal != 0) {
                        for (last = 1; last < this.model.rowCount; ++last) {
                            if (this.model.isRowUsed(last - 1)) {
                                // Same midpoint rule for rows, using the column-0 cells.
                                r = (this.getCell(0, last - 1).getRect().getBottom() + this.getCell(0, last).getRect().getTop() >> 1) + top;
                                graphics.drawLine(left, r, left + innerW - 1, r);
                            }
                        }

                        // Border lines go at the top of the first used row and the bottom of the
                        // last used row.
                        if (this.drawBorderLines) {
                            int first = -1;
                            last = -1;

                            for (r = 0; r < this.model.rowCount; ++r) {
                                if (this.model.isRowUsed(r)) {
                                    if (first < 0) {
                                        first = r;
                                    }

                                    last = r;
                                }
                            }

                            if (first >= 0) {
                                r = this.getCell(0, first).getRect().getTop() + top;
                                graphics.drawLine(left, r, left + innerW - 1, r);
                            }

                            if (last >= 0) {
                                r = this.getCell(0, last).getRect().getBottom() + top;
                                graphics.drawLine(left, r, left + innerW - 1, r);
                            }
                        }
                    }

                    graphics.setColor(savedColor);
                }
            }
        }
    }

    protected final int getPrefWidth() {
        int prefWidth;
        // A positive preferred width from the model wins; zero or less falls back to super.
        if ((prefWidth = this.model.getPreferredWidth()) > 0) {
            return prefWidth;
        } else {
            return super.getPrefWidth();
        }
    }

    protected final int getPrefHeight() {
        int prefHeight;
        if ((prefHeight = this.model.getPreferredHeight()) > 0) {
            return prefHeight;
        } else {
            return super.getPrefHeight();
        }
    }

    public final void setCellBounds(int column, int row, int x, int y, int width, int height) {
        this.getCell(column, row).setBounds(x, y, width, height);
    }

    public final void addColumn(int width) {
        this.insertColumn(this.model.colCount, width);
    }

    public final void addRow(int height) {
        this.insertRow(this.model.rowCount, height);
    }

    /**
     * Selection is stored as cell coordinates, so after rows or columns shift it is remapped by
     * the old coordinates in each cell before the cells are renumbered. If no cell matches, the
     * selection becomes -1. Cells just inserted carry -1 and never match.
     */
    public final void updateCellIndices() {
        int column = -1;
        int row = -1;

        TableCell cell;
        for (int r = 0; r < this.model.rowCount; ++r) {
            for (int c = 0; c < this.model.colCount; ++c) {
                // Cells with -1 coordinates are new and never match; each cell's old coordinates
                // are compared before it is renumbered.
                if ((cell = (TableCell) this.getCell(c, r)).column >= 0 && cell.column == this.selectedColumn) {
                    column = c;
                }

                if (cell.row >= 0 && cell.row == this.selectedRow) {
                    row = r;
                }

                cell.column = c;
                cell.row = r;
            }
        }

        this.selectedColumn = column;
        this.selectedRow = row;
        this.updateHighlight(row);
    }

    public final void insertColumn(int column, int width) {
        // Rows go from last to first, so each index, computed with the old colCount, is not
        // shifted by the insertions already made. With 2 columns and 2 rows, inserting at column 1
        // uses index 3 and then index 1.
        for (int r = this.model.rowCount - 1; r >= 0; --r) {
            int index = r * this.model.colCount + column;
            this.cells.insertChild(this.createCell(-1, -1), index);
        }

        // The model learns about the column only after the Panel has the new cells, and
        // updateCellIndices then numbers them.
        this.model.insertColumn(column, width);
        this.updateCellIndices();
    }

    public final void insertRow(int row, int height) {
        int index = row * this.model.colCount;

        // All new cells are inserted at the row's first index; each insertion pushes the previous
        // one right, filling the row.
        for (int c = 0; c < this.model.colCount; ++c) {
            this.cells.insertChild(this.createCell(-1, -1), index);
        }

        TableLayout2 tableModel = this.model;
        // rowHeights is reallocated for the new count, and rowSizes gets height at row: {30, 40}
        // with row 1 and height 25 becomes {30, 25, 40}.
        tableModel.rowHeights = new int[tableModel.rowCount + 1];
        int[] rowSizes = new int[tableModel.rowCount + 1];
        System.arraycopy(tableModel.rowSizes, 0, rowSizes, 0, row);
        System.arraycopy(tableModel.rowSizes, row, rowSizes, row + 1, tableModel.rowCount - row);
        rowSizes[row] = height;
        tableModel.rowSizes = rowSizes;
        tableModel.rowCount++;
        tableModel.updateScalable();
        this.updateCellIndices();
    }

    public final boolean onKeyPressed(int key) {
        // A key press scans with commit = true; a key that neither moves the selection nor is
        // consumed by super returns false.
        if (!this.moveSelection(key, true)) {
            if (!super.onKeyPressed(key)) {
                return false;
            }
        }
        return true;
    }

    private boolean moveSelection(int key, boolean commit) {
        boolean moved = false;
        if (this.navigable) {
            int dx = 0;
            int dy = 0;
            // Keys 1 and 6 step the row by -1 and +1, and keys 2 and 5 step the column. Key 8 only
            // marks an edit and counts as handled.
            switch (key) {
                case 1:
                    dy = -1;
                    break;
                case 2:
                    dx = -1;
                    break;
                case 5:
                    dx = 1;
                    break;
                case 6:
                    dy = 1;
                    break;
                case 8:
                    moved = true;
                    this.editPending = true;
            }

            if (!this.horizontalMoveAllowed) {
                dx = 0;
            }

            if (!this.verticalMoveAllowed) {
                dy = 0;
            }

            // With no direction to move, the result only reports whether key 8 was seen.
            if (dx == 0 && dy == 0) {
                return moved;
            }

            int steps = 0;
            int stepCount;
            // On a repeat the scan stops at the edge: rowCount 5, selectedRow 3 and dy 1 give
            // steps 2, so only row 4 is tried. On a press the scan spans the whole row or column
            // count, so with wrapAround it can circle back.
            if (!commit) {
                if (dy != 0) {
                    stepCount = dy < 0 ? this.selectedRow + 1 : this.model.rowCount - this.selectedRow;
                    steps = stepCount;
                } else if (dx != 0) {
                    stepCount = dx < 0 ? this.selectedColumn + 1 : this.model.colCount - this.selectedColumn;
                    steps = stepCount;
                }
            } else {
                stepCount = dx != 0 ? this.model.colCount : this.model.rowCount;
                steps = stepCount;
            }

            // The first selectable cell in the direction wins; step starts at 1 so the current
            // cell is skipped.
            for (int step = 1; step < steps; ++step) {
                if (this.isCellSelectable(this.selectedColumn + dx * step, this.selectedRow + dy * step)) {
                    moved = true;
                    break;
                }
            }

            // no selectable cell in this direction: hand the focus on past the table
            if (!moved && !this.wrapAround && dy != 0 && commit) {
                Component focusOwner = FrameManager.getFocusOwner();
                if (dy < 0) {
                    FrameManager.disableTopComponent(this);
                } else {
                    FrameManager.enableTopComponent(this);
                }

                // The move counts only if the FrameManager call changed the focus owner.
                moved = FrameManager.getFocusOwner() != focusOwner;
            }

            // With wrapAround, a key repeat is always reported as handled.
            if (this.wrapAround && !commit) {
                moved = true;
            }
        }

        return moved;
    }

    private boolean handleEditKey(int key) {
        // Only key 8 after a press of key 8 acts: the selected cell gets event 10 if its row-major
        // index is in range. A selection of -1 gives a negative index and is skipped. editPending
        // is kept for key 8 and cleared for any other key.
        if (this.navigable && this.editPending) {
            switch (key) {
                case 8:
                    int index;
                    if ((index = this.selectedRow * this.model.colCount + this.selectedColumn) >= 0 && index < this.cells.children.size()) {
                        this.cells.getItem(index).dispatchEvent(10);
                    }

                    return true;
            }
        }

        this.editPending = false;
        return false;
    }

    public final boolean onKeyRepeated(int key) {
        // A repeat first checks the edit key, ignoring its result, then moves the selection with
        // commit = false.
        this.handleEditKey(key);
        if (!this.moveSelection(key, false)) {
            if (!super.onKeyRepeated(key)) {
                return false;
            }
        }
        return true;
    }

    public final boolean onKeyReleased(int key) {
        this.handleEditKey(key);
        return super.onKeyReleased(key);
    }

    public final void onChildEvent(int event, Component oldChild, Component newChild) {
        this.dispatchEvent(event, newChild);
    }

    public final void validate() {
        // The Panel is sized to the grid before the model lays out, and if the layout changes the
        // Panel's size the grid adopts it. The grid is marked valid even when it already was.
        if (!this.isValid()) {
            if (this.cells.getWidth() != this.getWidth()) {
                this.cells.setWidth(this.getWidth());
            }

            if (this.cells.getHeight() != this.getHeight()) {
                this.cells.setHeight(this.getHeight());
            }

            this.model.layout();
            if (this.cells.getWidth() != this.getWidth()) {
                this.setWidth(this.cells.getWidth());
            }

            if (this.cells.getHeight() != this.getHeight()) {
                this.setHeight(this.cells.getHeight());
            }

            // The Panel is marked valid, and its positions dirty, after the model has placed the
            // cells.
            this.cells.setValid(true);
            this.cells.markPositionDirty();
        }

        this.setValid(true);
    }

    public final int getMinWidth() {
        return this.model.getPreferredWidth();
    }

    public final int getMinHeight() {
        return this.model.getPreferredHeight();
    }

    public final void setCellSpacing(int spacing) {
        this.model.cellSpacing = spacing;
    }

    public final void setBounds(int x, int y, int width, int height) {
        // Only the Panel child gets the bounds; the grid's own bounds are not set here.
        if (super.child != null) {
            super.child.setBounds(x, y, width, height);
        }

    }

    /**
     * Returns size entries, each set to -200, the value ScrollableTable passes as its layout
     * column size.
     */
    public static int[] createEmptyIndexArray(int size) {
        int[] indexes = new int[size];

        for (int k = 0; k < size; ++k) {
            indexes[k] = -200;
        }

        return indexes;
    }

    public final void setFillWidth(boolean fill) {
        this.cells.setFillWidth(fill);
    }

    public final void setFillHeight(boolean fill) {
        this.cells.setFillHeight(fill);
    }

    public final Component getSelectedCell() {
        // Null unless both coordinates are set; -1 in either means there is no selection.
        return this.selectedColumn >= 0 && this.selectedRow >= 0 ? this.getCell(this.selectedColumn, this.selectedRow) : null;
    }

    static void applyHighlight(TableGrid grid, int index, boolean enable) {
        // Static helpers let TableCell reach the private updateHighlight; disabling passes -1,
        // which clears the row highlight.
        grid.updateHighlight(enable ? index : -1);
    }

    static void refreshHighlight(TableGrid grid) {
        grid.updateHighlight(grid.highlightedRow);
    }
}
