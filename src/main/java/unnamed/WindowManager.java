/*
 * Tracks every registered window in an ordered list of WindowDescriptors whose last element is the
 * top window, and keeps FrameManager's frames in step with that list. Windows created by id come
 * from a replaceable ScreenFactory. Every window is registered at the bottom with a shared default
 * listener and reaches the top only when showWindowFull moves it to the end. Showing either hides
 * the other windows or stacks over them, and returnTo links record which windows to bring back;
 * destroyWindowById follows those links to re-show dependents or the new top. Reads and changes of
 * the list take FrameManager's render lock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// managing lifecycle of windows in the application

public final class WindowManager {
	
	/**
	 * New descriptors go in at index 0 and showing a window moves it to the end, so the end holds
	 * the top window.
	 */
	private static ObjectList windows = new ObjectList((byte) 0);

	/**
	 * Installed on each registered window; it passes child events on to the handler kept in that
	 * window's descriptor.
	 */
	private static DefaultWindowListener defaultListener = new DefaultWindowListener();
	
	// used for creation of windows
	private static ScreenFactory windowFactory = new ScreenFactory();
	
	// window effects to use for showWindow
	public static int normalAnchor = Graphics.RIGHT;
	public static int dialogAnchor = Graphics.TOP;
	
	static {
		new Placeholder((byte) 0);
	}

	/**
	 * A null factory is ignored and the current one is kept.
	 */
	public static void setWindowFactory(ScreenFactory f) {
		if (f != null)
			windowFactory = f;
	}
	
	/**
	 * Retrieves window with the given id.
	 */
	public static ListWindow getWindow(int id) {
		synchronized (FrameManager.getRenderLock()) {
			WindowDescriptor wd = findDescriptorById(id);
			return wd != null ? wd.window : null;
		}
	}

	/**
	 * Retrieves window descriptor for the given window.
	 * 
	 * @param w window
	 */
	public static WindowDescriptor findDescriptor(ListWindow w) {
		synchronized (FrameManager.getRenderLock()) {
			// Matches by object identity, not by id.
			for (int i=0; i<windows.size(); i++) {
				WindowDescriptor wd = (WindowDescriptor) windows.elementAt(i);
				if (wd.window == w)
					return wd;
			}
		}
		return null;
	}

	private static WindowDescriptor findDescriptorById(int id) {
		synchronized (FrameManager.getRenderLock()) {
			// Searches from the top down, so if two windows share an id, the one nearer the top is
			// found.
			for (int i=windows.size() - 1; i>=0; i--) {
				WindowDescriptor wd = (WindowDescriptor) windows.elementAt(i);
				if (wd.window.getId() == id)
					return wd;
			}
		}
		return null;
	}
	
	/**
	 * Registers window with id, note that w is not shown at this point.
	 */
	private static void registerWindow(ListWindow w, ChildEventListener handler, int zorder) {
		// A null window is only logged; nothing is registered.
		if (w == null) {
			AppShell.getLog().error("Cant register null window");
		} else {
			synchronized (FrameManager.getRenderLock()) {
				// The duplicate check is by identity, so registering the same window twice throws.
				if (findDescriptor(w) != null)
					throw new RuntimeException("Window with the given id ("
							+ w.getId() + ") is already registered");
	
				WindowDescriptor wd = new WindowDescriptor(w, handler);
				// Inserted at the bottom so registering never changes the top window; showWindow
				// moves it up.
				windows.insertElementAt(wd, 0);
				// The window's own handler is kept only in the descriptor, and events reach it
				// through the default listener.
				w.setEventHandler(defaultListener);
				w.setZOrder(0x4488BB);

				w.initState();
				// by default, window is not rendered transparently
				w.setTransparent(false);
				FrameManager.addFrame(w, w.getId(), zorder);
			}
		}
	}

	public static void addWindow(ListWindow w, ChildEventListener handler) {
		registerWindow(w, handler, 0);
	}
	
	/**
	 * Activates window immediately.
	 */
	public static void showWindowById(int windowId, boolean showUnderneath, int effect, boolean centerOnShow) {
		showWindow(getWindow(windowId), showUnderneath, effect, centerOnShow);
	}

	/**
	 * Swaps Graphics.LEFT with RIGHT and TOP with BOTTOM, so a window opened from the right closes
	 * others toward the left; any other value, including combined flags, becomes VCENTER|HCENTER.
	 */
	private static int mirrorAlign(int alignment) {
		if (alignment == Graphics.LEFT)
			return Graphics.RIGHT;
		else if (alignment == Graphics.RIGHT)
			return Graphics.LEFT;
		else if (alignment == Graphics.BOTTOM)
			return Graphics.TOP;
		else if (alignment == Graphics.TOP)
			return Graphics.BOTTOM;
		else { // VCENTER, HCENTER
			return Graphics.VCENTER|Graphics.HCENTER;
		}
	}

	/**
	 * Activates window immediately.
	 */
	public static void showWindow(ListWindow window, boolean showUnderneath, int effect, boolean centerOnShow) {
		showWindowFull(window, showUnderneath, effect, centerOnShow, true);
	}
	
	/**
	 * A null or unregistered window is ignored. With hideOthers false, as used when re-showing
	 * after a destroy, the window's shown flag stays as it was.
	 */
	private static void showWindowFull(ListWindow window, boolean showUnderneath,
			int effect, boolean centerOnShow, boolean hideOthers) {
		if (window == null)
			return;

		synchronized (FrameManager.getRenderLock()) {
			AppShell.getLog().debug("Show " + window);
			WindowDescriptor wd = findDescriptor(window);
			if (wd != null) { 
				// windows returning to this one are passed on to its own return target
				if (null != wd.returnTo) { 
					final WindowDescriptor dest = wd.returnTo;
					for (int i = 0; i < windows.size(); i++) {
						WindowDescriptor item = (WindowDescriptor) windows.elementAt(i);
						if (item == wd)
							continue;

						if (item.returnTo == wd) {
							item.returnTo = dest;
						}
					}
				}
				// A window being shown no longer waits to return to another.
				wd.returnTo = null;

				if (hideOthers) {
					// showUnderneath true marks the window as not stacked over others, so the next
					// step hides the rest; false stacks it over whatever is visible.
					wd.shown = !showUnderneath;
				}
				
				wd.setAnchor(effect);

				if (!wd.shown) {
					// Each hidden window closes with the mirror of this window's anchor and gets
					// this window as its return target.
					hideWindowsExcept(wd, mirrorAlign(wd.anchor));				
				} else if (!windows.isEmpty()) {
					((WindowDescriptor) windows.lastElement()).returnTo = wd;
				}

				if (centerOnShow) {
					// Centers the window in a 240 by 288 area, so a 200 by 100 window goes to (20,
					// 94).
					window.setPosition((240 - window.getWidth()) / 2,
									   (288 - window.getHeight()) / 2);
				}
				// Kept so that re-showing this window after another is destroyed centers it the
				// same way.
				wd.centerOnShow = centerOnShow;

				// Uses the resolved anchor, so an effect of -1 reuses the previous one.
				window.openEffect = wd.anchor;

				// bring the frame to front
				FrameManager.bringToFront(window);
				
				// now bring the window to the front of windows list
				if (windows.contains(wd)) {
					// Moving the descriptor to the end makes this the top window for isTopWindow
					// and destroyWindowById.
					windows.removeElement(wd);
					windows.addElement(wd);
				}
				
				window.show();
			}
		}
	}
	
	public static boolean isTopWindow(ListWindow window) {
		synchronized (FrameManager.getRenderLock()) {
			return !windows.isEmpty()
				   && ((WindowDescriptor) windows.lastElement()).window == window;
		}
	}

	public static boolean isTopWindowById(int windowId) {
		synchronized (FrameManager.getRenderLock()) {
			return isTopWindow(getWindow(windowId));
		}
	}

	/**
	 * broadcastHide puts the descriptor's handler back on the window before hasFlag(0) is called
	 * on it. raiseUnderneath chooses between re-showing dependents with a full show and simply
	 * showing the new top again.
	 */
	static void destroyWindowById(int id, boolean broadcastHide, boolean raiseUnderneath) {
		synchronized (FrameManager.getRenderLock()) {
			WindowDescriptor wd = findDescriptorById(id);
			if (wd != null) {
				AppShell.getLog().debug("Destroy " + wd.window);
				
				// Taken before removal, because afterwards the list's last element is a different
				// window.
				boolean onTop = (wd == windows.lastElement());

				// getting to reassign later
				WindowDescriptor next = null;
				// next is the descriptor just above the destroyed one; it inherits return links
				// when the destroyed window was not on top.
				int idx = windows.indexOf(wd);
				if (idx != -1) {
					idx++;
					if (idx < windows.size())
						next = (WindowDescriptor) windows.elementAt(idx);
				}

				windows.removeElement(wd);
				
				if (broadcastHide) {
					wd.window.setEventHandler(wd.handler);
					wd.window.hasFlag(0);
				}
				
				FrameManager.removeFrame(wd.window);
				
				// if this window was on top, reshow the windows underneath
				if (onTop && !windows.isEmpty()) { 
					if (raiseUnderneath) {
						// if we have windows that depends on this window
						// lets reshow them back
						ObjectList dependents = new ObjectList((byte) 0);
						for (int i = 0; i < windows.size(); i++) {
							WindowDescriptor item = (WindowDescriptor) windows.elementAt(i);
							if (item.returnTo == wd) {
								dependents.addElement(item);
							}
						}
						if (dependents.isEmpty()) {
							WindowDescriptor top = (WindowDescriptor) windows.lastElement();
							if (top != null)
								showWindowFull(top.window, true, computeAnchor(top, wd),
										top.centerOnShow, false);
						} else {
							for (int i = 0; i < dependents.size(); i++) {
								WindowDescriptor item = (WindowDescriptor) dependents.elementAt(i);
								showWindowFull(item.window, false, computeAnchor(item, wd), item.centerOnShow, false);
							}
						}
					} else {
						WindowDescriptor r = (WindowDescriptor) windows.lastElement();
						if (r != null) {
							// A top window that is already visible only gets show(); a hidden one
							// is shown in full with the computed effect.
							if (r.window.isVisible()) {
								r.window.show();
							} else {
								showWindowFull(r.window, true, computeAnchor(r, wd), r.centerOnShow, false);
							}
						}
					}
				} else if (next != null) {
					for (int i = 0; i < windows.size(); i++) {
						WindowDescriptor item = (WindowDescriptor) windows.elementAt(i);
						// windows returning to the destroyed one return to the next one instead
						if (item.returnTo == wd) {
							// If next itself pointed at the destroyed window it cannot return to
							// itself, so this is logged and the link is left unchanged.
							if (item != next)
								item.returnTo = next;
							else
								AppShell.getLog().error("The assignable WindowDescriptor can't be equals to the current!");
						}
					}
				}
				
			} else {
				AppShell.getLog().debug("Can't destroy window with id=" + id + ", cuz not found");
			}
		}
	}
	
	/**
	 * If the dismissed window was stacked over others, the revealed window plays the mirror of its
	 * own first anchor; otherwise it plays the mirror of the dismissed window's first anchor, so a
	 * replacing window first shown with RIGHT brings the next one back from LEFT.
	 */
	private static int computeAnchor(WindowDescriptor w, WindowDescriptor dismissing) {
		return mirrorAlign(dismissing.shown?w.initialAnchor:dismissing.initialAnchor);
	}
	
	/**
	 * Always passes broadcastHide as true.
	 */
	public static void destroyWindow(int windowId, boolean doActivate) {
		destroyWindowById(windowId, true, doActivate);
	}
	
	/**
	 * An already registered window with realId is returned without calling the factory. Otherwise
	 * the factory builds by type windowId and the result takes realId, so one type can have
	 * several instances. Any throwable is logged, and the window built so far, or null, is
	 * returned.
	 */
	private static ListWindow createWindowInternal(int windowId, int realId, int zorder) {
		ListWindow window = getWindow(realId);
		if (window == null) {
			try {
				window = windowFactory.createScreen(windowId);
				if (window != null) {
					window.setId(realId);
					if (window.modal)
						zorder = 1; // modal windows are always on the top
					// Kept hidden until a showWindow call.
					window.setVisible(false);
					// The handler the factory set on the window becomes the descriptor's handler
					// before registration replaces it with the default listener.
					registerWindow(window, window.getEventHandler(), zorder);
				} else {
					AppShell.getLog().error("Can't create window (id=" + realId + ")");
				}
			} catch (Throwable e) {
				AppShell.getLog().error("Exception during creating window with id=" + realId + "):\n" + e.toString());					
				e.printStackTrace();
			}
		}
		return window;		
	}
	
	/**
	 * Creates or returns existing window with the given id (id is window type,
	 * not instance). Note that window is not activated.
	 */
	public static ListWindow createWindowWithId(final int windowId, final int realId) {
		return createWindowInternal(windowId, realId, 0);
	}
	
	public static ListWindow createWindow(final int windowId) {
		return createWindowInternal(windowId, windowId, 0);
	}
	
	/**
	 * Every window other than id 0 gets hasFlag(0), from the top down. The clamp keeps the index
	 * valid: at i = 5, if that call leaves 3 windows, the next i is 2.
	 */
	public static void resetToMainWindow() {
		synchronized (FrameManager.getRenderLock()) {
			synchronized (FrameManager.getRenderLock()) {
				// id 0 is the main window
				int windowId = 0;
				// Closing a window can close others too, so the index is kept inside the list.
				for (int i = windows.size() - 1; i >= 0; i = Math.min(i, windows.size()) - 1) {
					WindowDescriptor wd = (WindowDescriptor) windows.elementAt(i);

					if (wd.window.getId() != 0) {
						wd.window.hasFlag(0);
					} else {
						// This windowId goes to FrameManager.removeTransientFrames, and stays 0
						// when no main window is registered.
						windowId = wd.window.windowId;
					}
				}
				
				FrameManager.removeTransientFrames(windowId);
			}
			// Fetches or creates the main window and shows it centered, hiding everything else.
			showWindow(createWindowInternal(0, 0, 0), true, normalAnchor, true);
		}
	}

	/**
	 * Does nothing for an unregistered window.
	 */
	public static void setWindowHandler(ListWindow window, ChildEventListener listener) {
		WindowDescriptor wd = findDescriptor(window);
		if (null != wd) {
			wd.handler = listener;
		}
	}

	/**
	 * The dialog is registered with l and shown stacked over the visible windows.
	 */
	public static AutoRepeatPanel createOptionDialog(String caption, String text, String[] optionlabels,
			int keys[], ChildEventListener l, int leftKey, int rightKey,
			int height, int id) {
		AutoRepeatPanel dlg = buildDialog(caption, text, optionlabels, keys, l, leftKey, rightKey, height, id, true);
		WindowManager.showWindow(dlg, false, dialogAnchor , true);
		return dlg;
	}
	
	public static AutoRepeatPanel createOptionDialogShort(String caption, String text, String[] optionlabels,
			int keys[], ChildEventListener l, int leftKey, int rightKey,
			int height) {
		// The dialog gets id 2.
		return createOptionDialog(caption, text, optionlabels, keys, l, leftKey, rightKey,
				height, 2);    		
	}

	public static AutoRepeatPanel createMessageDialog(String caption, String text,
			ChildEventListener l) {
		// A message dialog has no option buttons and no key codes; -12 is passed on as
		// buildDialog's width argument.
		return createOptionDialogShort(caption, text, null, null, l, -1, -1,
				-12);
	}

	/**
	 * Builds a factory screen of type 2. Labels and keys must have equal length; otherwise the
	 * error is logged and the dialog is returned with whatever was added. If either is null, only
	 * the text is shown. Key codes and id are set after the try, so they apply even then, and the
	 * dialog is registered with l only when show is true.
	 */
	private static AutoRepeatPanel buildDialog(String caption, String text,
			String[] optionlabels, final int[] keys, ChildEventListener l, int leftKey, int rightKey,
			int width, final int wid, boolean show) {
		boolean ok = true;
		AutoRepeatPanel dialog = (AutoRepeatPanel) windowFactory.createScreen(2);
		dialog.title = caption;
		ScreenFactory.getRoomSlot(width);

		try {
			boolean largeButtons = true;
			dialog.stateIndex = 0;
			
			if (null != optionlabels && null != keys) {
				if (optionlabels.length != keys.length) {
					throw new Exception("OptionPane.init(). Invalid argument Exception");
				}
			} else {
				ok = false;
			}
			
			DividedColumn body = new DividedColumn();
			body.setRowGap(5);
			// largeButtons is always true here, so the last bound is 5.
			body.setBounds(0, 0, 0, largeButtons?5:1);

			dialog.target = new MultiLineLabel(text);
			dialog.target.setFillWidth(true);
			dialog.target.setAlign(3);
			
			body.addItem(dialog.target);

            if (ok) {
            	ToolbarMenu butts = new ToolbarMenu(20);
                int w = 0;
            	ObjectList keysa = new ObjectList((byte) 0);
                
                for (int i = 0; i < optionlabels.length; i++) {
                    Button button = new Button(largeButtons?-1:-1,
                                               largeButtons?-1:-1,
                    						   optionlabels[i]);
                    // Each button's id is its key code, and the dialog handles its events.
                    button.setId(keys[i]);
                    button.setEventHandler(dialog);
                    // When the dialog is disabled, its buttons are locked pressed and cannot take
                    // focus.
                    if (!dialog.enabled) {
                    	button.setFocusable(false);
                    	button.lockPressed();
                    }
                    int w2 = button.getWidth();
                    if (w2 > w) {
                    	w = w2;
                    }
                    keysa.addElement(button);
                }
                
	            // All buttons take the widest width, so widths of 40 and 56 both become 56.
	            for (int i = 0; i < keysa.size(); i++) {
	                Button button = (Button) keysa.elementAt(i);
	                button.setWidth(w);
	                butts.addItem(button);
				}
                butts.setAlign(1);
                butts.setFill(false);
                body.addItem(butts);
            }
            
			dialog.createLabeledWindow(body, dialog.title, 9999, width, false);
			dialog.relayoutVertical();
		} catch (Exception e) {
			AppShell.getLog().error("Error during creating dialog: " + e.getMessage());
			e.printStackTrace();
		}

        dialog.upKeyCode = leftKey;
        dialog.downKeyCode = rightKey;
        dialog.setId(wid);
		
        if (show)
        	registerWindow(dialog, l, 0);            
		
		return dialog;
	}

	public static AutoRepeatPanel createOptionDialogEx(String caption, String text,
			String[] optionlabels, int[] keys, ChildEventListener l, 
			int leftKey, int rightKey, int alignX, boolean show) {
		return buildDialog(caption, text, optionlabels, keys, l, leftKey,
				rightKey, alignX, 2, show);
	}
	
	/**
	 * The splash gets id 1, is registered with the listener, and is shown stacked over the current
	 * windows.
	 */
	public static SplashScreen createAlert(String text, final ChildEventListener listener) {		
		SplashScreen splash = new SplashScreen(text);
		splash.setId(1);
		registerWindow(splash, listener, 0);
		WindowManager.showWindow(splash, false, dialogAnchor, true);
		return splash;
	}
	
	/**
	 * Calls hasFlag(1) on window 1 if it is registered.
	 */
	public static void activateMainMenu() {
		ListWindow w = getWindow(1);
		if (w != null)
			w.hasFlag(1);
	}
	
	/**
	 * Hides all visible windows in the application except of the one passed
	 * as parameter.
	 * 
	 * @param excepted
	 * @param anchor 
	 */
	private static void hideWindowsExcept(WindowDescriptor excepted, int anchor) {
		// Each visible window other than excepted takes the given anchor as its close effect, is
		// hidden, and records excepted as its return target, so destroying excepted can bring it
		// back. A failure on one window is logged and the loop goes on.
		synchronized (FrameManager.getRenderLock()) {
			for (int i = 0; i < windows.size(); i++) {
				WindowDescriptor wd = (WindowDescriptor) windows.elementAt(i);
				ListWindow win = wd.window;
				try {
					if (wd != excepted) {
							if (win.isVisible()) {
								wd.setAnchor(anchor);
								win.closeEffect = anchor;
								win.hide();
								wd.returnTo = excepted;
							}
					}
				} catch (Throwable e) {
					AppShell.getLog().error(new StringBuffer().append("can't hide window: ").append(win).append(" reason:\n").append(e).append("\n").toString());
				}
			}
		}
	}
	
	public static ScreenFactory getWindowFactory() {
		return windowFactory;
	}

	/** 
	 * Shows the corresponding window, calling network manager to connect if necessary.
	 */
	public static void showWindowSafely(int windowId) {
		// Without a session, an ActionTrigger holding the id is passed to
		// NetworkManager.connectToServer and nothing is shown now; otherwise the window is fetched
		// or created and shown, replacing the others.
		if (!UserSession.isAuthenticated()) {
			NetworkManager.connectToServer(new ActionTrigger(windowId));
		} else {
			showWindow(createWindowWithId(windowId, windowId), true, normalAnchor, true);
		}
	}

	
}
