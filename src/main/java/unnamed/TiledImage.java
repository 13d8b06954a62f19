/*
 * Grid of equally sized frames taken either from one sheet image or from an array of separate
 * images stored row by row. The selected column and row choose what drawAt paints. A sheet is
 * shown by clipping to one tile and offsetting the whole image, and an array by picking the entry
 * at row * columns + column. The tile size comes from the sheet, or from the first array image,
 * divided by the grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A container for an image with many equally sized frames.

public final class TiledImage
{
	private int width;
	private int height;

	public int columns;
	int rows;
	
	private int column;
	private int row;
	
	private Image currentImage = null;
	private Image images[] = null;	
	

	public TiledImage(Image image, int columns, int rows)
	{
		currentImage = image;
		init(columns, rows);
	}
	
	public TiledImage(Image[] images, int columns, int rows)
	{
		this.images = images;
		// The first array image sets the tile size in init.
		currentImage = this.images[0];
		init(columns, rows);
	}
	
	// Shared initialization.
	private void init(int columns, int rows)
	{
		this.columns = columns;
		this.rows = rows;
		width = currentImage.getWidth() / columns;
		height = currentImage.getHeight() / rows;
		// Column is set before row. In array mode, setColumn reads the row field, which is still 0
		// at this point.
		setColumn(0);
		setRowIndex(0);
	}
	
	/**
	 * The copy shares the same image or array but starts again at tile 0.
	 */
	public final TiledImage copy()
	{
		if(images != null)
			return new TiledImage(images, columns, rows);
		else
			return new TiledImage(currentImage, columns, rows);
	}
	
	/**
	 * Throws NumberFormatException for a column outside 0..columns-1. setRowIndex uses
	 * IllegalArgumentException instead.
	 */
	public final void setColumn(int column)
	{
		if(column >= 0 && column <= columns - 1)
		{
			this.column = column;
			if(images != null)
				currentImage = images[row * columns + this.column];
		}
		else
			throw new NumberFormatException("Image number out of range: " + column);
	}
	
	public final void setRowIndex(int row)
	{
		if(row < 0 || row >= rows)
			throw new IllegalArgumentException("State number out of range: " + row);
		
		this.row = row;
		
		if (images != null)
			currentImage = images[this.row * columns + this.column];
	}
	
	/**
	 * Splits a linear index by columns. With 3 columns, index 7 selects row 2 and column 1.
	 */
	public final void setImageIndex(int index)
	{
		if(index < 0 || index >= columns * rows)
			throw new IllegalArgumentException("Image number out of range: " + index);
		
		setRowIndex(index / columns);
		setColumn(index % columns);
	}
	
	public final void drawAt(Graphics g, int px, int py)
	{
		if(images == null)
		{
			GraphicsUtil.pushClip(g);
			try
			{
				g.clipRect(px, py, width, height);
				// Anchor 0x14 is TOP|LEFT. Shifting the sheet by the tile's pixel offset puts the
				// selected tile at (px, py) inside the clip.
				g.drawImage(currentImage, px - width * column, py - height * row, 0x14);
			}
			finally
			{
				GraphicsUtil.popClip(g);
			}
		}
		else
			g.drawImage(currentImage, px, py, 0x14);
	}
	
	/* Draws the current tile horizontally centered on x = 120 and vertically centered on py. */
	public final void drawCentered(Graphics g, int py)
	{
		// The horizontal centre is fixed at x = 120, whatever the widget or screen width.
		drawAt(g, 120 - width / 2, py - height / 2);
	}
	
	/* Returns the height of tile tileNo in the current row. */
	public final int getImageHeight(int tileNo)
	{
		if(images != null)
			return images[tileNo + row * columns].getHeight();
		else
			return height;
	}

	/**
	 * In array mode the size follows the currently selected image, so it can differ from tile to
	 * tile.
	 */
	public final int getWidth()
	{
		if(images != null)
			return currentImage.getWidth();
		else
			return width;
	}
	
	public final int getHeight()
	{
		if(images != null)
			return currentImage.getHeight();
		else
			return height;
	}
}
