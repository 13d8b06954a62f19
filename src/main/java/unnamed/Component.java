package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all UI elements.
 */
public abstract class Component {

	/* State flag bits */
	private static final int INITIALIZED = 1;
	/**
	 * Each flag is a distinct power of two so several can share the single flags word; a new flag
	 * must take the next unused bit.
	 */
	private static final int REGISTERED = 2;
	private static final int VALID = 4;
	private static final int ACTIVE = 8;
	private static final int HIT_TESTABLE = 16;
	private static final int ENABLED = 32;
	private static final int FILL_WIDTH = 64;
	private static final int FILL_HEIGHT = 128;
	private static final int FOCUSABLE = 256;
	private static final int FOCUSED = 512;
	private static final int TRANSPARENT = 1024;
	private static final int LAYOUT_PENDING = 2048;
	private static final int SIZE_FIXED = 4096;
	private static final int VISIBLE = 8192;
	private static final int DESTROYED = 16384;
	private static final int ATTACHED = 32768;
	private static final int POSITION_DIRTY = 65536;
	private static final int POSITION_VALID = 131072;

	/**
	 * New components start registered, active, enabled, transparent, visible and with SIZE_FIXED
	 * set, so isAutoSized is false until setFixedWidth or setFixedHeight clears the bit for the
	 * length of the call.
	 */
	private int flags = REGISTERED | ACTIVE | ENABLED | TRANSPARENT | SIZE_FIXED | VISIBLE;

	/** Component ID */
	private int id;
	/** Parent component */
	private Component parent;
	/** Rectangle of the component in parent's coordinates */
	private Rect rect = new Rect();
	/** Align settings */
	private int align;

	/** 
	 * Bounds of the component: the area to put the component in,
	 * which may be smaller or bigger than the component's size.
	 */
	private int x = 0, y = 0, boundsWidth = 0, boundsHeight = 0;
	/** Z-order value, also used as background color */
	private int zOrder = 0;
	/** Item state */
	private int state = 0;

	private ObjectList inputListeners;
	private ObjectList pointerListeners;
	private ObjectList stateListeners;

	public SystemFont theme;

	/**
	 * Creates new blank component element
	 */
	public Component() {
		// An id of -1 marks a component that has not been given an id yet.
		this.id = -1;
	}

	/**
	 * Paints the component.
	 */
	public final void paint(Graphics g) {
		paintContent(g);
	}

	abstract public void paintContent(Graphics g);

	abstract protected void tick(int deltaTime);

	/** Item skin */
	private ItemPainter skin;

	/** Event handler */
	private ChildEventListener eventHandler = null;

	/**
	 * Returns component's position and size in parent's coordinate system.
	 */
	public final Rect getRect() {
		return rect;
	}

	/**
	 * Copies the given rectangle into the component's rectangle
	 * if its size differs from the current one.
	 * 
	 * @param csRect New rectangle
	 * @throws RuntimeException If width or height is negative
	 */
	protected final void setRect(Rect csRect) {
		// The size check comes first, so a negative rectangle throws before the preferred size or
		// the current rectangle is touched.
		if (csRect.width < 0 || csRect.height < 0)
			throw new RuntimeException("Extend width or height can't be negative (" + csRect.width + "x"
					+ csRect.height + ")");
		setPrefWidth(csRect.width);
		setPrefHeight(csRect.height);
		// Only a size change invalidates and repaints; a rectangle that differs only in position
		// is not copied at all.
		if (rect.width != csRect.width || rect.height != csRect.height) {
			// The area is repainted once before the copy and once after it, so both the old and
			// the new extent become dirty.
			setValid(false);
			requestRepaint();
			this.rect.copyFrom(csRect);
			requestRepaint();
		}
	}

	/**
	 * Setting rectangle width and height
	 * 
	 * @param width
	 * @param height
	 * @throws RuntimeException If width or height is negative
	 */
	protected final void setSize(int width, int height) {
		if (width < 0 || height < 0)
			throw new RuntimeException("Extend width or height can't be negative (" + width
					+ "x" + height + ")");
		setPrefWidth(width);
		setPrefHeight(height);
		if (rect.width != width || rect.height != height) {
			setValid(false);
			requestRepaint();
			// Unlike setRect, this also resets left and top to zero.
			rect.setBounds(0, 0, width, height);
			requestRepaint();
		}
	}

