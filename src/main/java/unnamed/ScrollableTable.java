/*
 * Builds a table whose header row stays fixed while the body scrolls. A header grid and a body
 * grid sit in a two-row layout grid, and the body is wrapped in a ScrollContainer. The body grid
 * has a hidden row 0 that holds the same header items, so every body-facing method shifts the
 * caller's row by one. validate copies the body's column widths onto the header so the two line
 * up. Listener registration and navigation settings go to the body grid, while key events go first
 * to the scroll container and then to the wrapper's own handling.
 */
package unnamed;

public final class ScrollableTable extends WrapperWidget implements ChildEventListener, ClickListener {
    public TableGrid header;
    public TableGrid table;
    private ScrollContainer scrollablePart;
    private TableGrid layout;

    public ScrollableTable(int[] colSizes, int[] rowSizes) {
        this(colSizes, rowSizes, false);
    }

    /**
     * The same id is set on both inner grids and on the wrapper itself.
     */
    public final void setId(int id) {
        this.table.setId(id);
        this.header.setId(id);
        super.setId(id);
    }

    public ScrollableTable(int[] colSizes, int[] rowSizes, boolean stretchWidth) {
        int length;
        // row 0 of the table is a zero-height copy of the header row
        int[] rowSizesPadded = new int[(length = rowSizes.length) + 1];
        // Example: rowSizes {30, 40} becomes {0, 30, 40}, so body row k lives at table row k + 1.
        System.arraycopy(rowSizes, 0, rowSizesPadded, 1, length);
        rowSizesPadded[0] = 0;
        this.table = new TableGrid(colSizes, rowSizesPadded, stretchWidth, false);
        this.header = new TableGrid(colSizes, new int[]{-201}, stretchWidth, false);
        this.scrollablePart = new ScrollContainer(this.table, this.table.getWidth(), this.table.getHeight());
        this.scrollablePart.setFill(true);
        // The scroll container is registered through super because this class's own
        // addInputListener forwards listeners to the body grid.
        super.addInputListener((ClickListener) this.scrollablePart);
        this.layout = new TableGrid(new int[]{-200}, new int[]{-201, -200});
        this.layout.setItem(this.header, 0, 0);
        this.layout.setItem(this.scrollablePart, 0, 1);
        this.table.setEventHandler((ChildEventListener) this);
        // Row 0 cells are made unfocusable before the layout is attached, so navigation never
        // lands on the hidden header copy.
        this.deselectFirstRow();
        this.setChild(this.layout);
        this.setFill(true);
        this.layout.markInitialized();
    }

    protected final int getZOrderValue() {
        return getZOrder();
    }

    /**
     * The item goes into the body grid's row 0 as well as the header, so it takes part in the body
     * grid's column layout. validate then copies those widths to the header.
     */
    public final void setHeaderItem(Component item, int column) {
        this.table.setItem(item, column, 0);
        this.header.setItem(item, column, 0);
    }

    public final void setItem(Component item, int column, int row) {
        // skip the hidden header row of the table
        row++;
        this.table.setItem(item, column, row);
        // getCell is read after setItem, which may have created the wrapping cell, and the item's
        // id is copied onto that wrapper.
        this.table.getCell(column, row).setId(item.getId());
    }

    public final void setCellColor(int column, int row, int color) {
        // Row is body-relative like setItem. The colour is stored through setZOrder, which
        // TableCell.paintContent also uses to swap in focus and highlight colours, and clearing
        // transparency lets the colour be painted.
        row++;
        Component cell;
        (cell = this.table.getCell(column, row)).setTransparent(false);
        cell.setZOrder(color);
    }

    /**
     * The header has a single row, so only a column is taken.
     */
    public final void setHeaderCellColor(int column, int color) {
        Component cell;
        (cell = this.header.getCell(column, 0)).setTransparent(false);
        cell.setZOrder(color);
    }

    /**
     * Two passes: the first lays out the body so its column widths are known, and the loop copies
     * each width onto the header column with the same index. Invalidating the layout grid then
     * makes the second pass place the header at those widths.
     */
    public final void validate() {
        if (!this.isValid()) {
            super.validate();
            for (int col = 0; col < this.header.model.colCount; ++col) {
                int width = this.table.getColumnWidth(col);
                this.header.setColumnWidth(width, col);
            }

            this.layout.setValid(false);
            super.validate();
        }
    }

