/*
 * Clickable wrapper around a single child: a text label, a given component or a column of
 * components. It listens to focus on the widgets inside its child and keeps a `pressed` flag that
 * picks the fill colour and the shadow background. On a hit test it moves focus to the child, and
 * on a press it calls onInit on the focus target. Layout forces its size to at least the child's
 * minimum plus the right and bottom insets. Enabling or disabling spreads to the widgets collected
 * from the child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A combined layout and control widget.
public final class Button2 extends WrapperWidget implements FocusListener
{
	private boolean pressed = false;
	private boolean hovered = false;
	public boolean moveFocusOnClick = true;

	/**
	 * Builds a medium-font white label that shows no focus indicator and carries the given id,
	 * then wraps it as the single child.
	 */
	private Button2(String text, int id, byte unused)
	{
		LabelItem label = new LabelItem(text, true);
		label.setTheme(SystemFont.getMediumFont());
		label.foreground = 0xFFFFFF;
		label.setId(id);
		label.showFocus = false;
		label.setAlign(6);

		setFocusable(true);
		addChild(label);
	}

	public Button2(String text, int id)
	{
		this(text, id, (byte)0);
	}

	// data = Component
	public Button2(Component child)
	{
		addChild(child);
	}
	
	// data = Component[]
	public Button2(Component[] children)
	{
		DividedColumn col = new DividedColumn();
		col.setRowGap(0);
		col.addChildren(children);
		col.setAlign(2);
		addChild(col);
	}

	/**
	 * Must run once per constructor. A label child becomes hit-testable. A child that contains a
	 * focusable widget starts with `pressed` set. A disabled child disables the whole button.
	 */
	private void addChild(Component child)
	{
		markInitialized();
		setChild(child);
		superSetFill(true);
		
		if(child instanceof LabelItem)
			setHitTestable(true);
		
		if(FrameManager.findFocusable(child) != null)
			pressed = true;
		
		ObjectList widgets = new ObjectList((byte)0);
		// Registers this button as a state listener on every widget that traversal mode 3 collects
		// from the child, so their focus events reach focusGained and focusLost.
		FrameManager.traverseComponent(this.child, 3, widgets, true);
		for(int i = 0; i < widgets.size(); i++)
		{
			((Component) widgets.elementAt(i))
				.addStateListener((FocusListener) this);
			((Component) widgets.elementAt(i)).markInitialized();
		}
		
		if(!child.isEnabled())
			setEnabled(false);
	}

	public final int getId()
	{
		return child.getId();
	}

	public final void focusGained()
	{
		setHovered(true);
		registerFocus();
	}

	public final void focusLost(Component focusedChild)
	{
		setHovered(false);
	}

	public final void focusChanged(Component oldFocused)
	{
	}

	protected final void onFocusGained()
	{
		setHovered(true);
		super.onFocusGained();
	}

	protected final void onFocusLost()
	{
		setHovered(false);
		super.onFocusLost();
	}
	
	/**
	 * Writes the `pressed` flag despite the parameter's role as hover. It repaints only on an
	 * actual change, so repeated focus events cost nothing.
	 */
	private void setHovered(boolean pressed)
	{
		if(this.pressed != pressed)
		{
			this.pressed = pressed;
			requestRepaint();
		}
	}

	/**
	 * Leaves `hovered` true only when exactly one of "inside bounds" and "child hit" holds. Inside
	 * with no child hit gives true, and the button still reports a hit. Inside with a child hit
	 * gives false. The next onPointerPressed reads this flag.
	 */
	public final boolean hitTest(int px, int py)
	{
		hovered = contains(px, py);
		if(hovered && !pressed)
			FrameManager.requestFocus(child);
		
		boolean hit = super.hitTest(px, py);
		if(hovered && !hit && isEnabled())
			FrameManager.vibrate2();
		
		hovered ^= hit;
		return hit || hovered;
	}

	public final boolean onPointerPressed(int px, int py)
	{
		Component fe;
		boolean hover;
		// A press counts for the button only if the last hit test left `hovered` set and the point
		// is still inside. `hovered` is cleared afterwards either way.
		if(hover = (hovered && contains(px, py)))
		{
			fe = FrameManager.findFocusable(this);
			if(moveFocusOnClick)
			{
				if(fe == this)
					fe = child;
				
				if(fe != null)
					fe.onInit();
			}
		}
		
		hovered = false;
		return super.onPointerPressed(px, py) || hover;
	}

	public final void onCancel()
	{
		hovered = false;
	}
	
	public final void setWidth(int width)
	{
		if(isAutoSized())
			minWidth = width;
		
		super.setWidth(width);
	}

	public final void setHeight(int height)
	{
		if(isAutoSized())
			minHeight = height;
		
		super.setHeight(height);
	}

	/**
	 * Width is fixed first so that the child can lay out to it. The height then becomes the larger
	 * of the recorded minHeight and the child's minimum height plus the bottom inset, and a second
	 * validate applies it.
	 */
	public final void validate()
	{
		super.setFixedWidth(GraphicsUtil.max(minWidth, child.getMinWidth() + getRight()));
		super.validate();
		super.setHeight(GraphicsUtil.max(GraphicsUtil.max(minHeight, child.getMinHeight() + getBottom()), 0));
		super.validate();
	}
	
	protected final void paintBackground(Graphics g)
	{
		if(pressed)
			GraphicsUtil.drawShadow(g, getRect());
		else
			super.paintBackground(g);
	}
	
	protected final int getFillColor()
	{
		if(isEnabled())
		{
			if(pressed)
				return 0xE06B1E;
			else
				return getZOrder();
		}
		else
			return 0x535353;
	}

	public final boolean isFillWidth()
	{
		return superIsFillWidth();
	}
	
	public final boolean isFillHeight()
	{
		return superIsFillHeight();
	}
	
	public final void setEnabled(boolean enabled)
	{
		ObjectList widgets = new ObjectList((byte)0);
		FrameManager.traverseComponent(child, 2, widgets, true);
		for(int i = 0; i < widgets.size(); i++)
		{
			Component widget = (Component) widgets.elementAt(i);
			widget.setEnabled(enabled);
			// Disabling also removes focusability from each collected widget. Enabling only sets
			// enabled and leaves focusability as it is.
			if(enabled == false && widget.isFocusable())
				widget.setFocusable(false);
		}
		
		super.setEnabled(enabled);
	}

	/**
	 * A disabled button is never transparent, so its grey fill is always drawn.
	 */
	protected final boolean isTransparent()
	{
		if(isEnabled())
		{
			if(super.isTransparent())
				return true;
		}
		
		return false;
	}
	
	private int minWidth;
	private int minHeight;
	
	public final int getMinHeight()
	{
		return 0;
	}
}