	/** Preferred size, negative values are ignored */
	private int prefWidth = 0;
	private int prefHeight = 0;

	protected int getPrefWidth() {
		return prefWidth;
	}

	protected int getPrefHeight() {
		return prefHeight;
	}

	/**
	 * SIZE_FIXED is cleared so setWidth skips updating the preferred width; it is set again
	 * afterwards, so the fixed width never becomes the preferred one.
	 */
	protected final void setFixedWidth(int width) {
		if (width < 0)
			throw new RuntimeException("Extend width can't be negative (" + width + ")");
		clearFlag(SIZE_FIXED);
		setWidth(width);
		addFlag(SIZE_FIXED);
	}

	protected final void setFixedHeight(int height) {
		if (height < 0)
			throw new RuntimeException("Extend height can't be negative (" + height + ")");
		this.clearFlag(SIZE_FIXED);
		this.setHeight(height);
		this.addFlag(SIZE_FIXED);
	}

	/**
	 * Negative values are ignored, so a preferred size can never drop below zero.
	 */
	protected final void setPrefWidth(int width) {
		if (width >= 0)
			prefWidth = width;
	}

	protected final void setPrefHeight(int height) {
		if (height >= 0)
			prefHeight = height;
	}

	/**
	 * Returns true while a fixed size is being applied.
	 */
	protected final boolean isAutoSized() {
		return !hasFlag(SIZE_FIXED);
	}

	public void setWidth(int width) {
		// The preferred width follows only while SIZE_FIXED is already set; either way the flag is
		// set afterwards.
		if (hasFlag(SIZE_FIXED))
			setPrefWidth(width);
		addFlag(SIZE_FIXED);
		if (rect.width != width) {
			rect.width = width;
			// The component is invalidated only when the width really changes, and that
			// invalidation also reaches a valid parent.
			setValid(false);
		}
	}

	public void setHeight(int height) {
		if (hasFlag(SIZE_FIXED))
			setPrefHeight(height);
		addFlag(SIZE_FIXED);
		if (rect.height != height) {
			rect.height = height;
			setValid(false);
		}
	}

	/**
	 * Moves the focus away from the given child. The request is passed
	 * to the parent, or the focus is dropped if there is no parent.
	 * 
	 * @param child Child of this element that gives up the focus.
	 */
	protected void requestFocus(Component child) {
		// The request goes up only when the UI manager does not take it here; at the root the
		// focus is dropped.
		if (!FrameManager.detachComponent(this)) {
			if (parent != null) {
				parent.requestFocus(this);
			} else {
				FrameManager.dropFocus(this);
			}
		}
	}

	/**
	 * Sets parent component
	 * @param parent New parent
	 */
	protected final void setParent(Component parent) {
		// A component that leaves its parent is detached and its position state is reset. One that
		// gets its first parent is attached only if that parent is already attached; a direct move
		// from one parent to another changes neither state.
		if (this.parent != null) {
			if (parent == null) {
				// This detach runs before the parent field is cleared, so unfocus can still pass
				// the focus on to the old parent.
				detach();
				this.clearFlag(POSITION_DIRTY);
				FrameManager.traverseComponent(this, 11, null, true);
			} 
		} else 
			if (parent != null && parent.hasFlag(ATTACHED))
				attach();
		this.parent = parent;
	}

	/**
	 * Detaches the component: gives up the focus and repaints its area.
	 */
	public void detach() {
		if (!hasFlag(ATTACHED))
			return;
		unfocus();
		// The flag is checked again because unfocus can reach the UI manager, which may already
		// have detached this component.
		if (hasFlag(ATTACHED)) {
			// The repaint has to happen while ATTACHED is still set, because requestRepaint does
			// nothing once it is cleared.
			requestRepaint();
			clearFlag(ATTACHED);
		}
	}

	protected boolean unfocus() {
		// Returns true when a focused component asks to give up its focus, even if it has no
		// parent to pass it to.
		if (hasFlag(FOCUSABLE) && hasFlag(FOCUSED)) {
			if (parent != null)
				parent.requestFocus(this);
			return true;
		}
		return false;
	}

	/**
	 * Returns parent component
	 */
	public final Component getParent() {
		return parent;
	}

