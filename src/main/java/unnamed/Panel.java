package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Panel is a container that holds child components
 * and lays them out.
 */
public class Panel extends Component implements ItemList {

	/**
	 * Child components
	 */
	public ObjectList children;

	/**
	 * When true, validate keeps the panel's size and resizes the fill children to it.
	 */
	private boolean fixedLayout = false;

	/** Each child is a panel that wraps the actual item */
	protected boolean wrapChildren = false;

	/**
	 * Creates new panel instance
	 */
	public Panel() {
		children = new ObjectList((byte) 0);
		setRect(new Rect());
		setVisible(true);
	}

	// Keep the panel size and fit the children to it
	public final void enableFixedLayout() {
		if (!fixedLayout) {
			fixedLayout = true;
			setValid(false);
		}
	}

	/**
	 * Adds new children component
	 * 
	 * @param child Child component
	 * @throws RuntimeException If component already added or argument is null
	 */
	public final void addItem(Component child) {
		insertChild(child, children.size());
	}

	/**
	 * Adds array of items to children list
	 * 
	 * @param children Children array
	 */
	public final void addChildren(Component[] children) {
		for (int i = 0; i < children.length; i++)
			addItem(children[i]);
	}

	/**
	 * 
	 * @param child
	 * @param index
	 */
	public void insertChild(Component child, int index) {
		if (child != null) {
			// Adding the same child twice throws an exception, so a component cannot appear twice
			// in the list.
			if (children.indexOf(child) != -1) 
				throw new RuntimeException("The child you want to add is already contains in the container");
			children.insertElementAt(child, index);
			// The element is inserted before the parent is set, so by the time the child is
			// attached it is already in the list.
			attachChild(child);
		} else
			throw new RuntimeException("Unexpected null object");
	}

	private void attachChild(Component child) {
		child.setParent(this);
		setValid(false);
	}

	/**
	 * Returns children items count
	 */
	public final int getItemCount() {
		return children.size();
	}

	/**
	 * Returns child item by its index
	 * 
	 * @param index Child index
	 * @return Child component
	 */
	public final Component getItem(int index) {
		return (Component)children.elementAt(index);
	}

	/**
	 * Replaces component by another
	 * 
	 * @param item New item
	 * @param index Index in which replace an element
	 */
	public final void replaceChild(Component item, int index) {
		doReplaceChild(item, index);
	}

	/**
	 * 
	 * @param item
	 * @param index
	 */
	protected void doReplaceChild(Component item, int index) {
		Component child;
		// Replacing an item with itself does nothing; otherwise the old child is detached before
		// the new one takes its slot.
		if ((child = (Component)children.elementAt(index)) != item) {
			child.setParent(null);
			children.setElementAt(item, index);
			attachChild(item);
		}
	}

	/**
	 * Returns index of specified component
	 * @param child Child component
	 * @return Index or -1 if not found
	 */
	public final int indexOfChild(Component child) {
		if (wrapChildren) {
			for (int i = 0; i < children.size(); i++) {
				Panel p;
				// With wrapChildren set, every item must be a Panel and the real child is its
				// first element; anything else throws a ClassCastException.
				if ((p = (Panel)getItem(i)).children.size() > 0 
						&& p.getItem(0) == child)
					return (i);
			}
			return (-1);
		}
		return children.indexOf(child);
	}

	public final void removeAllChildren() {
		while (children.size() > 0)
			removeChild(wrapChildren ? ((Panel)getItem(0)).getItem(0) : getItem(0));
	}

	/**
	 * Removes a child, together with its wrapper if children are wrapped
	 * 
	 * @param child Child component
	 * @return true if the child was found
	 */
	public boolean removeChild(Component child) {
		int index;
		if ((index = indexOfChild(child)) != -1) {
			// With wrapping, the child's parent is its wrapper panel; the wrapper is read before
			// setParent(null) clears it.
			Component containerItem = child.getParent();
			child.setParent(null);
			if (wrapChildren) {
				containerItem.setParent(null);
				children.removeElement(containerItem);
			} else
				children.removeElement(child);
			setValid(false);
		}
		return index != -1;
	}

	private void alignChild(Component child) {
		if (child.hasAlign())
			child.setOrigin(getAlignOffsetX(child), getAlignOffsetY(child));
		if (child instanceof Panel)
			((Panel)child).alignChildren();
	}

	protected final void alignChildren() {
		for (int i = 0; i < children.size(); i++) 
			alignChild(getItem(i));
	}

	protected final void paintBackground(Graphics g) {
		if (!isTransparent()) {
			g.setColor(getZOrder());
			GraphicsUtil.fillAlphaRectCopy(g, getRect(), getZOrder());
		}
	}

