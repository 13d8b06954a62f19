/*
 * Wraps a component as one tab header in TabbedPane's tabRow. Gaining focus or being tapped
 * selects the pane in its own column through owner.selectPane. expandTemporarily forces a
 * non-focusable tab to be focusable and takes focus, saving the old flag. onFocusLost restores
 * that flag, and restorePending marks that a restore is due. The background is a round rect in the
 * owner's colours when no screen image is set; otherwise image row 0 is drawn for the selected tab
 * and row 1 for the others.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Tab extends WrapperWidget {
	private boolean savedState;
	boolean restorePending;
	private final TabbedPane owner;
	/**
	 * Size is the child's size plus the padding from setBounds(2, 2, 3, 2). Width fills only when
	 * the owner's reversed flag asks for stretched tabs.
	 */
	public Tab(TabbedPane owner, Component child) {
		super(child);
		this.owner = owner;
		this.savedState = false;
		this.restorePending = false;
		setBounds(2, 2, 3, 2);
		setWidth(child.getWidth() + getRight());
		setHeight(child.getHeight() + getBottom());
		child.setAlign(3);
		setFocusable(child.isFocusable());
		setFillHeight(true);
		setFillWidth(owner.reversed);
		if (child instanceof LabelItem) {
			((LabelItem) child).showFocus = false;
		}
		setScreen(TabbedPane.style);
	}
	public final boolean isFillHeight() {
		return superIsFillHeight();
	}
	public final boolean isFillWidth() {
		return superIsFillWidth();
	}
	protected final void onFocusGained() {
		super.onFocusGained();
		activateInOwner();
	}
	protected final void onFocusLost() {
		super.onFocusLost();
		if (restorePending) {
			setFocusable(savedState);
			restorePending = false;
		}
	}
	/**
	 * Only a tap that switches away from the current pane vibrates; tapping the current tab still
	 * activates it, silently.
	 */
	public final boolean hitTest(int localX, int localY) {
		if (this.contains(localX, localY)) {
			if (owner.currentPane != this) {
				FrameManager.vibrate2();
			}
			activateInOwner();
			return true;
		} else {
			return super.hitTest(localX, localY);
		}
	}
	/**
	 * Column i holds the tab for pane i, because addPane inserts tabs in pane order, so the
	 * matching column index is the pane index.
	 */
	private void activateInOwner() {
		for (int i = 0; i < owner.tabRow.model.colCount; i++) {
			if (owner.tabRow.getOverlay(i, 0) == this) {
				owner.selectPane(i);
			}
		}
	}
	/**
	 * The clip is pushed before and popped in finally, so the clip stack stays balanced even if
	 * child painting throws.
	 */
	public final void paintContent(Graphics g) {
		if (owner.hasSelection()) {
			Tab sel = owner.getPane(owner.selectedIndex);
			Rect clipRect = getRect();
			GraphicsUtil.pushClip(g);
			try {
				GraphicsUtil.clipTo(g, clipRect);
				super.paintContent(g);
			} finally {
				GraphicsUtil.popClip(g);
			}
		}
	}
	public final boolean isInitialized() {
		return true;
	}
	protected final void paintBackground(Graphics g) {
		Rect r = getRect();
		boolean selected = owner.getPane(owner.selectedIndex) == this;
		if (getScreen() == null) {
			g.setColor(selected ? owner.selectedColor : owner.normalColor);
			// The extra 6 px of height puts the lower rounded corners below the tab's rect.
			g.fillRoundRect(r.getLeft(), r.getTop(), r.width, r.height + 6, 6, 6);
		} else {
			int frameIndex = selected ? 0 : 1;
			if (selected) {
				getScreen().setRowIndex(frameIndex);
				GraphicsUtil.drawTopBottom(g, r.getLeft(), r.getTop(), r.width, r.height, getScreen());
			} else {
				getScreen().setRowIndex(frameIndex);
				GraphicsUtil.drawFrame(g, r, getScreen());
			}
		}
	}
	/**
	 * Non-reversed tabs track their child's width plus right padding and re-validate after
	 * resizing; reversed tabs keep the width the grid gives them.
	 */
	public final void validate() {
		super.validate();
		// Update tab width
		if (!owner.reversed) {
			int maxw;
			if (child != null && (maxw = child.getWidth()) != getWidth() - getRight()) {
				setWidth(maxw + getRight());
			}
			super.validate();
		}
	}
	/**
	 * Does nothing while focused. Otherwise it saves isFocusable, forces focusability and requests
	 * focus; onFocusLost later puts the saved flag back.
	 */
	public final void expandTemporarily() {
		if (!isFocused()) {
			savedState = isFocusable();
			setFocusable(true);
			FrameManager.requestFocus(this);
			restorePending = true;
		}
	}
}