	/**
	 * Checks if the component's rectangle contains the point
	 * 
	 * @param x X in parent's coordinates
	 * @param y Y in parent's coordinates
	 * @return true if item contain point
	 */
	public final boolean contains(int x, int y) {
		// The probe is one shared static 1x1 rectangle, so hit tests are not reentrant and are not
		// safe across threads.
		probe.setPosition(x, y);
		return rect.intersects(probe);
	}

	/** Dummy point for hit-test */
	private static final Rect probe = new Rect(0, 0, 1, 1);

	/**
	 * Check if the x/y point intersects current component.
	 * Only hit-testable components can be hit.
	 * 
	 * @param x Local x
	 * @param y Local y
	 * @return if point intersects with item
	 */
	public boolean hitTest(int x, int y) {
		if (hasFlag(HIT_TESTABLE)) {
			probe.setPosition(x, y);
			// Area of the overlap between the component and the point
			int left = Math.max(rect.getLeft(), probe.getLeft());
			int top = Math.max(rect.getTop(), probe.getTop());
			int right = Math.min(rect.getRight(), probe.getRight());
			int bottom = Math.min(rect.getBottom(), probe.getBottom());
			// This computes the overlap area with the 1x1 probe; with inclusive bounds a single
			// shared pixel gives an area of 1.
			if ((left <= right && top <= bottom ? (right - left + 1) * (bottom - top + 1) : 0) > 0)
				return true;
		}
		return false;
	}

	/**
	 * Handle pointer click
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @return true if callback was handled
	 */
	public boolean onPointerPressed(int x, int y) {
		return false;
	}

	/**
	 * Check if component intersects given region.
	 */
	public boolean intersectsRegion(int x, int y, int width, int height) {
		return false;
	}

	public void onCancel() {
	}

	/**
	 * Handle key pressed
	 * @param keyCode Key code
	 * @return true if callback was handled
	 */
	public boolean onKeyPressed(int keyCode) {
		// Key events are offered to the UI manager first and then bubble up the parent chain until
		// one of them handles the event.
		if (FrameManager.canAccept(this, this, keyCode) 
				|| (parent != null && parent.onKeyPressed(keyCode)))
			return true;
		return false;
	}

	public boolean onKeyReleased(int keyCode) {
		if (FrameManager.canReject(this, this, keyCode) || (parent != null && parent.onKeyReleased(keyCode)))
			return true;
		return false;
	}

	public boolean onKeyRepeated(int keyCode) {
		if (FrameManager.canHandle(this, this, keyCode) || (parent != null && parent.onKeyRepeated(keyCode)))
			return true;
		return false;
	}

	protected void onLayoutUpdated() {
	}

	/**
	 * Returns horizontal offset of the child according to its align.
	 */
	protected int getAlignOffsetX(Component child) {
		// LEFT wins over RIGHT, and RIGHT wins over HCENTER. With no horizontal bit set, the
		// offset is 0. For example, a parent 100 wide with an HCENTER child 40 wide gives an
		// offset of 30.
		if ((child.align & Graphics.LEFT) == Graphics.LEFT)
			return 0;
		if ((child.align & Graphics.RIGHT) == Graphics.RIGHT)
			return rect.width - child.rect.width;
		if ((child.align & Graphics.HCENTER) == Graphics.HCENTER)
			return (rect.width - child.rect.width) / 2;
		return 0;
	}

	/**
	 * Returns vertical offset of the child according to its align.
	 */
	protected int getAlignOffsetY(Component child) {
		if ((child.align & Graphics.TOP) == Graphics.TOP)
			return 0;
		if ((child.align & Graphics.BOTTOM) == Graphics.BOTTOM)
			return rect.height - child.rect.height;
		if ((child.align & Graphics.VCENTER) == Graphics.VCENTER)
			return (rect.height - child.rect.height) / 2;
		return 0;
	}

	protected final boolean hasAlign() {
		return (align != 0);
	}

	public final void setAlign(int align) {
		// Resets left and top to zero so that alignment starts from the origin.
		rect.setBounds(0, 0, rect.width, rect.height);
		this.align = align;
		setValid(false);
	}

	public final int getAlign() {
		return align;
	}

	/**
	 * Checks if component can accept focus
	 */
	public final boolean isFocusable() {
		return (hasFlag(FOCUSABLE));
	}