	/**
	 * Paint children translated by the given offset
	 */
	protected void paintChildren(Graphics g, int offsetX, int offsetY) {
		g.translate(offsetX, offsetY);
		for (int i = 0; i < children.size(); i++) {
			Component item = getItem(i);
			// A pending item is handed to the UI manager as an overlay. Otherwise its skin paints
			// it if it has one, or it paints itself.
			if (item.isLayoutPending())
				FrameManager.addOverlay(item, g);
			else if (item.hasSkin())
				item.getSkin().paintItem(item, g);
			else
				item.paintContent(g);
		}
		g.translate(-offsetX, -offsetY);
	}

	public void paintContent(Graphics g) {
		if (!canPaint(g))
			return;
		paintBackground(g);
		paintChildren(g, getRect().getLeft() + getX(), getRect().getTop() + getY());
	}

	protected void tick(int delta) {
		for (int i = 0; i < children.size(); i++) {
			Component item = getItem(i);
			item.tick(delta);
		}
	}

	/**
	 * Routes a pointer action to the visible children
	 * until one of them handles it.
	 */
	private boolean routeToChildren(int action, int x, int y, int w, int h) {
		int translateX = -getScreenX();
		int translateY = -getScreenY();
		for (int i = 0; i < children.size(); i++) {
			Component child = getItem(i);
			boolean res = false;
			// The point is converted from parent coordinates into this panel's local coordinates.
			int yi = y + translateY, xi = x + translateX;
			if (child.isVisible())
				switch (action) {
				case 0: 
					res = child.hitTest(xi, yi);
					FrameManager.notifyChanged(child, child, xi, yi, res);
					break;
				case 1 : 
					FrameManager.notifyRemoved(child, child, xi, yi, child.onPointerPressed(xi, yi));
					break;

				case 2 : 
					res = child.intersectsRegion(xi, yi, w, h);
					FrameManager.notifyMoved(child, child, xi, yi, w, res);
					break;

				case 3:
					child.onCancel();
					FrameManager.notifyDone(child, child);
					break;

				}
			// Only actions 0 and 2 set res, so pointer presses and cancels always reach every
			// visible child.
			if (res) {
				return true;
			}
		}
		return false;
	}

	public final boolean hitTest(int x, int y) {
		// Children are tested first; the panel's own rectangle counts only if no child was hit.
		boolean res = routeToChildren(0, x, y, 0, 0);
		contains(x, y);
		if (!res)
			res = super.hitTest(x, y);
		return res;
	}

	public final boolean onPointerPressed(int x, int y) {
		return routeToChildren(1, x, y, 0, 0);
	}

	public final boolean intersectsRegion(int x, int y, int w, int h) {
		return routeToChildren(2, x, y, w, h);
	}

	public final void onCancel() {
		routeToChildren(3, 0, 0, 0, 0);
	}

	/**
	 * Lays out the children and, unless the layout is fixed,
	 * resizes the panel to the union of the children.
	 */
	public void validate() {
		if (!isValid()) {
			int width, height;
			// A fixed layout does its work only while the panel is invalid.
			if (fixedLayout) {
				width = getWidth();
				height = getHeight();
				for (int i = 0; i < children.size(); i++) {
					Component child = getItem(i);
					if (child.isFillWidth() && child.getWidth() != width)
						child.setFixedWidth(width);
					if (child.isFillHeight() && child.getHeight() != height)
						child.setFixedHeight(height);
					child.validate();
					child.markPositionDirty();
					alignChild(child);
				}
			}
		}
		// Without a fixed layout this branch runs even when the panel is valid, so every call
		// re-validates the children and recomputes the size.
		if (!fixedLayout) {
			for (int i = 0; i < children.size(); i++) {
				getItem(i).validate();
				getItem(i).markPositionDirty();
			}
			
			// Recalc the panel size 
			Rect bounds = fixedLayout ? getRect() : new Rect(); 
			for (int i = 0; i < children.size(); i++) {
				bounds.union(getItem(i).getRect());
			}
			// The union keeps the panel's current offset, so only the size comes from the
			// children.
			bounds.setPosition(getRect().offsetX, getRect().offsetY);
			setRect(bounds);
			
			// Align contained items
			alignChildren();
		}
		setValid(true);
	}

	private boolean isChildFocusable(int index) {
		return (FrameManager.canDiscard(getItem(index)));
	}

	protected final void requestFocus(Component child) {
		int index;
		// The search looks first at the siblings after the child, then at those before it. If none
		// can take the focus, the request goes to the parent.
		for (int i = (index = children.indexOf(child)) + 1; i < children.size(); i++) 
			if (isChildFocusable(i))
				return;
		for (int i = index - 1; i >= 0; i--) 
			if (isChildFocusable(i))
				return;
		super.requestFocus(this);
	}

	protected final boolean unfocus() {
		if (super.unfocus())
			return true;
		for (int i = 0; i < children.size(); i++)
			if (getItem(i).unfocus())
				return true;
		return false;
	}

}