    public final void setCellsFocused(boolean focused) {
        this.table.setCellsFocused(focused);
        // setCellsFocused resets focusability on every cell, including row 0, so the hidden row is
        // made unfocusable again afterwards.
        this.deselectFirstRow();
    }

    /**
     * Cells read highlightEnabled for their focusability only when they are created; hover and
     * paint checks read it on each call.
     */
    public final void enableHighlight() {
        this.table.highlightEnabled = true;
    }

    public final String toString() {
        String thisSize = (new StringBuffer()).append("this.Size= ").append(this.getWidth()).append("x").append(this.getHeight()).append("\n").toString();
        String layoutSize = (new StringBuffer()).append(thisSize).append("layout.Size= ").append(this.layout.getWidth()).append("x").append(this.layout.getHeight()).append("\n").toString();
        String headerSize = (new StringBuffer()).append(layoutSize).append("header.Size= ").append(this.header.getWidth()).append("x").append(this.header.getHeight()).append("\n").toString();
        String scrollPartSize = (new StringBuffer()).append(headerSize).append("scrollablePart.Size= ").append(this.scrollablePart.getWidth()).append("x").append(this.scrollablePart.getHeight()).append("\n").toString();
        String scrollPartContentSize = (new StringBuffer()).append(scrollPartSize).append("scrollablePartContent.Size= ").append(((WrapperWidget) this.scrollablePart).child.getWidth()).append("x").append(((WrapperWidget) this.scrollablePart).child.getHeight()).append("\n").toString();
        return (new StringBuffer()).append(scrollPartContentSize).append("table.Size= ").append(this.table.getWidth()).append("x").append(this.table.getHeight()).append("\n").toString();
    }

    public final void setWidth(int width) {
        // Equal sizes return early, so super's resize handling runs only on a real change.
        if (width == this.getWidth()) {
            return;
        }
        super.setWidth(width);
    }

    public final void setHeight(int height) {
        if (height == this.getHeight()) {
            return;
        }
        super.setHeight(height);
    }

    /**
     * The listener methods attach to the body grid, so listeners receive the body's cell events
     * rather than the wrapper's own.
     */
    public final void addInputListener(ClickListener listener) {
        this.table.addInputListener(listener);
    }

    public final void removeInputListener(ClickListener listener) {
        this.table.removeInputListener(listener);
    }

    public final void addPointerListener(ItemEventListener listener) {
        this.table.addPointerListener(listener);
    }

    public final void removePointerListener(ItemEventListener listener) {
        this.table.removePointerListener(listener);
    }

    public final void addStateListener(FocusListener listener) {
        this.table.addStateListener(listener);
    }

    public final void removeStateListener(FocusListener listener) {
        this.table.removeStateListener(listener);
    }

    /**
     * The count includes the hidden row. With 3 body rows, rowCount is 4 and this returns 3, the
     * body grid's index of the last row, which getItemAt reaches as row 2. Returns 0 when table is
     * null.
     */
    public final int getLastRow() {
        if (this.table == null) {
            return 0;
        }
        return this.table.model.rowCount - 1;
    }

    public final int getColumnCount() {
        if (this.table == null) {
            return 0;
        }
        return this.table.model.colCount;
    }

    private void deselectFirstRow() {
        for (int col = 0; col < this.table.model.colCount; ++col) {
            this.table.getCell(col, 0).setFocusable(false);
        }

    }

    /**
     * Body-relative like setItem: getItemAt(0, 0) returns the wrapping cell at body grid row 1,
     * not the item inside it.
     */
    public final Component getItemAt(int column, int row) {
        return this.table.getCell(column, row + 1);
    }

    /**
     * Turns on useBorder in both grids; TableGrid.invalidateLayout acts only the first time it is
     * called.
     */
    public final void invalidateLayout() {
        this.table.invalidateLayout();
        this.header.invalidateLayout();
    }

    public final void setHighlightColor(int color) {
        this.header.highlightColor = color;
        this.table.highlightColor = color;
    }

    public final void disableHorizontalNavigation() {
        this.table.horizontalMoveAllowed = false;
    }

    /**
     * Events from the body grid are re-dispatched from the wrapper with the new child; oldChild is
     * not passed on.
     */
    public final void onChildEvent(int event, Component oldChild, Component newChild) {
        this.dispatchEvent(event, newChild);
    }

    public final void addRow() {
        // Appends a body row with the same row size the header uses. insertRow renumbers the cells
        // and remaps the selection.
        this.table.addRow(-201);
    }