	/**
	 * Sets if component can accept focus
	 * @param isFocusable
	 */
	public final void setFocusable(boolean isFocusable) {
		if (hasFlag(FOCUSABLE) != isFocusable) {
			// A focused component that stops being focusable first hands its focus back to the
			// parent.
			if (!isFocusable && hasFlag(FOCUSABLE) && hasFlag(FOCUSED) && parent != null) {
				parent.requestFocus(this);
			}
			setFlag(FOCUSABLE, isFocusable);
			if (stateListeners != null)
				for (int i = 0; i < stateListeners.size(); i++)
					((FocusListener)stateListeners.elementAt(i)).focusChanged(this);
		}
	}

	public final boolean isFocused() {
		return (hasFlag(FOCUSED));
	}

	public final void setFocused(boolean isFocused) {
		// Listeners and hooks fire only on a real change; setting the same value again has no
		// effect.
		boolean state_changed = (hasFlag(FOCUSED) != isFocused);
		setFlag(FOCUSED, isFocused);
		if (state_changed) {
			if (isFocused) {
				// registerFocus runs before onFocusGained, so the scroll to this component happens
				// before the subclass reacts.
				registerFocus();
				onFocusGained();
				if (stateListeners != null)
					for (int i = 0; i < stateListeners.size(); i++)
						((FocusListener)stateListeners.elementAt(i)).focusGained();
			} else {
				onFocusLost();
				if (stateListeners != null)
					for (int i = 0; i < stateListeners.size(); i++)
						((FocusListener)stateListeners.elementAt(i)).focusLost(this);
			}
		}
	}

	/**
	 * Called when component is being focused; scrolls the
	 * enclosing scroll container to this component.
	 */
	public void registerFocus() {
		if (hasFlag(REGISTERED)) {
			ScrollContainer container = getFocusManager();
			if (container != null)
				container.scrollToFocus(this);
		}
	}

	public final boolean isRegistered() {
		return hasFlag(REGISTERED);
	}

	public final void clearRegistered() {
		setFlag(REGISTERED, false);
	}

	protected void onFocusGained() { 	}

	protected void onFocusLost() { 	}

	public final boolean isVisible() {
		return hasFlag(VISIBLE);
	}

	/**
	 * @param isVisible
	 */
	public final void setVisible(boolean isVisible) {
		if (hasFlag(VISIBLE) != isVisible) {
			this.setFlag(VISIBLE, isVisible);
			requestRepaint();
			onVisibilityChanged();
		}
	}

	/**
	 * Executed when the component becomes hidden or visible.
	 */
	protected void onVisibilityChanged() { }

	public void setZOrder(int z) {
		zOrder = z;
	}

