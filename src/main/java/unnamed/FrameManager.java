package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class FrameManager {
	private static int[] pointerCoords = new int[4];

	private static ObjectList dirtyRegions = new ObjectList((byte) 0);

	private static ObjectList activeFrames = new ObjectList((byte) 0);
	private static ObjectList disposingFrames = new ObjectList((byte) 0);
	private static FocusNavigator focusedFrame = null;

	private static int pointerX;
	private static int pointerY;
	private static int mouseX;
	private static int mouseY;

	private static boolean enabled = true;
	private static boolean refreshRequested;

	private static TiledImage background = null;
	private static Logger logger;

	private static int repeatingKey;
	private static int repeatCountdown;

	private static Object renderLock = new Object();

	private static SettingsStore persistStorage;

	/** queued mouse events and their pool */
	private static ObjectList mouseEvents = new ObjectList((byte) 0);
	private static ObjectPool mouseEventPool = new ObjectPool(Anchor.class, (byte) 0);

	/** queued and pressed key actions and their pool */
	private static ObjectList keyActions = new ObjectList((byte) 0);
	private static ObjectList pendingKeyActions = new ObjectList((byte) 0);
	private static ObjectPool keyActionPool = new ObjectPool(KeyAction.class, (byte) 0);

	/** overlay regions, overlay components and the region pool */
	private static ObjectList overlayRegions = new ObjectList((byte) 0);
	private static ObjectList overlayComponents = new ObjectList((byte) 0);
	private static ObjectPool overlayRegionPool = new ObjectPool(Rect.class, (byte) 0);

	private static int skippedFrames = 0;
	private static int renderedFrames = 0;

	private static boolean shadingNeeded = false;
	private static int inputCycles = 0;

	private static ObjectPool dirtyRegionPool = new ObjectPool(Rect.class, (byte) 0);
	private static Rect[] sortBuffer = new Rect[0];

	private static final Comparer regionComparator = new ZOrderComparator();

	private static int repaintCount = 0;

	/** Needed for internal frame traversal algorithms */
	private static boolean parentFirst = true;

	private static Displayable displayable = null;
	private static MIDlet midlet = null;

	/** Detects whether the pointer events should be handled (default false) */
	private static boolean pointerEvents = false;

	/** Color count */
	private static int colorCount = -1;

	static {
		new StringBuffer();
	}

	/**
	 * Registers the <code>component</code> in this focus manager if it is not
	 * already registered under the same id.
	 * 
	 * @param component the component to add in this manager
	 * @param id the id of the component.
	 * @param type the frame type (0, 1 or 2).
	 * @return true if the frame has been registered false otherwise.
	 */
	public static final boolean addFrame(Component component, int id, int type) {
		boolean result = false;

		// check that the specified component is not registered already
		FocusNavigator navigator = findFrameById(id);
		// A matching id with a different component still adds a new navigator. Because new ones
		// are inserted at index 0, findFrameById then returns the newest.
		if ((navigator == null || component != navigator.owner) && component != null) {
			// Bit 2 lets a frame be chosen by getTopFrame. Type 1 adds bit 4, which keeps it
			// advancing in update while hidden. Type 2 also sets the sign bit, which keeps
			// renderFrames from drawing it.
			int flags = 2;
			if (type == 1) {
				flags = 6;
			} else if (type == 2) {
				flags = 0x80000002;
			}

			navigator = new FocusNavigator(component, id, flags);
			// Inserting at the front puts a new frame at the bottom of the stacking order, because
			// getTopFrame scans from the end. bringToFront moves a frame to the end.
			activeFrames.insertElementAt(navigator, 0);

			traverseComponent(navigator.owner, 12, navigator.itemList, true);

			result = true;
		}
		return result;

	}

	/**
	 * Retired frames stay in disposingFrames, where they are still updated and drawn until their
	 * animation ends. update then visits them with action 11 and drops them.
	 */
	private static boolean retireFrame(FocusNavigator frame) {
		if (frame != null) {
			// add the components to the disposing list
			disposingFrames.addElement(frame);
			activeFrames.removeElement(frame);

			if (focusedFrame == frame) {
				focusedFrame = null;
			}

		}

		return frame != null;
	}

	/**
	 * Removes the specified <code>frame</code> from the system.
	 * 
	 * @param frame the specified frame.
	 * @return true if the frame was removed or false otherwise.
	 */
	public static final boolean removeFrame(Component frame) {
		boolean result = retireFrame(findFrame(frame));
		return result;
	}

	/**
	 * Marks the frame with specified <code>id</code> as the focused frame.
	 * 
	 * @param id the id of the frame
	 * @return true if the frame is found or false otherwise.
	 */
	public static final boolean activateFrame(int id) {
		FocusNavigator newFocusedFrame = findFrameById(id);
		if (newFocusedFrame != null) {
			if (focusedFrame != null) {
				// the previously focused frame is hidden
				focusedFrame.owner.setVisible(false);
			}
			focusedFrame = newFocusedFrame;

			focusedFrame.owner.setVisible(true);
			// Replacing all flags with the sign bit alone clears bit 2, so this frame is never
			// returned by getTopFrame. removeTransientFrames later matches this exact value.
			focusedFrame.flags = Integer.MIN_VALUE;
		}
		return newFocusedFrame != null;
	}

	public static final void dispatchInput(ChildEventListener component) {
		if (focusedFrame != null) {
			focusedFrame.owner.setEventHandler(component);
		}
	}

	/**
	 * Returns the <tt>Component</tt> with specified id.
	 */
	public static Component getComponent(int id) {
		FocusNavigator frame = findFrameById(id);
		if (frame != null) {
			return frame.owner;
		} else {
			return null;
		}
	}

	private static FocusNavigator findFrame(Component frame) {
		FocusNavigator result = null;
		for (int i = 0; i < activeFrames.size(); i++) {
			FocusNavigator temp = (FocusNavigator) activeFrames.elementAt(i);
			if (temp.owner == frame) {
				result = temp;
				break;
			}
		}
		return result;
	}

	private static FocusNavigator findFrameById(int id) {
		FocusNavigator result = null;
		for (int i = 0; i < activeFrames.size(); i++) {
			FocusNavigator temp = (FocusNavigator) activeFrames.elementAt(i);
			if (temp.id == id) {
				result = temp;
				break;
			}
		}
		return result;
	}

	/**
	 * Renders the current dirty area of the <code>Component</code>s.
	 * 
	 * @param g the graphics used to render the things.
	 */
	public static final void render(Graphics g) {
		synchronized (renderLock) {
			updateFrames(activeFrames);

			// the disposing frames must be updated as well
			updateFrames(disposingFrames);

			Graphics gr = g;
			dirtyRegions.size();
			FocusNavigator currentFrame = getTopFrame();

			// compute whether there are visible frames below the top frame
			boolean enabledOverlay = false;
			for (int i = 0; i < activeFrames.size(); i++) {
				FocusNavigator frame = (FocusNavigator) activeFrames.elementAt(i);
				// Frames with bit 0 or the sign bit set are not rendered by renderFrames, so they
				// never count as visible content under the top frame.
				if (frame != currentFrame && (frame.flags & 0x80000001) == 0 && frame.owner.isVisible() && !frame.animating) {
					enabledOverlay = true;
					break;
				}
			}

			// the shading changed -> repaint everything
			if (enabledOverlay != shadingNeeded) {
				shadingNeeded = enabledOverlay;
				// invalidate all
				requestFullRepaint();

				getLogger().debug("shading needed flag changed - requesting full repaint");
			}

			int size1 = dirtyRegions.size();
			if (size1 != 0) {
				// optimization: merge all the dirty regions

				if (size1 > 1) {
					if (sortBuffer.length < size1) {
						sortBuffer = new Rect[size1];
					}
					dirtyRegions.copyInto(sortBuffer);

					// The regions are ordered by regionComparator first, so the containment pass
					// below only drops an entry that lies inside one sorted before it; the order
					// decides which of two equal regions survives.
					Util.sortPrefix(sortBuffer, regionComparator, size1);

					dirtyRegions.removeAllElements();

					// drop the regions contained in another region
					for (int i = 0; i < size1; i++) {
						Rect r1;
						if ((r1 = sortBuffer[i]) != null) {

							for (int ii = i + 1; ii < size1; ii++) {
								Rect r2;
								if ((r2 = sortBuffer[ii]) != null) {

									Rect spanningRegion = r2;
									Rect boundingRegion = r1;

									int left = Math.min(r1.getLeft(), spanningRegion.getLeft());
									int right = Math.max(boundingRegion.getRight(), spanningRegion.getRight());
									int top = Math.min(boundingRegion.getTop(), spanningRegion.getTop());
									int bottom = Math.max(boundingRegion.getBottom(), spanningRegion.getBottom());

									boolean same;
									// The bounding box of r1 and r2 equals r1 only when r2 lies
									// entirely inside r1, so r2 adds nothing and goes back to the
									// pool.
									if (left == boundingRegion.getLeft() && right == boundingRegion.getRight() && top == boundingRegion.getTop() && bottom == boundingRegion.getBottom()) {
										same = true;
									} else {
										same = false;
									}

									if (same) {
										dirtyRegionPool.release(r2);
										sortBuffer[ii] = null;
									}
								}
							}
						}
					}

					// merge adjacent regions of the same width or height
					boolean mergeOccured;
					// Repeated until a full pass merges nothing, because one union can make a
					// region line up with another it could not join before.
					do {
						mergeOccured = false;
						for (int i = 0; i < size1; i++) {
							Rect r1;
							if ((r1 = sortBuffer[i]) != null) {
								int left1 = r1.getLeft();
								int top1 = r1.getTop();
								int right1 = r1.getRight();
								int bottom1 = r1.getBottom();

								for (int ii = 0; ii < size1; ii++) {
									Rect r2;
									if ((r2 = sortBuffer[ii]) != null && r1 != r2) {
										int left2 = r2.getLeft();
										int top2 = r2.getTop();
										int right2 = r2.getRight();
										int bottom2 = r2.getBottom();

										// Regions merge when they share both vertical edges and
										// overlap or touch by one pixel vertically, or share both
										// horizontal edges and do the same horizontally. Example:
										// rows 0..9 and rows 10..19 of the same columns give 9 + 1
										// >= 10, so they merge into rows 0..19.
										if ((left1 == left2 && right1 == right2 && bottom1 + 1 >= top2 && top1 - 1 <= bottom2) || (top1 == top2 && bottom1 == bottom2 && right1 + 1 >= left2 && left1 - 1 <= right2)) {
											r1.union(r2);
											dirtyRegionPool.release(r2);
											sortBuffer[ii] = null;
											mergeOccured = true;
										}
									}
								}
							}
						}
					} while (mergeOccured);

					// remove null regions
					int i2 = 0;
					for (int i = 0; i < size1; i++) {
						if (sortBuffer[i] != null) {
							i2++;
						}
					}
					dirtyRegions.setSize(i2);

					i2 = 0;
					for (int i = 0; i < size1; i++) {
						Rect r;
						if ((r = sortBuffer[i]) != null) {
							dirtyRegions.setElementAt(r, i2++);
						}
					}
				}

				// All remaining regions are collapsed into one bounding region, since only a
				// single clip rectangle is applied per render.
				Rect c1 = (Rect) dirtyRegions.elementAt(0);
				if (dirtyRegions.size() > 1) {
					for (int i = 1; i < dirtyRegions.size(); i++) {
						Rect c2 = (Rect) dirtyRegions.elementAt(i);
						c1.union(c2);
						dirtyRegionPool.release(c2);
					}
					dirtyRegions.removeAllElements();
					dirtyRegions.addElement(c1);
				}

				// check that dirty region is not outside screen
				Rect maxScreenRegion = (Rect) dirtyRegionPool.acquire();
				// The dirty region is clipped to a fixed 240x320 screen. If it lies fully outside,
				// every region is released and this render is counted as skipped.
				maxScreenRegion.setBounds(0, 0, 240, 320);
				if (!Rect.intersection(c1, maxScreenRegion, c1)) {
					dirtyRegionPool.releaseAll(dirtyRegions);
				}
				dirtyRegionPool.release(maxScreenRegion);
			}

			if (!dirtyRegions.isEmpty()) {
				Rect dirtyRegion = (Rect) dirtyRegions.firstElement();
				GraphicsUtil.setClipTo(gr, dirtyRegion);

				// The regions are released before painting, so anything invalidated while painting
				// stays queued for the next render and is reported below.
				dirtyRegionPool.releaseAll(dirtyRegions);

				renderedFrames++;

				// With a null frame renderFrame paints nothing and returns false, so the
				// background fill always runs. The call still clears any pending overlays.
				if (!renderFrame(gr, null)) {
					GraphicsUtil.fillAlphaRectCopy(gr, dirtyRegion, 0x103958);
				}

				// the active frames are painted
				renderFrames(gr, activeFrames);
				// the disposing frames are rendered above the active frames
				renderFrames(gr, disposingFrames);

				// the focused frame is rendered on top
				renderFrame(gr, focusedFrame);

				if (!dirtyRegions.isEmpty()) {
					getLogger().debug(">>>FrameMgr.Render() BUG!!! fix this invalidation");
				}
			} else {
				skippedFrames++;
			}
		}
	}

	private static void renderFrames(Graphics g, ObjectList frames) {
		FocusNavigator topFrame = getTopFrame();
		boolean contains = false;

		for (int i1 = 0; i1 < frames.size(); i1++) {
			FocusNavigator f = (FocusNavigator) frames.elementAt(i1);

			// shade the visible frames below the top frame
			if (f == topFrame && contains) {
				if (background != null) {
					GraphicsUtil.tileRect(g, 0, 0, 240, 320, background);
				} else {
					GraphicsUtil.setAlphaEnabled(true);
					GraphicsUtil.fillAlphaRect(g, 0, 0, 240, 320, 0x50000000);
					GraphicsUtil.setAlphaEnabled(false);
				}
			}
			// Frames activated through activateFrame carry only the sign bit and are skipped here;
			// render draws them last through focusedFrame.
			boolean disabled = (f.flags & 0x80000001) != 0;

			if (!disabled) {
				if (f.owner.isVisible() && !f.animating) {
					contains = true;
				}
				renderFrame(g, f);
			}
		}
	}

	private static boolean renderFrame(Graphics g, FocusNavigator frame) {
		// shift to zero coordinates
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		if (frame != null && frame.owner != null && frame.owner.isVisible()) {
			GraphicsUtil.pushClip(g);
			try {
				Component component = frame.owner;

				GraphicsUtil.clipTo(g, component.getRect());

				if (component.hasSkin()) {
					component.getSkin().paintItem(component, g);
				} else {
					component.paintContent(g);
				}

				// render the overlay components registered during painting
				for (int i = 0; i < overlayComponents.size(); i++) {
					Rect region = (Rect) overlayRegions.elementAt(i);

					GraphicsUtil.setClipTo(g, region);

					g.translate(region.offsetX, region.offsetY);

					component = (Component) overlayComponents.elementAt(i);
					if (component.hasSkin()) {
						component.getSkin().paintItem(component, g);
					} else {
						component.paintContent(g);
					}

					g.translate(-region.offsetX, -region.offsetY);
				}
			} finally {
				GraphicsUtil.popClip(g);
			}
		}

		// Overlays are cleared after every call, so an overlay is never carried into another
		// frame's pass.
		overlayRegionPool.releaseAll(overlayRegions);
		overlayComponents.removeAllElements();

		return frame != null;
	}

	/**
	 * Dispatches the event to the frame; pointer events on the top frame are
	 * offered to its focused item first.
	 * 
	 * @param dispatch the specified frame.
	 * @param eventID the code of the event.
	 * @param param1 the 1st parameter of the event.
	 * @param param2 the 2nd parameter of the event.
	 * @param param3 the 3rd parameter of the event.
	 * @param param4 the 4th parameter of the event.
	 */
	private static boolean dispatchToFrame(FocusNavigator dispatch, int eventID, int param1, int param2, int param3, int param4) {
		// For event 3 the last two parameters become the offset from the previous pointer
		// position, and the first two become that previous position. Example: previous (10, 20)
		// and new (15, 26) give (10, 20, 5, 6).
		if (eventID == 3) {
			// the offset from the last pointer position is passed along
			param3 = param1 - pointerX;
			param4 = param2 - pointerY;
			param1 = pointerX;
			param2 = pointerY;
		}

		if (dispatch != null) {
			switch (eventID) {
			case 1:
			case 3:
				FocusNavigator frame = getTopFrame();
				// Only on the top frame does the focused item get the pointer first. A marked item
				// ignores points outside its bounds.
				if (frame != null && frame == dispatch) {
					Component focusOwner = frame.focusedItem;
					if (focusOwner != null && focusOwner.isLayoutPending()) {
						// get the absolute coordinates
						int absX = focusOwner.getAbsoluteX();
						int absY = focusOwner.getAbsoluteY();

						int relativeX = param1 - absX;
						int relativeY = param2 - absY;

						if (focusOwner.isActive() && !focusOwner.contains(relativeX, relativeY)) {
							// user clicked outside the rect
						} else if (dispatchToComponent(dispatch.focusedItem, eventID, relativeX, relativeY, param3, param4)) {
							return true;
						}
					}
				}
				break;
			}

			return dispatchToComponent(dispatch.owner, eventID, param1, param2, param3, param4);
		}
		return false;
	}

	/**
	 * Event codes: 1..3 pointer pressed, released and dragged, 4 cancels the pointer, 5..7 key
	 * pressed, released and repeated, 8 refreshes the layout.
	 */
	private static boolean dispatchToComponent(Component dispatch, int eventID, int param1, int param2, int param3, int param4) {

		boolean result = false;
		switch (eventID) {
		case 1:
			result = dispatch.hitTest(param1, param2);
			notifyChanged(dispatch, dispatch, param1, param2, result);
			break;
		case 2:
			notifyRemoved(dispatch, dispatch, param1, param2, dispatch.onPointerPressed(param1, param2));
			break;
		case 3:
			result = dispatch.intersectsRegion(param1, param2, param3, param4);
			notifyMoved(dispatch, dispatch, param1, param2, param3, result);
			break;
		case 4:
			dispatch.onCancel();
			notifyDone(dispatch, dispatch);
			break;
		case 5:
			result = dispatch.onKeyPressed(param1);
			break;
		case 6:
			result = dispatch.onKeyReleased(param1);
			break;
		case 7:
			result = dispatch.onKeyRepeated(param1);
			break;
		case 8:
			dispatch.onLayoutUpdated();
			result = true;
			break;
		}
		return result;
	}

	private static void handleEvent(int eventID, int param1, int param2) {
		pointerCoords[0] = param1;
		pointerCoords[1] = param2;

		// Pointer events are dropped while any frame animates, so they cannot reach a component
		// that is moving.
		if (eventID == 1 || eventID == 2 || eventID == 3) {
			if (hasPendingDisposal()) {
				// pointer events are ignored while frames are animating
				return;
			}
		}

		boolean result = false;
		if (focusedFrame != null && focusedFrame.owner.isVisible()) {
			if (dispatchToFrame(focusedFrame, eventID, pointerCoords[0], pointerCoords[1], pointerCoords[2], pointerCoords[3])) {
				result = true;
			}
		}

		if (!result) {
			FocusNavigator frame = getTopFrame();
			if (frame != null && frame.owner.isVisible()) {
				dispatchToFrame(frame, eventID, pointerCoords[0], pointerCoords[1], pointerCoords[2], pointerCoords[3]);
			}
		}
		// The pointer position is stored only after dispatch, so the offset for event 3 is
		// measured from the previous event.
		if (eventID == 1 || eventID == 2 || eventID == 3) {
			pointerX = pointerCoords[0];
			pointerY = pointerCoords[1];
		}
	}

	/**
	 * The Canvas class forwarder method
	 */
	public static final void pointerPressed(int x, int y) {
		queueMouseEvent(0, x, y);
	}

	/**
	 * The Canvas class forwarder method
	 */
	public static final void pointerDragged(int x, int y) {
		queueMouseEvent(3, x, y);
	}

	/**
	 * The Canvas class forwarder method
	 */
	public static final void pointerReleased(int x, int y) {
		queueMouseEvent(1, x, y);
	}

	/**
	 * Cancels the current pointer operation
	 */
	public static final void cancelPointer() {
		queueMouseEvent(2, 0, 0);
	}

	/**
	 * Refreshes the layout of all the components of the active frames.
	 */
	public static void hideAll() {
		for (int i = 0; i < activeFrames.size(); i++) {
			FocusNavigator frame = (FocusNavigator) activeFrames.elementAt(i);
			traverseComponent(frame.owner, 7, null, false);
		}
	}

	/**
	 * Returns the current mouse x-coordinate
	 * @return the current mouse x-coordinate
	 */
	public static int getMouseX() {
		return mouseX;
	}

	/**
	 * Returns the current mouse y-coordinate
	 * @return the current mouse y-coordinate
	 */
	public static int getMouseY() {
		return mouseY;
	}

	private static boolean hasDisposing(ObjectList frames) {
		boolean result = false;
		for (int i = 0; i < frames.size(); i++) {
			FocusNavigator frame = (FocusNavigator) frames.elementAt(i);
			if (frame.animating) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Checks whether any active or disposing frame is animating.
	 * 
	 * @return true if there are such frames or false otherwise.
	 */
	public static boolean hasPendingDisposal() {
		return !(!hasDisposing(activeFrames) && !hasDisposing(disposingFrames));
	}

	public static void update(int elapsedTime) {
		// the queued mouse events are handled in the caller's thread
		synchronized (mouseEvents) {
			try {
				// The queue is drained here, on the caller's thread, rather than in the Canvas
				// callbacks that fill it.
				while (!mouseEvents.isEmpty()) {
					// While a frame animates, the whole queue is discarded. The loop then ends
					// because the list is empty.
					if (hasPendingDisposal()) {
						recycleMouseEvents();
						continue;
					}

					Anchor event = (Anchor) mouseEvents.firstElement();

					// Queue type 0 becomes event 1, type 2 becomes event 4 and type 3 becomes
					// event 3. Type 1 becomes event 2, or event 4 once when a refresh was
					// requested.
					switch (event.bottomY) {
					case 0:
						mouseX = event.x;
						mouseY = event.y;
						handleEvent(1, event.x, event.y);
						break;

					case 1:
						if (enabled && refreshRequested) {
							handleEvent(4, 0, 0);
							refreshRequested = false;
						} else {
							handleEvent(2, event.x, event.y);
						}
						break;
					case 2:
						handleEvent(4, 0, 0);
						break;
					case 3:
						handleEvent(3, event.x, event.y);
						break;
					}
					mouseEventPool.release(event);

					mouseEvents.removeElement(event);
				}
			} catch (Throwable thr) {
				getLogger().error("FrameMgr: Error during handling mouse events: " + thr.toString());
				thr.printStackTrace();
				recycleMouseEvents();
			}
		}

		// process all the key actions
		processKeyActions();

		if (repeatingKey != 0) {
			repeatCountdown -= elapsedTime;
			boolean handleRepeat = false;
			// After the first 500 ms, a repeat is queued every 100 ms. Example: a countdown of 500
			// and an elapsed time of 520 give -20, so one repeat is queued and the countdown
			// becomes 80. A long gap queues several repeats.
			while (repeatCountdown < 0) {
				repeatCountdown += 100;
				synchronized (keyActions) {
					handleRepeat = true;
					queueKeyAction(repeatingKey, (byte) 2);
				}
			}

			if (handleRepeat) {
				processKeyActions();
			}

		}

		for (int i = 0; i < activeFrames.size(); i++) {
			FocusNavigator frame = (FocusNavigator) activeFrames.elementAt(i);
			// animation loop
			if (frame.owner.isVisible() || (frame.flags & 4) == 4 || frame.animating) {
				frame.advance(elapsedTime);
			}
		}

		// The index advances only when no frame was removed, because removal shifts the next frame
		// into the same slot.
		for (int i = 0; i < disposingFrames.size();) {
			FocusNavigator frame = (FocusNavigator) disposingFrames.elementAt(i);
			// animation loop
			if (frame.animating) {
				frame.advance(elapsedTime);
			}

			// A frame whose animation has ended, including one that never animated, is visited
			// with action 11 and dropped from the disposing list.
			if (!frame.animating) {
				traverseComponent(frame.owner, 11, frame.itemList, true);
				disposingFrames.removeElement(frame);
				continue;
			}
			i++;
		}

		inputCycles++;
	}

	private static void updateFrames(ObjectList frames) {
		for (int i = 0; i < frames.size(); i++) {
			FocusNavigator cache = (FocusNavigator) frames.elementAt(i);
			// Only invalid frames are validated, and their positions are then marked dirty so the
			// new layout gets repainted.
			if (!cache.owner.isValid()) {
				cache.owner.validate();
				cache.owner.markPositionDirty();
			}
		}

	}

	/**
	 * Returns the component of the top frame.
	 * 
	 * @return the component of the top frame or null.
	 */
	public static Component getFocusedComponent() {
		Component result = null;
		FocusNavigator frame = getTopFrame();
		if (frame != null) {
			result = getComponent(frame.id);
		}
		return result;
	}

	/** Return the top currently displayed frame */
	private static FocusNavigator getTopFrame() {
		FocusNavigator result = null;
		// The scan runs from the end because later entries are stacked higher.
		for (int i = activeFrames.size() - 1; i >= 0; i--) {
			FocusNavigator frame = (FocusNavigator) activeFrames.elementAt(i);
			if (frame.owner.isVisible() && (frame.flags & 2) == 2) {
				result = frame;
				break;
			}
		}
		return result;
	}

	private static boolean dispatchKeyAction(Component component, KeyAction keyAction) {
		if (component != null) {
			int method = 0;
			switch (keyAction.action) {
			case 0:
				method = 5;
				break;
			case 1:
				method = 6;
				break;
			case 2:
				method = 7;
				break;
			}

			return dispatchToComponent(component, method, keyAction.keyCode, 0, 0, 0);
		}
		return false;
	}

	/**
	 * Moves the focus of the top frame forward.
	 */
	public static void enableTopFrame() {
		FocusNavigator frame = getTopFrame();
		if (frame != null) {
			frame.moveFocus(true, null, true);
		}
	}

	/**
	 * Moves the focus of the top frame backward.
	 */
	public static void disableTopFrame() {
		FocusNavigator frame = getTopFrame();
		if (frame != null) {
			frame.moveFocus(false, null, true);
		}
	}

	/**
	 * Moves the focus of the top frame forward relative to the specified
	 * <code>component</code>.
	 * 
	 * @param component the specified component
	 */
	public static void enableTopComponent(Component component) {
		FocusNavigator frame = getTopFrame();
		if (frame != null) {
			frame.moveFocus(true, component, true);
		}
	}

	/**
	 * Moves the focus of the top frame backward relative to the specified
	 * <code>component</code>.
	 * 
	 * @param component the specified component
	 */
	public static void disableTopComponent(Component component) {
		FocusNavigator frame = getTopFrame();
		if (frame != null) {
			frame.moveFocus(false, component, true);
		}
	}

	private static KeyAction findKeyActionById(int id) {
		KeyAction action = null;
		for (int i = 0; i < pendingKeyActions.size(); i++) {
			KeyAction kd = (KeyAction) pendingKeyActions.elementAt(i);
			if (kd.keyCode == id) {
				action = kd;
				break;
			}
		}
		return action;
	}

	private static void recycleKeyActions() {
		synchronized (keyActions) {
			keyActionPool.releaseAll(pendingKeyActions);
			keyActionPool.releaseAll(keyActions);
			repeatingKey = 0;
		}
	}

	private static void recycleMouseEvents() {
		synchronized (mouseEvents) {
			mouseEventPool.releaseAll(mouseEvents);
		}
	}

	/**
	 * Handles keys.
	 */
	private static void processKeyActions() {
		synchronized (keyActions) {
			try {
				while (!keyActions.isEmpty()) {
					// While a frame animates, all queued and pressed keys are discarded and
					// repeating stops.
					if (hasPendingDisposal()) {
						recycleKeyActions();
						continue;
					}

					FocusNavigator frame = getTopFrame();
					KeyAction action = (KeyAction) keyActions.firstElement();

					if (frame != null) {
						boolean dispatch = true;
						KeyAction pressedAction = null;
						pressedAction = findKeyActionById(action.keyCode);
						boolean registered = (pressedAction != null);

						// a release of a key that is not registered as pressed
						// is ignored
						if (action.action == 1 && !registered) {
							dispatch = false;
						} else {
							// a press of a key already registered as pressed is
							// ignored
							if (action.action == 0 && registered) {
								dispatch = false;
							}
						}

						// the focused frame, the focused item of the top frame
						// and the top frame itself are offered the key in turn
						if (dispatch && (focusedFrame == null || !dispatchKeyAction(focusedFrame.owner, action))) {
							if (!dispatchKeyAction(frame == null ? null : frame.focusedItem, action)) {
								if (frame != null && !dispatchKeyAction(frame.owner, action)) {
									// unhandled press or repeat may move the focus
									if (action.action == 0 || action.action == 2) {
										switch (action.keyCode) {
										// Key code 1 moves the focus backward and 6 moves it
										// forward. A repeat passes false as the last argument of
										// moveFocus.
										case 1:
											frame.moveFocus(false, null, action.action != 2);
											break;
										case 6:
											frame.moveFocus(true, null, action.action != 2);
											break;
										}

									}
								}
							}
						}

						// register the pressed keys, release the others
						if (!keyActions.isEmpty()) {
							if (action.action == 1 || registered) {
								if (action.action == 1 && registered) {
									keyActionPool.release(pressedAction);
									pendingKeyActions.removeElement(pressedAction);
								}
								keyActionPool.release(action);
							} else {
								pendingKeyActions.addElement(action);
							}
						}
					}
					keyActions.removeElement(action);
				}
			} catch (Throwable thr) {
				getLogger().error("FrameMgr: Error during handling keys: " + thr.toString());
				getLogger().error("m_keys_actions_buf.size()= " + keyActions.size());
				thr.printStackTrace();
				recycleKeyActions();
			}

			// check that the repeating key is still in the list of the registered
			// key actions
			if (repeatingKey != 0) {
				KeyAction ka = findKeyActionById(repeatingKey);
				if (ka == null) {
					// stop repeating
					repeatingKey = 0;
				}
			}

		}
	}

	private static final KeyAction obtainKeyAction() {
		synchronized (keyActions) {
			return (KeyAction) keyActionPool.acquire();
		}
	}

	private static final Anchor obtainMouseEvent() {
		synchronized (mouseEvents) {
			return (Anchor) mouseEventPool.acquire();
		}
	}

	private static final void queueKeyAction(int key, byte keyAction) {
		synchronized (keyActions) {
			KeyAction kd = obtainKeyAction();
			kd.keyCode = key;
			kd.action = keyAction;
			keyActions.addElement(kd);
		}
	}

	/**
	 * Adds the pointer position and the event type for later handling.
	 */
	private static void queueMouseEvent(int type, int x, int y) {
		synchronized (mouseEvents) {
			Anchor mouseEvent = obtainMouseEvent();
			mouseEvent.x = x;
			mouseEvent.y = y;
			mouseEvent.bottomY = type;
			mouseEvents.addElement(mouseEvent);
		}
	}

	/**
	 * Sets the key to be repeated
	 */
	public static final void startKeyRepeat(int key) {
		// The countdown is 500 ms before the first repeat. update then repeats every 100 ms.
		repeatingKey = key;
		repeatCountdown = 500;

		queueKeyAction(key, (byte) 0);
	}

	/**
	 * Sets the key to be no longer repeated
	 */
	public static final void stopKeyRepeat(int key) {
		// A release of a key other than the repeating one does not stop that repeat.
		if (key == repeatingKey) {
			repeatingKey = 0; // stop repeating
		}
		queueKeyAction(key, (byte) 1);
	}

	public static boolean detachComponent(Component component) {
		// The frame's item list is rebuilt only to test membership and is emptied again
		// afterwards, so it holds nothing between calls.
		FocusNavigator cache = findFrame(component.getRoot());
		boolean result = false;
		if (cache != null) {
			Component focusOwner = component;
			FocusNavigator target = cache;
			target.itemList.removeAllElements();

			// collect the focusable items of the frame
			traverseComponent(target.owner, 3, target.itemList, true);
			// set the assigned focus item
			if (target.itemList.indexOf(focusOwner) >= 0) {
				result = true;
				target.setFocused(focusOwner);
			}

			target.itemList.removeAllElements();
		}
		return result;
	}

	/**
	 * Returns the focused item of the top frame.
	 * 
	 * @return the focus owner.
	 */
	public static Component getFocusOwner() {
		Component result = null;
		FocusNavigator frame = getTopFrame();
		if (frame != null) {
			result = frame.focusedItem;
		}
		return result;
	}

	/**
	 * Returns the focused item of the specified frame.
	 * 
	 * @return the focus owner.
	 */
	public static Component getFrameComponent(ListWindow frame) {
		Component result = null;
		FocusNavigator frame1 = findFrame((Component) frame);
		if (frame1 != null) {
			result = frame1.focusedItem;
		}
		return result;
	}

	/**
	 * Marks the whole screen for being redrawn.
	 */
	public static void requestFullRepaint() {
		synchronized (renderLock) {
			dirtyRegions.addElement(new Rect(0, 0, 240, 320));
		}
	}

	/**
	 * Adds a dirty region for being redrawn.
	 * 
	 * @param area the area that needs to be redrawn
	 * @param offsetX x shift
	 * @param offsetY y shift
	 */
	public static void addDirtyRegion(Rect area, int offsetX, int offsetY) {
		int x = area.getLeft() + offsetX;
		int y = area.getTop() + offsetY;
		int w = area.width;
		int h = area.height;

		Rect rect = (Rect) dirtyRegionPool.acquire();
		rect.setBounds(x, y, w, h);
		dirtyRegions.addElement(rect);

		repaintCount++;
	}

	/**
	 * Visiting method for <code>traverseComponent()</code>. Performs different
	 * actions depending on the type of visit.
	 * 
	 * @param component the component to visit.
	 * @param action the action to perform during visiting.
	 * @param array the array that stores possible search values.
	 * @return 0 stops the traversal, 1 continues it, 2 skips the children of
	 *         the visited container
	 */
	private static int visitComponent(Component component, int action, ObjectList array) {
		// The return codes are 0 to stop the traversal, 1 to continue and 2 to skip the children
		// of the visited container.
		switch (action) {
		case 0:
			// This action stops at the first focusable, visible component that accepts the focus.
			// canDiscard relies on that stop.
			if (component.isFocusable() && isVisibleInFrame(component) && detachComponent(component)) {
				return 0;
			}
			return 1;

		case 1:
			if (component.isFocusable()) {
				array.addElement(component);
				return 0;
			}
			return 1;

		case 2:
			array.addElement(component);
			return 1;

		case 3:
			if (component.isFocusable()) {
				array.addElement(component);
			}
			return 1;

		case 4:
			if (component.isFocusable() && isVisibleInFrame(component)) {
				array.addElement(component);
			}
			return 1;

		case 5:
			// The first element of the array is the starting container. It is added and its
			// children are skipped when it is met again.
			if (component == array.firstElement() || (component.isFocusable() && isVisibleInFrame(component))) {
				array.addElement(component);
			}
			if (component != array.firstElement()) {
				return 1;
			}
			return 2;

		case 6:
			if (component.isVisible()) {
				array.addElement(component);
			}
			return 1;

		case 7:
			component.onLayoutUpdated();
			return 1;

		case 8:
			if (component.isFocusable() && component.isFocused()) {
				array.addElement(component);
				return 0;
			}
			return 1;

		case 9:
			if (!array.isEmpty() && component == array.firstElement()) {
				return 0;
			}
			return 1;

		case 10:
			// This action expects an array with at least four slots. Slot 0 acts as a marker, slot
			// 2 as the reference component, and slots 1 and 3 receive the results.
			if (component.isFocusable()) {
				if (array.firstElement() == null) {
					array.setElementAt(component, 3);
					return 0;
				}
				if (component == array.elementAt(2)) {
					array.setElementAt(null, 0);
				} else {
					array.setElementAt(component, 1);
				}
			}
			return 1;

		case 11:
			if (component.isDestroyed()) {
				component.onDestroyed();
			}
			return 1;

		case 12:
			component.attach();
			return 1;

		case 13:
			if (component instanceof ComboBox) {
				ComboBox list = (ComboBox) component;
				list.dismiss();
			}
			return 1;

		case 14:
			// The first element must be a Class. It is replaced by the first component that is an
			// instance of it.
			if (!array.isEmpty() && ((Class) array.firstElement()).isInstance(component)) {
				array.removeAllElements();
				array.addElement(component);
				return 0;
			}
			return 1;

		default:
			return 0;
		}
	}

	public static boolean isVisibleInFrame(Component component1) {
		if (component1 == null) {
			return false;
		}

		Component c1 = component1;
		Component c2;

		// iterate up to the frame. If all the parents are visible,
		// then there's a chance that the component is visible on the screen
		while (c1.isVisible()) {
			c2 = c1;
			c1 = c1.getParent();

			if (c1 == null) {
				// the root must be registered as a frame
				if (findFrame(c2) != null) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * This routine defines the general component tree traversal mechanism.
	 * The visiting is performed in <code>visitComponent()</code>.
	 * 
	 * @param component the component to traverse.
	 * @param action the type of action to be performed during the traversing.
	 * @param array an array of the values that needs to be initialized before
	 *            the traversing. It can also be used for storing values during
	 *            the traversing.
	 * @param parentFirst <code>true</code> if the parent needs to be traversed
	 *            first.
	 * @return true if the traversal was not stopped or false otherwise.
	 */
	public static boolean traverseComponent(Component component, int action, ObjectList array, boolean parentFirst) {
		if (component == null) {
			return false;
		}

		// The order is kept in a static field, so a visit that starts another traversal changes it
		// for the rest of the outer one.
		FrameManager.parentFirst = parentFirst;
		if (component instanceof ItemList) {
			return traverseContainer((ItemList) component, action, array);
		} else {
			if (visitComponent(component, action, array) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Main recurrence component
	 * 
	 * @param container the container to traverse
	 * @param action the type of traversing action to be performed on each
	 *            eligible component
	 * @param array array for values dynamic initialization
	 */
	private static boolean traverseContainer(ItemList container, int action, ObjectList array) {
		// A container visited first can stop the traversal with 0 or skip its children with 2.
		if (parentFirst) {
			int e1 = visitComponent((Component) container, action, array);
			switch (e1) {
			case 0:
				return false;
			case 2:
				return true;
			}
		}

		boolean result = true;
		Component child;
		for (int i = 0; i < container.getItemCount(); i++) {
			child = container.getItem(i);
			if (child instanceof ItemList) {
				// A stop from any depth ends the traversal of every enclosing container.
				if (!traverseContainer((ItemList) child, action, array)) {
					result = false;
					break;
				}
			} else {
				if (visitComponent(child, action, array) == 0) {
					result = false;
					break;
				}
			}
		}

		// the parent is visited after its items
		if (!parentFirst) {
			int visitResult = visitComponent((Component) container, action, array);
			switch (visitResult) {
			case 0:
				return false;
			case 2:
				return true;
			}
		}
		return result;
	}

	public static boolean isAncestor(Component container, Component child) {
		if (child == null || container == null) {
			return false;
		}

		Component c1 = child;
		// The child itself is never compared, so a component is not its own ancestor.
		do {
			c1 = c1.getParent();
			if (c1 == container) {
				return true;
			}
		} while (c1 != null);
		return false;
	}

	public static Object getRenderLock() {
		return renderLock;
	}

	public static SettingsStore getPersistStorage() {
		if (persistStorage == null) {
			getLogger().debug("PersistStorage is not available");
		}
		return persistStorage;
	}

	/**
	 * Disposes all the frames that were activated as focused, except the one
	 * with the specified <code>id</code>.
	 * 
	 * @param id the ID of the frame to preserve.
	 */
	public static void removeTransientFrames(int id) {
		synchronized (renderLock) {
			for (int i = activeFrames.size() - 1; i >= 0; i--) {
				FocusNavigator frame = (FocusNavigator) activeFrames.elementAt(i);

				// Only frames whose flags equal the exact value set by activateFrame count as
				// transient.
				boolean needRemove = (frame.flags == Integer.MIN_VALUE);
				if (needRemove && id != frame.id) {
					retireFrame(frame);
				}
			}
		}
	}

	public static void dropFocus(Component frame) {
		FocusNavigator cache = findFrame(frame.getRoot());
		if (cache != null) {
			cache.focusedItem = null;
		} else {
			getLogger().debug(">>>FrameMgr.dropFocus() can't drop focus");
		}
	}

	public static void vibrate2() {
		if (UiSettings.isTactileFeedback() && midlet != null) {
			Display.getDisplay(midlet).vibrate(10);
		}
	}

	/**
	 * Will return <code>true</code> if the display supports true color
	 * 
	 * @return <code>true</code> if the display supports true color
	 *         <code>false</code> otherwise
	 */
	public static boolean hasTrueColor() {
		if (midlet != null) {
			if (colorCount < 0) {
				colorCount = Display.getDisplay(midlet).numColors();
			}

			// 1 << 24 is 16777216 colors, which means 24-bit color.
			return (colorCount >= (1 << 24)); // 24bit color
		}
		// The color count cannot be read before init supplies the MIDlet.
		throw new RuntimeException("Num colors is not defined yet");
	}

	public static void setPointerEvents(boolean value) {
		pointerEvents = value;
	}

	public static boolean hasPointerEvents() {
		return pointerEvents;
	}

	public static void setDisplayable(Displayable displayable) {
		if (midlet != null) {
			Display.getDisplay(midlet).setCurrent(displayable);
			// Keys held on the screen being left would otherwise never see their release.
			recycleKeyActions();
		} else {
			throw new RuntimeException("FrameMgr is not initialized");
		}
	}

	public static void restoreDisplayable() {
		if (midlet != null && FrameManager.displayable != null) {
			Display.getDisplay(midlet).setCurrent(FrameManager.displayable);
			// The whole screen is invalidated because the canvas content may have been replaced
			// while another screen was shown.
			requestFullRepaint();
		} else {
			throw new RuntimeException("FrameMgr is not initialized");
		}
	}

	public static void bringToFront(Component c) {
		FocusNavigator navigator = findFrame(c);
		if (navigator != null) {
			activeFrames.removeElement(navigator);
			activeFrames.addElement(navigator);
		}
	}

	/**
	 * Changes the frame state.
	 * 
	 * @param c the component
	 * @param state the new state
	 * @param immediately <code>true</code> if the state must be changed
	 *            immediately.
	 */
	public static void setFrameState(Component c, int state, boolean immediately) {
		FocusNavigator navigator = findFrame(c);
		if (navigator != null) {
			navigator.moveTo(state, immediately);
		}
	}

	public static void updateFrameState(Component target, int state, boolean immediately) {
		FocusNavigator navigator = findFrame(target);
		if (navigator != null) {
			FocusNavigator target1 = navigator;

			if (navigator.started) {
				target1.scrollTo(state, false, immediately);
			} else if (immediately) {
				// nothing to do
			} else if (target1.animating) {
				// finish the running animation
				target1.advance(target1.xTween.duration - target1.xTween.elapsed);
			}
			target1.started = false;
		}
	}

	/**
	 * Adds the specified <code>component</code> to be painted after its frame,
	 * with the current clip and translation of <code>g</code>.
	 * 
	 * @param component the component to be drawn after the frame is rendered.
	 */
	public static void addOverlay(Component component, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int frameX = g.getTranslateX();
		int frameY = g.getTranslateY();

		Rect region = (Rect) overlayRegionPool.acquire();
		region.setBounds(clipX, clipY, clipW, clipH);
		// The translation is stored apart from the clip so that the overlay can be painted with it
		// after the frame.
		region.setPosition(frameX, frameY);

		overlayRegions.addElement(region);
		overlayComponents.addElement(component);
	}

	/**
	 * Checks whether the input listeners of <code>c1</code> accept the event
	 * <code>pointID</code> on <code>c2</code>.
	 */
	public static boolean canAccept(Component c1, Component c2, int pointID) {
		return checkListeners(c1, c2, 5, pointID);
	}

	/**
	 * Checks whether the input listeners of <code>c1</code> accept the
	 * release of <code>pointID</code> on <code>c2</code>.
	 */
	public static boolean canReject(Component c1, Component c2, int pointID) {
		return checkListeners(c1, c2, 6, pointID);
	}

	/**
	 * Checks whether the input listeners of <code>c1</code> accept the press
	 * of <code>pointID</code> on <code>c2</code>.
	 */
	public static boolean canHandle(Component c1, Component c2, int pointID) {
		return checkListeners(c1, c2, 7, pointID);
	}

	private static boolean checkListeners(Component c1, Component c2, int eventType, int pointID) {
		boolean result = false;
		if (c1 != null) {
			ObjectList listeners;
			if ((listeners = c1.getInputListeners()) != null) {
				for (int i = 0; i < listeners.size(); i++) {
					ClickListener inputListener = (ClickListener) listeners.elementAt(i);
					boolean r = false;
					switch (eventType) {
					case 5:
						r = inputListener.onClick(c2, pointID);
						break;
					case 6:
						r = inputListener.onRelease(c2, pointID);
						break;
					case 7:
						r = inputListener.onPress(c2, pointID);
						break;
					}
					if (r) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public static void notifyChanged(Component c1, Component c2, int x, int y, boolean value) {
		dispatchNotification(c1, c2, 1, x, y, 0, value);
	}

	public static void notifyRemoved(Component c1, Component c2, int x, int y, boolean value) {
		dispatchNotification(c1, c2, 2, x, y, 0, value);
	}

	public static void notifyMoved(Component c1, Component c2, int x, int y, int x2, boolean value) {
		dispatchNotification(c1, c2, 3, x, y, x2, value);
	}

	public static void notifyDone(Component c1, Component c2) {
		dispatchNotification(c1, c2, 4, 0, 0, 0, false);
	}

	/**
	 * Dispatches the event <code>eventType</code> to the pointer listeners of
	 * <code>c1</code>
	 */
	private static void dispatchNotification(Component c1, Component c2, int eventType, int x, int y, int x2, boolean value) {
		if (c1 != null) {
			ObjectList listeners;
			if ((listeners = c1.getPointerListeners()) != null) {
				for (int i = 0; i < listeners.size(); i++) {
					ItemEventListener listener = (ItemEventListener) listeners.elementAt(i);
					switch (eventType) {
					case 1:
						listener.onItemSelected(c2, x, y, value);
						break;
					case 2:
						listener.onItemPressed(c2, x, y);
						break;
					case 3:
						listener.onItemDragged(c2, x, y, x2);
						break;
					case 4:
						listener.onItemFocused(c2);
						break;
					}
				}
			}
		}
	}

	public static boolean canDiscard(Component component) {
		// The traversal returns false only when action 0 stopped it, that is when some component
		// accepted the focus.
		return !traverseComponent(component, 0, null, true);
	}

	public static Component findFocusable(Component startingPoint) {
		if (startingPoint.isFocusable() && startingPoint.isFocused()) {
			return startingPoint;
		} else {
			if (startingPoint instanceof ItemList) {
				ObjectList array = new ObjectList((byte) 0);
				traverseComponent(startingPoint, 8, array, true);
				return array.isEmpty() ? null : (Component) array.firstElement();
			}
		}
		return null;
	}

	/**
	 * Requests and sets the focus on the first focusable component of the
	 * specified component tree.
	 * 
	 * @param component the specified component.
	 * @return <code>true</code> if the focus was set or <code>false</code>
	 *         otherwise.
	 */
	public static boolean requestFocus(Component component) {
		boolean result = false;

		ObjectList array = new ObjectList((byte) 0);
		// Action 1 stops at the first focusable component in parent-first order.
		traverseComponent(component, 1, array, true);

		if (!array.isEmpty()) {
			result = detachComponent((Component) array.firstElement());
		}
		return result;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Marks the refresh request of the screen.
	 */
	protected static void setRefreshRequested() {
		refreshRequested = true;
	}

	public static boolean isRefreshRequested() {
		return refreshRequested;
	}

	public static Logger getLogger() {
		if (logger == null) {
			// A console logger is used when init has not run or was given a null logger.
			logger = new ConsoleLogger();
		}
		return logger;
	}

	public static void init(Displayable displayable, MIDlet midlet, TiledImage background, Logger logger, SettingsStore persistStorage) {
		FrameManager.displayable = displayable;
		FrameManager.midlet = midlet;
		FrameManager.background = background;
		FrameManager.logger = logger;
		FrameManager.persistStorage = persistStorage;
	}

	public static int getDisplayWidth() {
		// This returns -1 until init supplies a displayable.
		return displayable != null ? displayable.getWidth() : -1;
	}

	public static int getDisplayHeight() {
		return displayable != null ? displayable.getHeight() : -1;
	}

}