    /**
     * Removes a whole body row: index is body-relative, so rowIndex = index + 1. An out-of-range
     * index is ignored.
     */
    public final void removeRow(int index) {
        TableGrid grid = this.table;
        int rowIndex = index + 1;
        if (rowIndex >= 0 && rowIndex < grid.model.rowCount) {
            int colCount = grid.model.colCount;
            TableLayout2 model;
            if ((model = grid.model).rowCount > 0) {
                // Row sizes are rebuilt without the removed entry, e.g. {0, 30, 40, 50} with
                // rowIndex 2 becomes {0, 30, 50}.
                int[] rowSizes = new int[model.rowCount - 1];
                int newIndex = 0;

                for (int r = 0; r < model.rowCount; ++r) {
                    if (r != rowIndex) {
                        rowSizes[newIndex++] = model.rowSizes[r];
                    }
                }

                model.rowSizes = rowSizes;
                model.rowCount--;
                model.updateScalable();
            }

            // Children are stored row-major, so removing the child at start colCount times removes
            // the whole row, because each removal shifts the next cell down to start. Example:
            // with 3 columns, body index 1 gives rowIndex 2 and start 6, which removes children 6,
            // 7 and 8.
            int start = rowIndex * colCount;

            for (int c = 0; c < colCount; ++c) {
                grid.cells.removeChild(grid.cells.getItem(start));
            }

            // Renumbers the remaining cells and remaps the selection to its new coordinates.
            grid.updateCellIndices();
        }

    }

    /**
     * The scroll container gets the first try at the key, and the wrapper's own handling runs only
     * when it declines. true means one of them consumed the key.
     */
    public final boolean onKeyPressed(int key) {
        if (!this.scrollablePart.onClick(this, key)) {
            if (!super.onKeyPressed(key)) {
                return false;
            }
        }
        return true;
    }

    public final boolean onKeyReleased(int key) {
        if (!this.scrollablePart.onRelease(this, key)) {
            if (!super.onKeyReleased(key)) {
                return false;
            }
        }
        return true;
    }

    public final boolean onKeyRepeated(int key) {
        if (!this.scrollablePart.onPress(this, key)) {
            if (!super.onKeyRepeated(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * ClickListener callbacks are forwarded unchanged to the scroll container.
     */
    public final boolean onClick(Component item, int index) {
        return this.scrollablePart.onClick(item, index);
    }

    public final boolean onRelease(Component item, int index) {
        return this.scrollablePart.onRelease(item, index);
    }

    public final boolean onPress(Component item, int index) {
        return this.scrollablePart.onPress(item, index);
    }

    public final void enableDrawBackground() {
        // Sets the body grid's wrapAround flag. isCellSelectable then wraps out-of-range
        // coordinates, and moveSelection reports key repeats as handled.
        this.table.wrapAround = true;
    }

    /**
     * Stores the value as the body layout model's minSize, and invalidates the model's container
     * only when the value changes.
     */
    public final void setRowHeightIndex(int minSize) {
        TableGrid grid = this.table;
        int value = minSize;
        TableLayout2 model;
        if ((model = grid.model).minSize != value) {
            model.minSize = value;
            if (model.container != null) {
                model.container.setValid(false);
            }
        }

    }

    public final void enableDrawBorder() {
        this.table.drawBorderLines = true;
    }

    public final int getMinHeight() {
        // Header and body stack vertically, so their heights add; the inset from getBottom is
        // added once.
        return this.header.getMinHeight() + this.table.getMinHeight() + this.getBottom();
    }

    public final int getMinWidth() {
        // Both grids share their columns, so the minimum width is the wider of the two plus the
        // right inset.
        return Math.max(this.header.getMinWidth(), this.table.getMinWidth()) + this.getRight();
    }

    public final void setCellBounds(int column, int row, int x, int width) {
        // Row is shifted past the hidden header row; y and height are passed as 0.
        this.table.setCellBounds(column, ++row, x, 0, width, 0);
    }

    public final void scrollToStart() {
        this.scrollablePart.setKeyScrollEnabled(true);
    }

    /**
     * Colours every cell of one body row, alternating between two colour values by row parity, so
     * calling it for each row stripes the table.
     */
    public static void paintColumns(ScrollableTable scrollable, int row) {
        int color = (row & 1) == 0 ? 4752036 : 2252158;

        for (int column = 0; column < scrollable.getColumnCount(); ++column) {
            scrollable.setCellColor(column, row, color);
        }

    }
}