	public int getZOrder() {
		return zOrder;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Flags the position as dirty.
	 */
	protected final void markPositionDirty() {
		addFlag(POSITION_DIRTY);
	}

	protected final void setOrigin(int x, int y) {
		if (rect.left == x && rect.top == y) {
			// When the origin does not change, a dirty position that is not yet valid is still
			// marked valid and repainted once.
			if (hasFlag(POSITION_DIRTY) && !hasFlag(POSITION_VALID)) {
				addFlag(POSITION_VALID);
				requestRepaint();
			}
			return;
		}
		// The first move after markPositionDirty only sets POSITION_VALID. Later moves repaint the
		// old area before the change, and the new area is repainted after it.
		if (hasFlag(POSITION_DIRTY)) 
			if (hasFlag(POSITION_VALID)) {
				requestRepaint();
			} else {
				addFlag(POSITION_VALID);
			}
		rect.left = x;
		rect.top = y;
		requestRepaint();
	}

	public final void setPosition(int x, int y) {
		if (rect.offsetX == x && rect.offsetY == y) {
			if (hasFlag(POSITION_DIRTY) && !hasFlag(POSITION_VALID)) {
				addFlag(POSITION_VALID);
				requestRepaint();
			}
			return;
		}
		if (hasFlag(POSITION_DIRTY)) 
			if (hasFlag(POSITION_VALID)) {
				requestRepaint();
			} else {
				addFlag(POSITION_VALID);
			}
		rect.setPosition(x, y);
		requestRepaint();
	}

	/**
	 * 
	 * @param dx
	 * @param dy
	 */
	protected final void translate(int dx, int dy) {
		if (dx == 0 && dy == 0) {
			if (hasFlag(POSITION_DIRTY) && !hasFlag(POSITION_VALID)) {
				addFlag(POSITION_VALID);
				requestRepaint();
			}
			return;
		}
		if (hasFlag(POSITION_DIRTY)) 
			if (hasFlag(POSITION_VALID)) {
				requestRepaint();
			} else {
				addFlag(POSITION_VALID);
			}
		rect.translate(dx, dy);
		requestRepaint();
	}

	public final int getWidth() {
		return rect.width;
	}

	public final int getHeight() {
		return rect.height;
	}

	/**
	 * 	Check if the component should be filled in width
	 */
	public boolean isFillWidth() {
		return hasFlag(FILL_WIDTH);
	}

	/**
	 * 	Check if the component should be filled in height
	 */
	public boolean isFillHeight() {
		return hasFlag(FILL_HEIGHT);
	}

	public void setFill(boolean fill) {
		setFillWidth(fill);
		setFillHeight(fill);
	}

	public void setFillWidth(boolean fillWidth) {
		setFlag(FILL_WIDTH, fillWidth);
	}

	public void setFillHeight(boolean fillHeight) {
		setFlag(FILL_HEIGHT, fillHeight);
	}

	public void setTheme(SystemFont theme) {
		this.theme = theme;
	}

	public final SystemFont getTheme() {
		return theme;
	}

	protected final TiledImage getScreen() {
		return screen;
	}

	public void setScreen(TiledImage value) {
		this.screen = value;
	}

	/**
	 * Set enable/disable mode state
	 * @param enabled Flag if component is enabled
	 */
	public void setEnabled(boolean enabled) {
		setFlag(ENABLED, enabled);
	}

	/**
	 * @return Check if component is enabled
	 */
	public final boolean isEnabled() {
		return hasFlag(ENABLED);
	}

	public final boolean isValid() {
		return hasFlag(VALID);
	}

	public int getMinWidth() {
		return 0;
	}

	public int getMinHeight() {
		return 0;
	}

	/**
	 * Sets if the component is laid out. Invalidating
	 * a valid component also invalidates a valid parent.
	 * @param isValid
	 */
	public void setValid(boolean isValid) {
		// Invalidation climbs toward the root only while the ancestors are still valid, so it
		// stops at the first parent that is already invalid.
		if (!isValid && hasFlag(VALID)) {
			Component parent = this.parent;
			if (parent != null && parent.hasFlag(VALID))
				parent.setValid(false);
		}
		setFlag(VALID, isValid);
	}

	/**
	 * Lays out the component; by default only marks it valid.
	 */
	public void validate() {
		setValid(true);
	}

	/**
	 * Returns the nearest scroll container among the ancestors.
	 */
	public ScrollContainer getFocusManager() {
		Component p = this.parent;
		if (p == null)
			return null;
		return p.getFocusManager();
	}

	public final Component getRoot() {
		Component ret = this;
		// Walks up to the component that has no parent.
		while (ret.parent != null)
			ret = (Component)ret.parent;
		return ret;
	}

	/**
	 * Marks item as initialized.
	 */
	public final void markInitialized() {
		setFlag(INITIALIZED, true);
	}

	public boolean isInitialized() {
		return hasFlag(INITIALIZED);
	}

	/** Our display */
	private TiledImage screen;

	private void setFlag(int flag, boolean value) {
		if (value)
			flags |= flag;
		else
			flags &=	~ flag;
	}

	private void clearFlag(int flag) {
		flags &= ~flag;
	}

	private void addFlag(int flag) {
		flags |= flag;
	}

	private boolean hasFlag(int flag) {
		if ((flags & flag) != 0)
			return true;
		return false;
	}

	public void onInit() {
	}

	public final boolean isDestroyed() {
		return hasFlag(DESTROYED);
	}

	public final void markDestroyed() {
		setFlag(DESTROYED, true);
	}

	public final boolean isActive() {
		return hasFlag(ACTIVE);
	}

	protected final void deactivate() {
		setFlag(ACTIVE, false);
	}

	/**
	 * Returns true if the component is painted by the UI manager
	 * instead of itself.
	 */
	protected final boolean isLayoutPending() {
		return hasFlag(LAYOUT_PENDING);
	}

	protected final void setLayoutPending(boolean pending) {
		setFlag(LAYOUT_PENDING, pending);
	}

	public void setInvalidator(Invalidator invalidator) {
		this.invalidator = invalidator;
	}

	private Invalidator invalidator = null;

	public final void dispatchEvent(int event) {
		if (eventHandler != null)
			eventHandler.onChildEvent(event, this, this);
	}

	/**
	 * Sends event to the event handler
	 * @param event Event ID
	 * @param child Child which generate event
	 */
	protected final void dispatchEvent(int event, Component child) {
		if (eventHandler != null && child != null)
			eventHandler.onChildEvent(event, this, child);
	}

	/**
	 * Attaches the item and, for item lists, all contained items.
	 */
	public void attach() {
		if (!hasFlag(ATTACHED)) {
			addFlag(ATTACHED);
			if (this instanceof ItemList)
				for (int i = 0; i < ((ItemList)this).getItemCount(); i++)
					((ItemList)this).getItem(i).attach();
		}
	}

	protected void onDestroyed() { }

	/**
	 * Returns an item's absolute x position
	 * 
	 * @return Position in pixels
	 */
	public final int getAbsoluteX() {
		return getOffsetX(null);
	}

	/**
	 * Returns item's absolute y position
	 * 
	 * @return Position in pixels
	 */
	public final int getAbsoluteY() {
		return getOffsetY(null);
	}

	/**
	 * Get horizontal offset relative to the given ancestor
	 * @param parent Ancestor, or null for the root
	 * @return Offset, or 0 if the ancestor was not found
	 */
	public final int getOffsetX(Component parent) {
		int res = 0;
		Component comp_parent = this;
		// The loop sums rect.left plus the bounds x of each ancestor above this component, but not
		// of the component itself. If the given ancestor is never reached, the result is 0, not a
		// partial sum.
		do {
			comp_parent = comp_parent.parent;
			if (comp_parent == parent) {
				return res;
			}
			if (comp_parent == null) // No more parent
				return 0;
			res += comp_parent.rect.getLeft() + comp_parent.getX();
		} while (true);
	}

	/**
	 * Get vertical offset relative to the given ancestor
	 * @param parent Ancestor, or null for the root
	 * @return Offset, or 0 if the ancestor was not found
	 */
	public final int getOffsetY(Component parent) {
		int res = 0;
		Component comp_parent = this;
		do {
			comp_parent = comp_parent.parent;
			if (comp_parent == parent) {
				return res;
			}
			if (comp_parent == null) // No more parent
				return 0;
			res += comp_parent.rect.getTop() + comp_parent.getY();
		} while (true);
	}

	/**
	 * Transform parent's x coordinate to the item's coordinates
	 * 
	 * @param x X position
	 */
	protected final int toLocalX(int x) {
		int offsetx = getScreenX();
		x -= offsetx;
		return x;
	}

	/**
	 * Transform parent's y coordinate to the item's coordinates
	 * 
	 * @param y Y position
	 */
	protected final int toLocalY(int y) {
		int offsety = getScreenY();
		y -= offsety;
		return y;
	}

	public final int getScreenX() {
		return (rect.getLeft() + getX());
	}

	public final int getScreenY() {
		return (rect.getTop() + getY());
	}

	private static final Rect scratch = new Rect();

	public void requestRepaint() {
		// Repaint requests are ignored until the component is attached and its position has been
		// marked dirty.
		if (hasFlag(ATTACHED) && hasFlag(POSITION_DIRTY)) {
			Component fm;
			if ((fm = getFocusManager()) != null) {
				// The rectangle is converted into the coordinates of the scroll container, then
				// clipped to the container's rectangle.
				scratch.setBounds(
						rect.getLeft() + getOffsetX(fm), 
						rect.getTop() + getOffsetY(fm), 
						rect.width, rect.height);
				// Only the part visible inside the scroll container is repainted
				if (Rect.intersection(scratch, fm.rect, scratch)) {
					int offsetX = fm.getOffsetX(null);
					int offsetY = fm.getOffsetY(null);
					FrameManager.addDirtyRegion(scratch, offsetX, offsetY);
					if (invalidator != null) {
						// The invalidator takes no arguments, so it can only read the translated
						// rectangle from the shared static scratch.
						scratch.translate(offsetX, offsetY);
						invalidator.invalidate();
					}
				}
			} else {
				int offsetX = getOffsetX(null);
				int offsetY = getOffsetY(null);
				FrameManager.addDirtyRegion(rect, offsetX, offsetY);
				if (invalidator != null) {
					scratch.setBounds(
							rect.getLeft() + offsetX, 
							rect.getTop() + offsetY, 
							rect.width, rect.height);
					invalidator.invalidate();
				}
			}
		}
	}

	/**
	 * Adds ClickListener to be notified about key press events.
	 * 
	 * @param input Input listener object
	 */
	public void addInputListener(ClickListener input) {
		// The list is created on first use, even when the listener passed in is null.
		if (inputListeners == null) 
			inputListeners = new ObjectList((byte) 0);

		// Null listeners and duplicates are ignored.
		if (input != null && !inputListeners.contains(input))
			inputListeners.addElement(input);
	}

	/**
	 * Removes input listener
	 * 
	 * @param input Input listener object
	 */
	public void removeInputListener(ClickListener input) {
		if (inputListeners != null)
			inputListeners.removeElement(input);
	}

	/**
	 * Returns a list of input listeners or null if there are none.
	 * 
	 * @return A list containing the item's ClickListeners or null if there are none.
	 */
	public final ObjectList getInputListeners() {
		return inputListeners;
	}

	/**
	 * Adds pointer listener.
	 * 
	 * @param pointer Pointer listener object
	 */
	public void addPointerListener(ItemEventListener pointer) {
		if (this.pointerListeners == null) 
			pointerListeners = new ObjectList((byte) 0);

		if (pointer != null && !pointerListeners.contains(pointer))
			pointerListeners.addElement(pointer);
	}

	/**
	 * Removes pointer listener
	 * 
	 * @param pointer Pointer listener object
	 */
	public void removePointerListener(ItemEventListener pointer) {
		if (pointerListeners != null)
			pointerListeners.removeElement(pointer);
	}

	/**
	 * Returns a list of pointer listeners or null if there are none.
	 * 
	 * @return A list containing the Component's pointer listeners or null if there are none.
	 */
	public final ObjectList getPointerListeners() {
		return pointerListeners;
	}

	/**
	 * Adds FocusListener to be notified about focus changes.
	 * 
	 * @param focus Focus listener object
	 */
	public void addStateListener(FocusListener focus) {
		if (stateListeners == null) 
			stateListeners = new ObjectList((byte) 0);

		if (focus != null && !stateListeners.contains(focus))
			stateListeners.addElement(focus);
	}

	/**
	 * Removes focus listener
	 * 
	 * @param focus Focus listener object
	 */
	public void removeStateListener(FocusListener focus) {
		if (stateListeners != null)
			stateListeners.removeElement(focus);
	}

	/**
	 * Returns painter
	 */
	public final ItemPainter getSkin() {
		return skin;
	}

	/**
	 * Sets painter
	 * 
	 * @param skin Skin class
	 */
	public final void setSkin(ItemPainter skin) {
		this.skin = skin;
	}

	/**
	 * Returns true if component contain custom skin
	 */
	protected final boolean hasSkin() {
		if (skin != null)
			return true;
		return false;
	}

	/**
	 * Sets hit-testable flag for component
	 * @param enabled
	 */
	public void setHitTestable(boolean enabled) {
		setFlag(HIT_TESTABLE, enabled);
	}

	/**
	 * Sets event handler
	 * 
	 * @param caller Event handler listener
	 */
	public final void setEventHandler(ChildEventListener caller) {
		eventHandler = caller;
	}

	public final void removeEventHandler(ChildEventListener caller) {
		if (eventHandler == caller)
			eventHandler = null;
	}

	public final ChildEventListener getEventHandler() {
		return eventHandler;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	/**
	 * Set's bounds for the component
	 * The component's bounds is area to put the component,
	 * the area can be less or bigger than component's size.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		boundsWidth = width;
		boundsHeight = height;
		setValid(false);
	}

	public final int getBoundsWidth() {
		return boundsWidth;
	}

	public final int getBoundsHeight() {
		return boundsHeight;
	}

	public final int getRight() {
		return x + boundsWidth;
	}

	public final int getBottom() {
		return y + boundsHeight;
	}

	public void setTransparent(boolean b) {
		setFlag(TRANSPARENT, b);
	}

	protected boolean isTransparent() {
		return hasFlag(TRANSPARENT);
	}

	public final void initState() {
		// This value is an opaque state word; it is left as it is.
		this.state = 1063256;
	}

	protected final int getState() {
		return state;
	}

	public final boolean canPaint(Graphics g) {
		// A component that is not attached always reports that it can paint.
		return hasFlag(ATTACHED) ? isVisible() && GraphicsUtil.intersectsClip(g, rect) : true;
	}

}
