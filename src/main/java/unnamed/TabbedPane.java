/*
 * Tabbed container. root is a three-row grid: the tab bar, a strip painted by paintItem, and
 * paneForm, which holds every pane with only the selected one visible. tabBar holds the left
 * arrow, a scroller around tabRow, and the right arrow. validate shows the arrows only while
 * tabRow is wider than tabBar. selectPane is the central switch: it updates selectedIndex, pane
 * visibility, focus and currentPane, then repaints and dispatches event 12. The tab in tabRow
 * column i pairs with paneForm child i.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TabbedPane extends WrapperWidget implements ChildEventListener, ItemPainter {
	int normalColor = 0xBBAA99;
	int selectedColor = 0xB3C8DE;
	/**
	 * Starts true, so the first validate that finds the tabs fit hides the arrows; validate
	 * changes the bar only when this flag disagrees with the fit test.
	 */
	private boolean overflowing = true;
	private int tabPlacement;
	private TableGrid root;
	public TableGrid tabRow;
	private ScrollContainer tabScroller;
	public Panel paneForm;
	private Button leftArrow;
	private Button rightArrow;	
	private TableGrid tabBar;
	/**
	 * -1 means no pane selected; hasSelection also rejects indexes at or past the pane count.
	 */
	public int selectedIndex = -1;
	Tab currentPane;
	/**
	 * Shared by every instance; when null, the strip row is 10 px high, the strip is left
	 * unpainted and tabs fall back to round rects.
	 */
	public static TiledImage style;
	boolean reversed; // если true, вкладки растягиваются по ширине
	final boolean hasSelection() {
		return selectedIndex >= 0 && selectedIndex < paneForm.children.size();
	}
	public TabbedPane() {
		this(false);
	}
	public TabbedPane(boolean reversed) {
		this.reversed = reversed;
		// Fixed at 16 here, so the top-tabs layout is always built by this constructor.
		this.tabPlacement = 16;
		this.leftArrow = new Button("<");
		leftArrow.setAlign(3);
		leftArrow.setId(1);
		leftArrow.setEventHandler(this);
		leftArrow.lockPressed();
		leftArrow.setFocusable(false);
		leftArrow.requestFocus();
		leftArrow.setFillHeight(true);
		this.rightArrow = new Button(">");
		rightArrow.setAlign(3);
		rightArrow.setId(2);
		rightArrow.setEventHandler(this);
		rightArrow.lockPressed();
		rightArrow.setFocusable(false);
		rightArrow.setFillHeight(true);
		rightArrow.requestFocus();
		this.paneForm = new Panel();
		paneForm.enableFixedLayout();
		paneForm.setFill(true);
		switch (tabPlacement) {
		case 16 :
		case 32 :
			int h = (style != null) ? style.getImageHeight(6) : 10;
			int[] gridRowDef = new int[] {-201, h, -200};
			if (tabPlacement == 32) {
				// вкладки снизу: строки в обратном порядке
				int half = gridRowDef.length >> 1;
				for (int lo = 0, hi = gridRowDef.length - 1; lo < half; lo++, hi--) {
					int tmp = gridRowDef[lo];
					gridRowDef[lo] = gridRowDef[hi];
					gridRowDef[hi] = tmp;
				}
			}
			this.root = new TableGrid(TableGrid.createEmptyIndexArray(1), gridRowDef);
			root.horizontalMoveAllowed = false;
			root.verticalMoveAllowed = false;
			root.setFill(true);
			// A non-reversed row keeps one trailing column that addPane inserts each tab before; a
			// reversed row appends.
			this.tabRow = new TableGrid(TableGrid.createEmptyIndexArray(reversed ? 0 : 1), new int[] {-200});
			tabRow.setAlign(2);
			tabRow.verticalMoveAllowed = false;
			tabRow.setCellSpacing(3);
			this.tabScroller = new ScrollContainer(this.tabRow, 1, 1);
			tabScroller.setFill(true);tabScroller.setTransparent(false);
			tabScroller.setZOrder(0x103958);
			this.tabBar = new TableGrid(
				new int[] {-201, -200, -201},
				new int[] {-201});
			tabBar.setItem(leftArrow, 0, 0);
			tabBar.setItem(this.tabScroller, 1, 0);
			tabBar.setItem(this.rightArrow, 2, 0);
			// This object paints the strip cell through paintItem.
			root.getCell(0, 1).setSkin(this);
			boolean tp = tabPlacement == 16;
			if (tp) {
				root.setItem(tabBar, 0, 0);
				root.setCellBounds(0, 2, 1, 2, 1, 1);
				root.setItem(paneForm, 0, 2);
			} else {
				// Переключение под баром
				root.setItem(tabBar, 0, 2);
				root.setCellBounds(0, 0, 1, 1, 1, 1);
				root.setItem(paneForm, 0, 0);
			}
			// Goes to the superclass because this class's own setChild ignores every call.
			super.setChild(root);
			break;
		default :
			throw new IllegalArgumentException("Unsupported tabs placement: " + tabPlacement);
		}
	}
	/**
	 * Column trace: non-reversed with colCount 1 gives pos 0; the next tab gets pos 1. Reversed
	 * with colCount 0 gives pos 0. Each new pane is hidden first; for the first pane selectPane(0)
	 * then makes it visible, since selectedIndex is still -1. The widget then resizes to root plus
	 * padding.
	 */
	public final void addPane(Component pane, Component tab) {
		boolean first = paneForm.children.size() == 0;
		Tab tabWrap = new Tab(this, tab);
		int pos = tabRow.model.colCount;
		if (reversed) {
			tabRow.insertColumn(pos, -200);
		} else {
			pos--;
			tabRow.insertColumn(pos, -201);
		}
		tabRow.setItem(tabWrap, pos, 0);
		paneForm.addItem(pane);
		pane.setVisible(false);
		if (first) {
			selectPane(0);
		}

		tabScroller.setChild(tabRow);
		tabScroller.setPrefHeight(tabRow.getPrefHeight());
		int barWidth = root.getWidth() + getRight();
		setWidth(barWidth);

		setHeight(root.getHeight() + getBottom());
		if (currentPane != null) {
			currentPane.registerFocus();
		}
	}
	/**
	 * When before is found, pane takes its place in paneForm and the existing tab header is kept,
	 * so the tab label is unused. Only when before is not found is it appended under a new
	 * non-focusable black label. Replacing the selected pane moves focus to the new pane if the
	 * old one had focusable content or its tab holds temporary focus; if that request fails, the
	 * tab takes focus instead.
	 */
	public final void insertPane(Component pane, String tab, Component before) {
		LabelItem tab2 = new LabelItem(tab);
		tab2.setFocusable(false);
		tab2.foreground = 0;
		int pos;
		if ((pos = indexOfPane(before)) != -1) {
			Component oldPane = paneForm.getItem(pos);
			paneForm.replaceChild(pane, pos);
			if (selectedIndex == pos) {
				Component focusPoint = FrameManager.findFocusable(oldPane);
				Tab pane2 = getPane(selectedIndex);
				if ((focusPoint != null || (pane2 != null && pane2.restorePending))
				 && !FrameManager.requestFocus(pane))
				{
					pane2.expandTemporarily();
				}
			} else {
				pane.setVisible(false);
			}
			return;
		}
		addPane(pane, tab2);
	}
	/**
	 * The first super.validate measures the widths. The arrows are added or removed only when the
	 * fit result changes; e.g. tabRow 300 wide in a 240-wide bar keeps them. The second validate
	 * lays out the changed bar. Finally, a selected tab holding temporary focus hands it to its
	 * pane.
	 */
	public final void validate() {
		if (!isValid()) {
			super.validate();
			boolean fits = tabRow.getWidth() <= tabBar.getWidth();
			if (overflowing == fits) {
				overflowing = !fits;
				if (!fits) {
					tabBar.setRowHeight(-201, 0);
					tabBar.setItem(leftArrow, 0, 0);
					tabBar.setItem(rightArrow, 2, 0);
				} else {
					// убираем ссылки на кнопки прокрутки
					int h = Math.max(leftArrow.getHeight(), rightArrow.getHeight());
					tabBar.setRowHeight(h, 0);
					tabBar.setItem(null, 0, 0);
					tabBar.setItem(null, 2, 0);
				}
				leftArrow.setVisible(!fits);
				rightArrow.setVisible(!fits);
			}
			super.validate();
			if (hasSelection()) {
				Tab tab = getPane(selectedIndex);
				if (tab.restorePending) {
					/* Give concrete focus to chosen item */
					FrameManager.requestFocus(paneForm.getItem(selectedIndex));
				}
			}
		}
	}
	protected final int getPrefWidth() {
		return tabBar.getPrefWidth() + getRight();
	}
	protected final int getPrefHeight() {
		// Sums the tab row, the bar's bottom padding, the panes and this widget's own bottom
		// padding.
		return tabRow.getPrefHeight() + tabBar.getBottom() +
				paneForm.getPrefHeight() + getBottom();
	}
	final Tab getPane(int index) {
		return (Tab) tabRow.getOverlay(index, 0);
	}
	private int paneCount() {
		return paneForm.children.size();
	}
	public final int indexOfPane(Component pane) {
		return paneForm.indexOfChild(pane);
	}
	/**
	 * Re-selecting the current index does nothing. An index out of range throws, e.g. index 3 with
	 * 3 panes gives "[0, 3): 3". A focusable tab is passed to FrameManager.detachComponent.
	 * Otherwise the tab registers focus and the pane is asked for focus, and if the pane refuses,
	 * the tab is temporarily made focusable.
	 */
	public final void selectPane(int index) {
		if (index == selectedIndex) {
			return;
		}
		if (index >= paneCount() || index < 0) {
			throw new IllegalArgumentException("Pane index should be in range [0, " + paneCount() + "): " + index);
		}
		selectedIndex = index;
		for (int i = 0; i < paneForm.children.size(); i++) {
			paneForm.getItem(i).setVisible(index == i);
			if (index == i) {
				Tab tab = getPane(i);
				if (tab.isFocusable()) {
					FrameManager.detachComponent(tab);
				} else {
					tab.registerFocus();
					if (!FrameManager.requestFocus(paneForm.getItem(i))) {
						tab.expandTemporarily();
					}
				}
				currentPane = tab;
			}
		}
		requestRepaint();
		dispatchEvent(12);
	}
	public final boolean isPaneSelected(Component pane) {
		return hasSelection() && (selectedIndex == indexOfPane(pane));
	}
	/**
	 * Ignored so the root grid built in the constructor cannot be replaced.
	 */
	public final void setChild(Component child) {
		// ignored
	}
	/**
	 * Draws a 1 px outline just outside paneForm in selectedColor; the offsets convert paneForm's
	 * rect into this widget's coordinates.
	 */
	public final void paintContent(Graphics g) {
		super.paintContent(g);
		if (hasSelection()) {
			int x = paneForm.getOffsetX(this), y = paneForm.getOffsetY(this);
			Rect r = paneForm.getRect();
			GraphicsUtil.drawRectOutline(g, x + (r.getLeft() - 1), y + (r.getTop() - 1), r.width + 2, r.height + 2, selectedColor);
		}
	}
	/**
	 * Id 1 steps back and id 2 steps forward, wrapping: with 3 panes, back from 0 gives (0+3-1)%3
	 * = 2 and forward from 2 gives 0. Nothing happens before the first selection.
	 */
	public final void onChildEvent(int type, Component wrapper, Component source) {
		if (type == 1) {
			if (source.getId() == 1) {
				int i = selectedIndex;
				if (i >= 0) {
					selectPane((i + paneCount() - 1) % paneCount());
				}
			} else if (source.getId() == 2) {
				int i = selectedIndex;
				if (i >= 0) {
					selectPane((i + 1) % paneCount());
				}
			}
		}
	}
	/**
	 * Keys 2 and 5 drive the left and right arrow buttons as a press followed by a release; other
	 * keys go to the superclass.
	 */
	public final boolean onKeyPressed(int keyCode) {
		boolean result = false;
		switch (keyCode) {
		case 2 :
			leftArrow.activate();
			leftArrow.release();
			result = true;
			break;
		case 5 :
			rightArrow.activate();
			rightArrow.release();
			result = true;
			break;
		}
		if (result || super.onKeyPressed(keyCode)) {
			return true;
		} else {
			return false;
		}
	}
	public final boolean onKeyReleased(int keyCode) {
		boolean result = false;
		switch (keyCode) {
		case 2 :
			result = true;
			break;
		case 5 :
			result = true;
			break;
		}
		if (result || super.onKeyReleased(keyCode)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Focus requests go to the current tab's expandTemporarily; before any pane is selected, the
	 * request targets this widget.
	 */
	protected final void requestFocus(Component component) {
		if (currentPane != null) {
			currentPane.expandTemporarily();
		} else {
			super.requestFocus(this);
		}
	}
	/**
	 * Tiles column 6, row 0 of the shared style image into the strip cell; column 6 also sets that
	 * row's height in the constructor.
	 */
	public final void paintItem(Component item, Graphics g) {
		if (style != null) {
			style.setColumn(6);
			style.setRowIndex(0);
			GraphicsUtil.tileRectClip(g, item.getRect(), style);
		}
	}
}
