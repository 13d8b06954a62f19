package unnamed;

/**
 * Grid layout of a container whose children are the cells in row-major order (cell (c, r) is
 * child r * colCount + c). A column or row size is a fixed size in pixels (0 or more), -201 to fit
 * its largest content, or -200 to fill: fill columns and rows share the space the container has
 * beyond the others. Cells are spaced cellSpacing apart.
 */
final class TableLayout2 {
	int colCount;
	int rowCount;
	/** Column sizes as given */
	private int[] colSizes;
	/** Column widths after layout */
	int[] colWidths;
	/** Row sizes as given */
	int[] rowSizes;
	/** Row heights after layout */
	int[] rowHeights;
	int cellSpacing;
	boolean stretchWidth;
	boolean stretchHeight;
	boolean useBorder;
	/** Smallest height of a row that is not fixed */
	int minSize;
	Panel container;
	private boolean fillWidth;
	private boolean fillHeight;

	TableLayout2(int[] colSizes, int[] rowSizes, Panel container) {
		this.colSizes = colSizes;
		this.rowSizes = rowSizes;
		this.container = container;
		colCount = colSizes.length;
		rowCount = rowSizes.length;
		colWidths = new int[colCount];
		rowHeights = new int[rowCount];
		updateScalable();
	}

	final void updateScalable() {
		fillWidth = hasFill(colSizes, colCount);
		fillHeight = hasFill(rowSizes, rowCount);
	}

	private static boolean hasFill(int[] sizes, int count) {
		for (int i = 0; i < count; i++)
			if (sizes[i] == -200)
				return true;
		return false;
	}

	final boolean isScalableWidth() {
		return stretchWidth || fillWidth;
	}

	final boolean isScalableHeight() {
		return stretchHeight || fillHeight;
	}

	final Component getCell(int column, int row) {
		// Cells are in row-major order. With colCount 3, cell (1, 2) is child 7.
		int index = row * colCount + column;
		if (container == null || column < 0 || row < 0 || index >= container.getItemCount())
			return null;
		return container.getItem(index);
	}

	/**
	 * The content of a cell: the first item of the cell.
	 */
	final Component getFirstItem(int column, int row) {
		Component cell = getCell(column, row);
		if (cell instanceof ItemList && ((ItemList) cell).getItemCount() > 0)
			return ((ItemList) cell).getItem(0);
		return null;
	}

	final void insertColumn(int index, int size) {
		colSizes = insert(colSizes, colCount, index, size);
		// The old widths are discarded, so isColumnUsed reports false for every column until the
		// next layout.
		colWidths = new int[colCount + 1];
		colCount++;
		updateScalable();
		invalidate();
	}

	final void removeColumn(int index) {
		int[] sizes = new int[colCount - 1];
		System.arraycopy(colSizes, 0, sizes, 0, index);
		// This copies the sizes after the removed column down by one. With 4 columns and index 1,
		// entries 2 and 3 move to 1 and 2.
		System.arraycopy(colSizes, index + 1, sizes, index, colCount - index - 1);
		colSizes = sizes;
		colCount--;
		colWidths = new int[colCount];
		updateScalable();
		invalidate();
	}

	private static int[] insert(int[] sizes, int count, int index, int size) {
		int[] result = new int[count + 1];
		System.arraycopy(sizes, 0, result, 0, index);
		System.arraycopy(sizes, index, result, index + 1, count - index);
		result[index] = size;
		return result;
	}

	final void setColSize(int size, int column) {
		if (colSizes[column] != size) {
			colSizes[column] = size;
			updateScalable();
			invalidate();
		}
	}

	private void invalidate() {
		if (container != null)
			container.setValid(false);
	}

	final boolean isColumnUsed(int column) {
		return column < colWidths.length && colWidths[column] > 0;
	}

	final boolean isRowUsed(int row) {
		return row < rowHeights.length && rowHeights[row] > 0;
	}

	private int contentWidth(int column, int row) {
		Component cell = getCell(column, row);
		Component item = getFirstItem(column, row);
		if (item == null)
			return 0;
		int w;
		// A fill-width item's width follows its cell, so its preferred width is used. Any other
		// item is validated first so that its width is current.
		if (item.isFillWidth()) {
			w = item.getPrefWidth();
		} else {
			item.validate();
			w = item.getWidth();
		}
		return Math.max(item.getMinWidth(), w) + cell.getRight();
	}

	private int contentHeight(int column, int row) {
		Component cell = getCell(column, row);
		Component item = getFirstItem(column, row);
		if (item == null)
			return 0;
		int h = item.isFillHeight() ? item.getPrefHeight() : item.getHeight();
		return Math.max(item.getMinHeight(), h) + cell.getBottom();
	}

