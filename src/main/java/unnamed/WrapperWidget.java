/*
 * Container for a single child. It forwards hit, press, region and cancel events to the child in
 * local coordinates and reports each one to FrameManager. Layout stretches a filling child to the
 * space left after the right and bottom insets, then places it by its alignment bits. Painting
 * draws the background and then the child, with the graphics translated to this widget's screen
 * origin. As an ItemList it reports zero or one item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WrapperWidget extends Component implements ItemList
{
	public Component child;

	public WrapperWidget()
	{
	}
	
	// child = Component
	public WrapperWidget(Component child)
	{
		setChild(child);
	}
	
	public final void setHitTestable(boolean enable)
	{
		if(child != null)
			child.setHitTestable(enable);
	}
	
	// child = Component
	public void setChild(Component child)
	{
		// Detaches the previous child before attaching the new one. Bounds are then re-applied
		// with the current values so that layout picks up the new child.
		if(this.child != child)
		{
			if(this.child != null)
				this.child.setParent(null);
			
			this.child = child;
			
			if(this.child != null)
			{
				this.child.setParent(this);
				
				setBounds(getX(), getY(), getBoundsWidth(), getBoundsHeight());
			}
		}
	}
	
	public boolean isFillWidth()
	{
		if(child != null)
			return child.isFillWidth();
		return super.isFillWidth();
	}

	public final boolean superIsFillWidth()
	{
		return super.isFillWidth();
	}

	public boolean isFillHeight()
	{
		if(child != null)
			return child.isFillHeight();
		return super.isFillHeight();
	}

	public final boolean superIsFillHeight()
	{
		return super.isFillHeight();
	}
	
	public final void superSetFill(boolean fill)
	{
		super.setFill(fill);
	}
	
	/**
	 * Forwards only to the child, so a child must be set. Button2 uses superSetFill to set its own
	 * flag.
	 */
	public void setFill(boolean fill)
	{
		child.setFill(fill);
	}

	public boolean hitTest(int px, int py)
	{
		if(child == null)
			return false;
		
		px = toLocalX(px);
		py = toLocalY(py);
		
		boolean hit = child.hitTest(px, py);
		FrameManager.notifyChanged(child, child, px, py, hit);
		
		return hit;
	}

	public boolean onPointerPressed(int px, int py)
	{
		if(child == null)
			return false;
		
		px = toLocalX(px);
		py = toLocalY(py);
		
		boolean hit = child.onPointerPressed(px, py);
		// The child's result goes only to notifyRemoved. This method returns false in every case.
		FrameManager.notifyRemoved(child, child, px, py, hit);
		
		return false;
	}

	public boolean intersectsRegion(int px, int py, int width, int height)
	{
		if(child == null)
			return false;
		
		px = toLocalX(px);
		py = toLocalY(py);
		
		boolean intersects = child.intersectsRegion(px, py, width, height);
		FrameManager.notifyMoved(child, child, px, py, width, intersects);
		
		return intersects;
	}

	public void onCancel()
	{
		if(child == null)
			return;
		
		child.onCancel();
		FrameManager.notifyDone(child, child);
	}
	
	/**
	 * Both focus hooks assume a non-null child.
	 */
	protected void onFocusGained()
	{
		if(child.isFocusable())
			child.setFocused(true);
	}

	protected void onFocusLost()
	{
		if(child.isFocusable())
			child.setFocused(false);
	}
	
	protected final int getAlignOffsetX(Component widget)
	{
		// Bits are tested in the order 4, 8, 1, so left wins over right. With width 100, right
		// inset 10 and a child 30 wide, right alignment gives 60 and centring gives 30. With none
		// of these bits, the child keeps its own left.
		if ((widget.getAlign() & 4) == 4)
			return 0;
		else if ((widget.getAlign() & 8) == 8)
			return getWidth() - getRight() - widget.getWidth();
		else if ((widget.getAlign() & 1) == 1)
			return (getWidth() - getRight() - widget.getWidth()) / 2;
		else
			return widget.getRect().getLeft();
	}

	protected final int getAlignOffsetY(Component widget)
	{
		if ((widget.getAlign() & 16) == 16)
			return 0;
		else if ((widget.getAlign() & 32) == 32)
			return getHeight() - getBottom() - widget.getHeight();
		else if ((widget.getAlign() & 2) == 2)
			return (getHeight() - getBottom() - widget.getHeight()) / 2;
		else
			return widget.getRect().getTop();
	}
	
	protected int getFillColor()
	{
		if(isFocused())
			return 0xE06B1E;
		else
			return getZOrder();
	}
	
	protected void paintBackground(Graphics g)
	{
		if(getScreen() != null)
			GraphicsUtil.tileRectClip(g, getRect(), getScreen());
		else if(!isTransparent())
			GraphicsUtil.fillAlphaRectCopy(g, getRect(), getFillColor());
	}

	public void paintContent(Graphics g)
	{
		if(isVisible())
		{
			paintBackground(g);
			
			int dx = getScreenX();
			int dy = getScreenY();
			// Children paint in local coordinates. The translation is undone afterwards so that
			// later drawing is unaffected.
			g.translate(dx, dy);
			paintChild(g);
			g.translate(-dx, -dy);
		}
	}

	protected final void paintChild(Graphics g)
	{
		if(child != null)
		{
			// A child with layout pending is handed to FrameManager as an overlay instead of being
			// painted now.
			if(child.isLayoutPending())
				FrameManager.addOverlay(child, g);
			else if(child.hasSkin())
				child.getSkin().paintItem(child, g);
			else
				child.paintContent(g);
		}
	}

	public void validate()
	{
		if(!isValid() && child != null)
		{
			int space;
			// A filling child is stretched only when the remaining space is non-negative.
			if(child.isFillWidth() && (space = getWidth() - getRight()) >= 0)
				child.setFixedWidth(space);
			if(child.isFillHeight() && (space = getHeight() - getBottom()) >= 0)
				child.setFixedHeight(space);
			
			child.validate();
			child.markPositionDirty();
			int offsetX = getAlignOffsetX(child);
			int offsetY = getAlignOffsetY(child);
			child.setOrigin(offsetX, offsetY);
		}
		
		// Marked valid even without a child, so layout is not retried until something invalidates
		// it.
		setValid(true);
	}
	
	protected void tick(int tickTime)
	{
		if(child != null)
			child.tick(tickTime);
	}

	public final void addItem(Component item)
	{
	}

	public final int getItemCount()
	{
		if(child == null)
			return 0;
		
		return 1;
	}
	
	/**
	 * The index is ignored because the only item is the child.
	 */
	public final Component getItem(int index)
	{
		return child;
	}
	
	protected final boolean unfocus()
	{
		if(super.unfocus())
			return true;

		// The item count is 0 or 1, so the child is asked to unfocus at most once.
		for(int id = 0; id < getItemCount(); id++)
		{
			if(child.unfocus())
				return true;
		}
		
		return false;
	}
}
