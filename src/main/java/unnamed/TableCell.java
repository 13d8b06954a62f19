/*
 * Wraps one item inside a TableGrid cell and ties that item's focus to the grid. It listens for
 * focus on the item's components; on focus it records its own column and row as the grid's
 * selection and moves the row highlight. Pointer hover followed by a press becomes event 10.
 * Painting swaps in a focus or highlight colour for one pass, and key events go to the parent
 * while the grid is navigable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TableCell extends WrapperWidget implements FocusListener {
    /**
     * Coordinates are rewritten by TableGrid.updateCellIndices; cells created by insertRow and
     * insertColumn hold -1 until then.
     */
    int column;
    int row;
    /**
     * Set by hitTest and consumed by onPointerPressed.
     */
    private boolean hovered;
    private final TableGrid table;

    public TableCell(TableGrid table, int column, int row) {
        this.table = table;
        this.hovered = false;
        this.column = column;
        this.row = row;
        this.setFocusable(table.highlightEnabled);
    }

    protected final void onFocusGained() {
        TableGrid grid = this.table;
        TableCell cell = this;
        TableGrid gridCopy = grid;
        grid.selectedColumn = cell.column;
        gridCopy.selectedRow = cell.row;
        if (this.table.repaintOnMove) {
            this.requestRepaint();
        }

        // applyHighlight sets the grid's highlighted row to this row only when highlighting is
        // enabled, and marks the old and new rows dirty.
        TableGrid.applyHighlight(this.table, this.row, true);
        TableGrid.refreshHighlight(this.table);
        // The grid is this cell's event handler (set in createCell), and its onChildEvent
        // re-dispatches the event from the grid.
        this.dispatchEvent(11);
        this.registerFocus();
    }

    protected final void onFocusLost() {
        TableGrid grid;
        (grid = this.table).selectedColumn = -1;
        grid.selectedRow = -1;
        if (this.table.repaintOnMove) {
            this.requestRepaint();
        }

        TableGrid.applyHighlight(this.table, this.row, false);
        TableGrid.refreshHighlight(this.table);
    }

    public final boolean hitTest(int x, int y) {
        this.hovered = this.contains(x, y);
        if (this.hovered) {
            if (this.table.selectOnHover) {
                // With selectOnHover, the hover state only sticks when the cell already has focus
                // or is in the highlighted row.
                this.hovered = this.isFocused() || this.table.highlightEnabled && this.table.highlightedRow == this.row;
            }

            // Focusable cells vibrate and ask the grid about selecting their own coordinates.
            if (this.isFocusable()) {
                FrameManager.vibrate2();
                this.table.isCellSelectable(this.column, this.row);
            }
        }

        return super.hitTest(x, y);
    }

    public final void onCancel() {
        this.hovered = false;
        super.onCancel();
    }

    public final boolean onPointerPressed(int x, int y) {
        // Event 10 fires only if an earlier hitTest marked the cell hovered and the press is still
        // inside it; hovered is cleared either way.
        if (this.hovered && this.contains(x, y)) {
            this.dispatchEvent(10);
        }

        this.hovered = false;
        return super.onPointerPressed(x, y);
    }

    public final void paintContent(Graphics graphics) {
        // Clipping is used only when the grid draws backgrounds and the child is larger than the
        // cell. The clip is popped on both the normal path and the exception path.
        int noChildren = this.getItemCount() <= 0 ? 1 : 0;
        boolean clipped = false;
        if (noChildren == 0) {
            Component child = this.child;
            if (clipped = this.table.drawBackground && (child.getWidth() > this.getWidth() || child.getHeight() > this.getHeight())) {
                GraphicsUtil.pushClip(graphics);
                GraphicsUtil.clipTo(graphics, this.getRect());
            }
        }

        try {
            // temporarily swap in the selection or highlight colour for this paint
            int zOrder = this.getZOrder();
            boolean transparent = this.isTransparent();
            // The focus colour wins over the row highlight when both apply; otherwise the cell
            // keeps its own colour and transparency.
            if (this.table.repaintOnMove && this.isFocused()) {
                this.setTransparent(false);
                this.setZOrder(10760026);
            } else if (this.table.highlightEnabled && this.table.highlightedRow == this.row) {
                this.setTransparent(false);
                this.setZOrder(14707486);
            } else {
                this.setTransparent(transparent);
            }

            super.paintContent(graphics);
            // Restoring the values afterwards keeps the colour set through setCellColor, since the
            // swap lasts only for this paint.
            this.setTransparent(transparent);
            this.setZOrder(zOrder);
        } catch (Throwable t) {
            if (clipped) {
                GraphicsUtil.popClip(graphics);
            }

            throw t;
        }

        if (clipped) {
            GraphicsUtil.popClip(graphics);
        }
    }

    public final void validate() {
        Component child;
        if ((child = this.child) != null) {
            Rect rect;
            // The child's origin is saved before layout, so it can be put back when the cell
            // collapses to zero width or height.
            int left = (rect = child.getRect()).left;
            int top = rect.top;
            super.validate();
            if (this.getWidth() == 0 || this.getHeight() == 0) {
                this.child.setOrigin(left, top);
            }

        } else {
            super.validate();
        }
    }

    /**
     * These callbacks come from the item's components, which are registered in TableGrid.setItem,
     * so focus on any of them runs the cell's focus handling.
     */
    public final void focusGained() {
        this.onFocusGained();
    }

    public final void focusLost(Component component) {
        this.onFocusLost();
    }

    public final void focusChanged(Component component) {
    }

    public final boolean onKeyPressed(int key) {
        // While the grid is navigable the cell does not handle keys itself. They go to the parent,
        // or false is returned if there is no parent.
        if (this.table.navigable) {
            if (this.getParent() != null) {
                return this.getParent().onKeyPressed(key);
            } else {
                return false;
            }
        } else {
            return super.onKeyPressed(key);
        }
    }

    public final boolean onKeyReleased(int key) {
        if (this.table.navigable) {
            if (this.getParent() != null) {
                return this.getParent().onKeyReleased(key);
            } else {
                return false;
            }
        } else {
            return super.onKeyReleased(key);
        }
    }

    public final boolean onKeyRepeated(int key) {
        if (this.table.navigable) {
            if (this.getParent() != null) {
                return this.getParent().onKeyRepeated(key);
            } else {
                return false;
            }
        } else {
            return super.onKeyRepeated(key);
        }
    }
}