	/**
	 * Widths of the columns with fill columns at the width of their content.
	 */
	private void measureColumns() {
		if (colWidths.length != colCount)
			colWidths = new int[colCount];
		for (int c = 0; c < colCount; c++) {
			int w = colSizes[c];
			// Fit (-201) and fill (-200) columns both start at the width of their content. share
			// hands fill columns their extra space later.
			if (w < 0) {
				w = 0;
				for (int r = 0; r < rowCount; r++)
					w = Math.max(w, contentWidth(c, r));
			}
			colWidths[c] = w;
		}
	}

	/**
	 * Heights of the rows for the cells at their present widths, fill rows at the height of their
	 * content.
	 */
	private void measureRows() {
		if (rowHeights.length != rowCount)
			rowHeights = new int[rowCount];
		for (int r = 0; r < rowCount; r++) {
			int h = rowSizes[r];
			if (h < 0) {
				// A fit or fill row starts at minSize, so it is never shorter than that.
				h = minSize;
				for (int c = 0; c < colCount; c++)
					h = Math.max(h, contentHeight(c, r));
			}
			rowHeights[r] = h;
		}
	}

	private int total(int[] sizes, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++)
			sum += sizes[i];
		// Spacing is counted only between entries. Three columns of 50, 60 and 70 with spacing 4
		// total 188.
		return count > 1 ? sum + cellSpacing * (count - 1) : sum;
	}

	/**
	 * Gives the space between the measured total and the wanted total to the fill entries, or to
	 * all of them when there is none, and returns the new total.
	 */
	private int share(int[] result, int[] sizes, int count, int wanted) {
		int fills = 0;
		for (int i = 0; i < count; i++)
			if (sizes[i] == -200)
				fills++;
		// extra is negative when the wanted size is smaller, and then the entries shrink.
		int extra = wanted - total(result, count);
		int parts = fills > 0 ? fills : count;
		for (int i = 0; i < count && parts > 0; i++) {
			if (fills == 0 || sizes[i] == -200) {
				// Integer division leaves the remainder to later entries. An extra of 10 over 3
				// fills gives 3, 3 and 4.
				int part = extra / parts;
				// Each entry is clamped at 0. A clamped entry absorbs less shrinking, so the
				// returned total can exceed wanted.
				result[i] = Math.max(0, result[i] + part);
				extra -= part;
				parts--;
			}
		}
		return total(result, count);
	}

	final int getPreferredWidth() {
		measureColumns();
		return total(colWidths, colCount);
	}

	final int getPreferredHeight() {
		measureRows();
		return total(rowHeights, rowCount);
	}

	/**
	 * Sizes and places every cell and gives the container the size of the grid.
	 */
	final void layout() {
		if (container == null)
			return;
		measureColumns();
		int width = total(colWidths, colCount);
		// Sharing happens only once the container has a width. Before that, the grid keeps its
		// measured width.
		if (isScalableWidth() && container.getWidth() > 0 && colCount > 0)
			width = share(colWidths, colSizes, colCount, container.getWidth());
		// Cells get their final widths and are validated before measureRows, because content
		// heights are measured at these widths.
		for (int r = 0; r < rowCount; r++)
			for (int c = 0; c < colCount; c++) {
				Component cell = getCell(c, r);
				if (cell != null) {
					cell.setWidth(colWidths[c]);
					cell.validate();
				}
			}
		measureRows();
		int height = total(rowHeights, rowCount);
		if (isScalableHeight() && container.getHeight() > 0 && rowCount > 0)
			height = share(rowHeights, rowSizes, rowCount, container.getHeight());
		// The second pass gives each cell its row height and places it. x and y advance by the
		// size plus cellSpacing.
		int y = 0;
		for (int r = 0; r < rowCount; r++) {
			int x = 0;
			for (int c = 0; c < colCount; c++) {
				Component cell = getCell(c, r);
				if (cell != null) {
					cell.setWidth(colWidths[c]);
					cell.setHeight(rowHeights[r]);
					cell.validate();
					cell.markPositionDirty();
					cell.setPosition(x, y);
				}
				x += colWidths[c] + cellSpacing;
			}
			y += rowHeights[r] + cellSpacing;
		}
		// This gives the container the grid's final size, which may differ from the size it had
		// going in.
		if (container.getWidth() != width)
			container.setWidth(width);
		if (container.getHeight() != height)
			container.setHeight(height);
	}
}
