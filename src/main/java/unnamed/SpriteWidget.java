/*
 * Draws either a plain Image or the current frame of a TiledImage, centred in the widget's bounds.
 * If neither is set, it draws a placeholder box with localized "_img" text. Setting one source
 * clears the other and resizes the widget to that content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Displays a TiledImage or Image.
public class SpriteWidget extends Component
{
	private int frame;
	TiledImage tiles;
	private Image image;
	
	public SpriteWidget() // data = Image
	{
		setImage(null);
	}
	
	public SpriteWidget(TiledImage data)
	{
		setTiles(data);
	}
	
	/**
	 * With no content set, the widget's own width is used, so the centring offset becomes zero.
	 */
	private int getContentWidth()
	{
		if(tiles != null)
			return tiles.getWidth();
		else if(image != null)
			return image.getWidth();
		else
			return getWidth();
	}
	
	private int getContentHeight()
	{
		if(tiles != null)
			return tiles.getHeight();
		else if(image != null)
			return image.getHeight();
		else
			return getHeight();
	}
	
	public final void paintContent(Graphics g)
	{
		if(isVisible())
		{
			// Half of the size difference centres the content. A widget 40 wide with content 30
			// wide draws at an offset of 5. Clipping is set up only when the sizes differ.
			int dx = getWidth() - getContentWidth();
			int dy = getHeight() - getContentHeight();
			boolean clip = !(dx == 0 && dy == 0);
			dx >>= 1;
			dy >>= 1;
			if(clip)
			{
				GraphicsUtil.pushClip(g);
				GraphicsUtil.clipTo(g, getRect());
			}
			try
			{
				if(image == null)
				{
					if(tiles != null)
					{
						tiles.setImageIndex(frame);
						tiles.drawAt(g, getScreenX() + dx, getScreenY() + dy);
					}
					else
					{
						Rect rect = getRect();
						GraphicsUtil.fillAlphaRectCopy(g, rect, 0x000000);
						GraphicsUtil.drawOutline(g, rect, 0xFFFFFF);
						
						g.setColor(0xFFFFFF);
						SystemFont.getMediumFont().drawString(g,
							rect.getLeft() + rect.width / 2,
							rect.getTop() + rect.height / 2,
										 (Graphics.HCENTER | Graphics.BASELINE),
							Localizer.format("_img"));
					}
				}
				else
					g.drawImage(image, getScreenX() + dx, getScreenY() + dy, 0);
			}
			finally
			{
				if(clip)
					GraphicsUtil.popClip(g);
			}
		}
	}
	
	/**
	 * Left empty so subclasses can animate.
	 */
	protected void tick(int tickTime)
	{
	}
	
	public final void setImage(Image data)
	{
		if(image != data)
		{
			tiles = null;
			image = data;
			if(image != null)
				setSize(image.getWidth(), image.getHeight());
			requestRepaint();
		}
	}
	
	public final void setTiles(TiledImage data)
	{
		if(tiles != data)
		{
			tiles = data;
			image = null;
			if(tiles != null)
				setSize(tiles.getWidth(), tiles.getHeight());
			requestRepaint();
		}
	}
	
	/**
	 * Ignored when no tiles are set.
	 */
	public final void setFrame(int newFrame)
	{
		if(tiles != null && frame != newFrame)
		{
			frame = newFrame;
			requestRepaint();
		}
	}
	
	/**
	 * Changes the row but keeps the column. With 4 columns, frame 6 and new row 2, the frame
	 * becomes 8 + 6 % 4 = 10. Rows out of range are ignored.
	 */
	public final void setRow(int newRow)
	{
		if(tiles != null && newRow >= 0 && newRow < tiles.rows)
			setFrame(tiles.columns * newRow + frame % tiles.columns);
	}
	
	public final int getMinWidth()
	{
		return getContentWidth();
	}
	
	public final int getMinHeight()
	{
		return getContentHeight();
	}
}
