/*
 * Lays out and paints a card table on a 240-pixel-wide screen, using static state only. init must
 * run first: it loads sprites and fonts and computes six seat positions, a three-column card grid,
 * the deck strip and the visible hand size. paintTable then draws the header, the table, the seats
 * through paintSeat and paintTimeBar, the hands, the centre cards, the discards and the deck or
 * chip. The placement helpers move AnimatedPlace objects to grid or centre positions, and one
 * shared textBuffer holds each string between setText and its draw call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TableLayout {
	// 画像
	private static TiledImage dealerSprite;
	private static TiledImage seatSprite;
	private static TiledImage tableSprite;
	private static TiledImage seatBgSprite;
	private static TiledImage badgeSprite;
	private static TiledImage cardSprite;
	private static TiledImage badgeFrameSprite;
	private static TiledImage chipSprite;
	private static SystemFont smallFont;
	private static SystemFont savedGameStore;
	private static SystemFont bigFont;
	/**
	 * leftX, topY, colWidth and rowHeight define the three-column card grid that getSeatX and
	 * getSeatY read.
	 */
	private static int leftX;
	private static int topY;
	private static int rowHeight;
	private static int colWidth;
	private static int tableY;
	private static int centerX;
	private static int cellWidth;
	private static int cellHeight;
	private static int slotWidth;
	private static int slotHeight;
	private static int stripX;
	private static int stripY;
	private static int dealerWidth;
	private static int timerX;
	private static int timerY;
	private static int textX;
	private static int textY;
	private static int seatWidth;
	private static int seatHeightTotal;
	private static int screenWidth;
	private static int textOffsetX;
	private static int textOffsetY;
	/**
	 * Number of cards of the local player's hand drawn at once; init derives it from the card
	 * width.
	 */
	private static int maxVisibleSeats;
	private static int nameOffsetY;
	private static int[] seatX;
	private static int[] seatY;
	/**
	 * Top of each seat background, used for hit tests; only seat 0 differs from seatY, because its
	 * background sits above seatY[0].
	 */
	private static int[] seatBadgeY;
	private static final StringBuffer textBuffer = new StringBuffer();

	/** メイン描画: テーブル全体を描画 */
	public static void paintTable(Graphics canvas, DurakTable table) {
		// ヘッダーバー
		canvas.setColor(0xEFE4CB);
		// The bar is filled 240 by 12 and outlined at 239 by 11, so the one-pixel border stays
		// inside it.
		canvas.fillRect(0, 0, 240, 12);
		canvas.setColor(0);
		canvas.drawRect(0, 0, 239, 11);
		// テーブル描画
		canvas.translate(0, 12);
		// After the translate, y 0 is the bottom edge of the header, and every later coordinate is
		// relative to it.
		canvas.setClip(0, 0, 240, 320);
		canvas.setColor(0x116577);
		canvas.fillRect(0, 0, 240, 320);
		tableSprite.drawAt(canvas, 0, tableY);
		// プレイヤー席
		for (int i = 0; i < table.places.size(); i++) {
			PlaceContainer place = (PlaceContainer)table.places.elementAt(i);
			// Slot 0 is the bottom seat: its background is drawn above seatY[0] and its badge
			// above that; every other slot draws down from seatY, with the badge below.
			if (place.slot == 0) {
				int x = seatX[place.slot];
				int y = seatY[place.slot] - seatBgSprite.getHeight();
				paintSeat(canvas, table, place, x, y);
				y -= badgeSprite.getHeight();
				String text = null;
				// Sitting out overrides the status message and uses badge row 0; the badge is
				// skipped when the text is null or empty.
				if (place.sittingOut) {
					text = Localizer.lookup("_sitout");
					badgeSprite.setRowIndex(0);
				} else {
					text = place.statusMessage;
					badgeSprite.setRowIndex(1);
				}
				if (text != null && text.length() > 0) {
					int badgeX = x + textOffsetX;
					badgeSprite.drawAt(canvas, badgeX, y);
					savedGameStore.drawString(canvas, badgeX + Utils.halfDifference(badgeSprite.getWidth(), savedGameStore.getStringWidth(text)), y + textOffsetY, 0, text);
				}
			} else {
				int x = seatX[place.slot];
				int y = seatY[place.slot];
				paintSeat(canvas, table, place, x, y);
				y += seatBgSprite.getHeight();
				String text = null;
				if (place.sittingOut) {
					text = Localizer.lookup("_sitout");
					badgeSprite.setRowIndex(0);
				} else {
					text = place.statusMessage;
					badgeSprite.setRowIndex(1);
				}
				if (text != null && text.length() > 0) {
					int badgeX = x + textOffsetX;
					badgeSprite.drawAt(canvas, badgeX, y);
					savedGameStore.drawString(canvas, badgeX + Utils.halfDifference(badgeSprite.getWidth(), savedGameStore.getStringWidth(text)), y + textOffsetY, 0, text);
				}
			}
		}
		// ゲーム状態
		if (table.getGameEngine() != null) {
			// 席のプレイヤーカード
			for (int i = 0; i < table.places.size(); i++) {
				Vector cards;
				int startIdx;
				int endIdx;
				PlaceContainer place = (PlaceContainer)table.places.elementAt(i);
				if (((TablePlace)place).player == null) {
					continue;
				}
				cards = ((Player2)((TablePlace)place).player).hand;
				startIdx = 0;
				endIdx = cards.size();
				// For the local player's seat with a card navigator, only a window of cards
				// starting at scrollOffset is drawn; with 10 cards, maxVisibleSeats 6 and
				// scrollOffset 2, j runs from 2 to 7. scrollOffset must keep that window inside
				// the hand.
				if (table.isCurrentPlace(place)) {
					CardNavigator cardLayout = table.getCardLayout();
					if (cardLayout != null) {
						startIdx = cardLayout.scrollOffset;
						if (endIdx > maxVisibleSeats) {
							endIdx = maxVisibleSeats;
						}
						endIdx += startIdx;
					}
				}
				for (int j = startIdx; j < endIdx; j++) {
					AnimatedPlace anim;
					Card card = (Card)cards.elementAt(j);
					// Cards with no animation entry are skipped; an opened card gets its face and,
					// when active, a column 1 overlay, and a closed card is drawn with seatSprite.
					if ((anim = place.getEntry(card)) != null) {
						int x = anim.getX();
						int y = anim.getY();
						if (anim.isOpened) {
							paintCardBadge(canvas, card, x, y);
							if (!anim.isActive) {
								continue;
							}
							cardSprite.setColumn(1);
							cardSprite.drawAt(canvas, x, y);
							continue;
						}
						seatSprite.drawAt(canvas, x, y);
					}
				}
			}
			// テーブル中央のカード組
			{
				AnimatedPlace node;
				Card card;
				GameState state = table.getGameEngine().state;
				Vector cardsA = state.defenseSlots;
				Vector cardsB = state.attackSlots;
				// attackSlots is read with the same index as defenseSlots, so it must hold at
				// least as many entries.
				for (int i = 0; i < cardsA.size(); i++) {
					card = (Card)cardsA.elementAt(i);
					if ((node = table.getCardView(card)) != null) {
						paintCardBadge(canvas, node.node, node.getX(), node.getY());
					}
					card = (Card)cardsB.elementAt(i);
					if ((node = table.getCardView(card)) != null) {
						paintCardBadge(canvas, node.node, node.getX(), node.getY());
					}
				}
				// 捨て札山
				Enumeration discardElements = table.getDiscardElements();
				while (discardElements.hasMoreElements()) {
					node = (AnimatedPlace)discardElements.nextElement();
					if (node != null) {
						paintCardBadge(canvas, node.node, node.getX(), node.getY());
					}
				}
			}
			// カード配置オーバーレイ
			{
				// Overlay frames use column 1 of cardSprite at each CardPlace; nothing is drawn
				// when currentPlaces is null.
				Vector currentPlaces = table.getCardLayout().currentPlaces;
				if (currentPlaces != null) {
					cardSprite.setColumn(1);
					for (int i = 0; i < currentPlaces.size(); i++) {
						CardPlace cardPlace = (CardPlace)currentPlaces.elementAt(i);
						cardSprite.drawAt(canvas, cardPlace.x, cardPlace.y);
					}
				}
			}
			// デック残り枚数/トランプ
			int cardsLeft;
			// With cards left, the trump face sits at timerX, stripY. More than one card adds a
			// back at timerY, more than two add a second back one pixel lower and to the right,
			// and the count is drawn. So 1 card shows only the trump, and 2 cards show one back
			// and "2".
			if ((cardsLeft = table.getCardsLeft()) > 0) {
				Card trumpCard = table.getTrumpCard();
				if (trumpCard != null) {
					paintCardBadge(canvas, trumpCard, timerX, stripY);
				}
				if (cardsLeft > 1) {
					dealerSprite.drawAt(canvas, stripX, timerY);
					if (cardsLeft > 2) {
						dealerSprite.drawAt(canvas, stripX + 1, timerY + 1);
					}
					setText(Integer.toString(cardsLeft));
					canvas.setColor(0);
					bigFont.drawBuffer(canvas, textX, textY, textBuffer);
				}
			} else {
				// チップ
				int chipColumn = table.getGameEngine().state.chipColumn;
				// When the deck is empty, the chip column from the game state is drawn unless it
				// is -1.
				if (chipColumn != -1) {
					chipSprite.setColumn(chipColumn);
					chipSprite.drawAt(canvas, timerX, stripY);
				}
			}
		}
	}

	/** カードにバッジ(効果)を描画 */
	private static void paintCardBadge(Graphics canvas, Card card, int x, int y) {
		// Kind -1 draws nothing. Otherwise the face is column 0 of cardSprite, and four corner
		// marks are drawn 2 pixels in: value column valueIndex-6 at top-left and bottom-right, and
		// kind column 9+badgeKind at the other two corners. For example, valueIndex 8 with kind 2
		// uses columns 2 and 11. Kinds other than 0 to 3 keep the frame row that was last set.
		if (card.badgeKind == -1) {
			return;
		}
		cardSprite.setColumn(0);
		cardSprite.drawAt(canvas, x, y);
		if (card.badgeKind == 0 || card.badgeKind == 1) {
			badgeFrameSprite.setRowIndex(0);
		} else if (card.badgeKind == 2 || card.badgeKind == 3) {
			badgeFrameSprite.setRowIndex(1);
		}
		badgeFrameSprite.setColumn(card.valueIndex - 6);
		badgeFrameSprite.drawAt(canvas, x + 2, y + 2);
		badgeFrameSprite.setColumn(9 + card.badgeKind);
		badgeFrameSprite.drawAt(canvas, x + cellWidth - 2 - badgeFrameSprite.getWidth(), y + 2);
		badgeFrameSprite.setColumn(card.valueIndex - 6);
		badgeFrameSprite.drawAt(canvas, x + cellWidth - 2 - badgeFrameSprite.getWidth(), y + cellHeight - badgeFrameSprite.getHeight() - 2);
		badgeFrameSprite.setColumn(9 + card.badgeKind);
		badgeFrameSprite.drawAt(canvas, x + 2, y + cellHeight - badgeFrameSprite.getHeight() - 2);
	}

	/** 座席バッジの高さ */
	public static int getSeatBadgeHeight() {
		return Utils.halfDifference(seatBgSprite.getHeight() + 17, ResourceLoader.getImage(33).getHeight());
	}

	/** レイアウト初期化: スプライト・座標・サイズを一括設定 */
	public static void init() {
		// Every sprite and coordinate here is static and unset until this runs, so it must come
		// before any paint, placement or hit-test call.
		dealerSprite = ResourceLoader.getImage(26);
		seatSprite = ResourceLoader.getImage(27);
		tableSprite = ResourceLoader.getImage(30);
		seatBgSprite = ResourceLoader.getImage(31);
		badgeSprite = ResourceLoader.getImage(32);
		cardSprite = ResourceLoader.getImage(28);
		badgeFrameSprite = ResourceLoader.getImage(29);
		chipSprite = ResourceLoader.getImage(34);
		savedGameStore = ResourceLoader.getFont(0);
		smallFont = ResourceLoader.getFont(5);
		bigFont = ResourceLoader.getFont(0);
		// 残り枚数の表示にも名前用フォントを使う
		bigFont = smallFont;
		cellWidth = cardSprite.getWidth();
		cellHeight = cardSprite.getHeight();
		slotWidth = seatSprite.getWidth();
		slotHeight = seatSprite.getHeight();
		seatWidth = seatBgSprite.getWidth();
		seatHeightTotal = seatBgSprite.getHeight() + 1 + slotHeight;
		screenWidth = 240;
		textOffsetX = Utils.halfDifference(seatWidth, badgeSprite.getWidth());
		textOffsetY = Utils.halfDifference(badgeSprite.getHeight(), savedGameStore.getMaxCharHeight());
		seatX = new int[6];
		seatY = new int[6];
		seatBadgeY = new int[6];
		// Seat 0 is centred at the bottom at y 216. Seats 2, 3 and 4 form the top row at y 1, at
		// left, centre and right. Seats 1 and 5 sit one seat block plus one pixel below seats 2
		// and 4.
		seatX[0] = Utils.halfDifference(240, seatWidth);
		seatY[0] = 216;
		seatX[2] = 1;
		seatY[2] = 1;
		seatX[3] = seatX[0];
		seatY[3] = 1;
		seatX[4] = 240 - seatWidth - 1;
		seatY[4] = 1;
		seatX[1] = 1;
		seatY[1] = seatY[2] + seatHeightTotal + 1;
		seatX[5] = 240 - seatWidth - 1;
		seatY[5] = seatY[4] + seatHeightTotal + 1;
		seatBadgeY[0] = seatY[0] - seatBgSprite.getHeight();
		seatBadgeY[1] = seatY[1];
		seatBadgeY[2] = seatY[2];
		seatBadgeY[3] = seatY[3];
		seatBadgeY[4] = seatY[4];
		seatBadgeY[5] = seatY[5];
		// The grid is three cards wide with 4-pixel gaps (3*cellWidth+8); each row adds
		// cellHeight, one pixel and the 12-pixel drop that placeSprite applies when index is 1.
		leftX = Utils.halfDifference(240, 3 * cellWidth + 8);
		colWidth = cellWidth + 4;
		rowHeight = cellHeight + 1 + 12;
		tableY = Utils.halfDifference(seatBadgeY[3] + seatY[0], tableSprite.getHeight());
		// topY starts below the top centre seat block, offset by halfDifference of the height left
		// above seat 0's background after three rows of cellHeight+12 and one pixel.
		topY = seatBadgeY[3] + seatHeightTotal + Utils.halfDifference(seatBadgeY[0] - seatBadgeY[3] - seatHeightTotal - 3 * (cellHeight + 12) - 1, 0);
		dealerWidth = dealerSprite.getWidth() + 1;
		// The deck strip leaves dealerWidth+23 pixels at the right edge and starts 7 pixels below
		// seat 5's block; card backs go 12 pixels lower, and textY lines the bottom of the count
		// up with the bottom of the card.
		stripX = 240 - dealerWidth - 23;
		stripY = seatY[5] + seatHeightTotal + 7;
		timerX = Utils.halfDifference(dealerWidth, cellWidth) + stripX;
		timerY = stripY + 12;
		textX = timerX;
		textY = stripY + cellHeight - bigFont.getMaxCharHeight();
		// Hand cards overlap in steps of cellWidth-12, so a cellWidth of 30 gives (240-30)/18 =
		// 11, plus 1, for 12 cards; cellWidth must exceed 12 for this division.
		maxVisibleSeats = (screenWidth - cellWidth) / (cellWidth - 12) + 1;
		centerX = 240 - stripX - slotWidth;
		nameOffsetY = Utils.halfDifference(smallFont.getMaxCharHeight(), 5);
		AnimatedPlace.width = cellWidth;
		AnimatedPlace.height = cellHeight;
		CardPlace.width = cellWidth;
		CardPlace.height = cellHeight;
	}

	/** StringBufferにテキストをセット */
	private static void setText(String text) {
		textBuffer.setLength(0);
		textBuffer.append(text);
	}

	/** プレイヤー座席描画: 背景・名前・タイマー・ステータス */
	private static void paintSeat(Graphics graphics, DurakTable table, PlaceContainer place, int seatX, int seatY) {
		// The current and selected highlights are known only when an engine exists and the place
		// has a player; otherwise both stay false.
		GameEngine gameEngine = table.getGameEngine();
		boolean isCurrent = false;
		boolean isSelected = false;
		if (gameEngine != null) {
			Player2 player = (Player2)((TablePlace)place).player;
			if (player != null) {
				ServiceRing serviceRing = gameEngine.ring;
				isCurrent = serviceRing.isCurrent(player);
				isSelected = serviceRing.isSelected(player);
			}
		}
		boolean isActive = place.game.getActiveCard() == place;
		// Row precedence is current (1), then active (2), then normal (0); a selected player gets
		// row 3 drawn over the chosen row.
		if (isCurrent) {
			seatBgSprite.setRowIndex(1);
		} else if (isActive) {
			seatBgSprite.setRowIndex(2);
		} else {
			seatBgSprite.setRowIndex(0);
		}
		seatBgSprite.drawAt(graphics, seatX, seatY);
		if (isSelected) {
			seatBgSprite.setRowIndex(3);
			seatBgSprite.drawAt(graphics, seatX, seatY);
		}
		// Both bars share one spot: timerOne is measured against lastUpdateTime and timerFour
		// against quorumDelay, and each is skipped when either value is not positive.
		paintTimeBar(graphics, seatX, seatY, table.lastUpdateTime, ((TablePlace)place).timerOne);
		paintTimeBar(graphics, seatX, seatY, table.quorumDelay, ((TablePlace)place).timerFour);
		if (place.playerName.length() > 0) {
			seatY += 2;
			setText(place.playerName);
			if (isCurrent) {
				graphics.setColor(0xFEFE00);
				int textX = seatX + Utils.halfDifference(seatWidth, smallFont.getBufferWidth(textBuffer));
				smallFont.drawBuffer(graphics, textX, seatY, textBuffer);
			} else {
				graphics.setColor(0xFFFFFF);
				int textX = seatX + Utils.halfDifference(seatWidth, smallFont.getBufferWidth(textBuffer));
				smallFont.drawBuffer(graphics, textX, seatY, textBuffer);
			}
			// The square sits nameOffsetY in from seatX+2 and down from the top of the name;
			// status 2 draws yellow, 3 draws red, and any other value draws nothing.
			int statusX = seatX + 2 + nameOffsetY;
			int statusY = seatY + nameOffsetY;
			switch (place.spectatorStatus) {
				case 2: {
					graphics.setColor(0xFFFF00);
					graphics.fillRect(statusX, statusY, 5, 5);
					break;
				}
				case 3: {
					graphics.setColor(0xFF0000);
					graphics.fillRect(statusX, statusY, 5, 5);
					break;
				}
			}
		} else if (table.placeNumber == -1) {
			seatY += Utils.halfDifference(seatBgSprite.getHeight(), smallFont.getMaxCharHeight());
			if (isActive) {
				graphics.setColor(0xFFFFFF);
			} else {
				graphics.setColor(0);
			}
			setText(Localizer.lookup("_sit"));
			smallFont.drawBuffer(graphics, seatX + Utils.halfDifference(seatWidth, smallFont.getBufferWidth(textBuffer)), seatY, textBuffer);
		}
		// The clock line goes one font height below seatY, which the branches above may already
		// have moved down.
		if (place.timerTwo > 0L) {
			seatY += smallFont.getMaxCharHeight();
			textBuffer.setLength(0);
			Utils.formatClock(place.timerTwo, textBuffer);
			graphics.setColor(0xFFFFFF);
			int textX = seatX + Utils.halfDifference(seatWidth, smallFont.getBufferWidth(textBuffer));
			smallFont.drawBuffer(graphics, textX, seatY, textBuffer);
		}
	}

	/** 残り時間バー描画: 色付きプログレスバー */
	private static void paintTimeBar(Graphics canvas, int seatX, int seatY, long total, long remaining) {
		if (remaining <= 0L || total <= 0L) {
			return;
		}
		int maxWidth = seatWidth - 4;
		// The multiplication runs in long before the cast, and the result is clamped to
		// 0..maxWidth. Example: seatWidth 64 gives maxWidth 60; 10 of 40 remaining gives 15, which
		// is at most 20, so red; 30 of 40 gives 45, which is above 40, so green.
		int barWidth = (int)(maxWidth * remaining / total);
		if (barWidth < 0) {
			barWidth = 0;
		} else if (barWidth > maxWidth) {
			barWidth = maxWidth;
		}
		if (barWidth <= maxWidth / 3) {
			canvas.setColor(0xFE0000);
		} else if (barWidth <= (maxWidth << 1) / 3) {
			canvas.setColor(0xFEFE00);
		} else {
			canvas.setColor(0x53E901);
		}
		canvas.fillRect(seatX + 2, seatY + seatBgSprite.getHeight() - 1 - 3, barWidth, 3);
	}

	/** 画面上に並べて表示できるカード枚数 */
	public static int getMaxVisibleSeats() {
		return maxVisibleSeats;
	}

	/** カードを配置グリッドの位置に配置 */
	public static void placeSprite(AnimatedPlace anim, int index, int row) {
		// row is a grid cell index; the old position is read before setPosition, so animateTo runs
		// from the old spot to the new one.
		int localX = getSeatX(row);
		int localY = getSeatY(row);
		if (index == 1) {
			localY += 12;
		}
		int previousX = anim.getX();
		int previousY = anim.getY();
		anim.setPosition(localX, localY);
		anim.animateTo(previousX, previousY, localX, localY);
	}

	/** 配置グリッドのX座標 */
	public static int getSeatX(int index) {
		// Cell n is column n%3 and, in getSeatY, row n/3; for example cell 4 lands at
		// leftX+colWidth, topY+rowHeight.
		return leftX + index % 3 * colWidth;
	}

	/** 配置グリッドのY座標 */
	public static int getSeatY(int index) {
		return topY + index / 3 * rowHeight;
	}

	/** カードをテーブル中央に配置 */
	public static void placeSpriteAtCenter(AnimatedPlace anim) {
		int x = centerX;
		int y = stripY;
		int previousX = anim.getX();
		int previousY = anim.getY();
		anim.setPosition(x, y);
		anim.animateTo(previousX, previousY, x, y);
	}

	/** 座席のカード表示Y座標 */
	public static int getSeatTop(int seatIndex, boolean isTopSeat) {
		// Seat 0 places its cards above its background, one card height (isTopSeat) or one slot
		// height plus a pixel up; other seats place them one pixel below.
		if (seatIndex == 0) {
			if (isTopSeat) {
				return seatY[seatIndex] - seatBgSprite.getHeight() - cellHeight - 1;
			}
			return seatY[seatIndex] - seatBgSprite.getHeight() - slotHeight - 1;
		}
		return seatY[seatIndex] + seatBgSprite.getHeight() + 1;
	}

	/** カードエリアの上端Y座標 */
	public static int getPanelTop() {
		return seatY[0] - seatBgSprite.getHeight() - cellHeight - 1 - 12;
	}

	/** カードエリアの表示上端Y座標 */
	public static int getCardAreaTop() {
		return seatY[0] - seatBgSprite.getHeight() - cellHeight - 1;
	}

	/** タッチ座標が座席範囲内か判定 */
	public static boolean isInSeat(int x, int y, int seatIndex) {
		// Tests a half-open rectangle that starts at seatBadgeY and is seatWidth wide and one
		// background high; a seatIndex outside 0..5 throws ArrayIndexOutOfBoundsException.
		if (x >= seatX[seatIndex] && x < seatX[seatIndex] + seatWidth && y >= seatBadgeY[seatIndex] && y < seatBadgeY[seatIndex] + seatBgSprite.getHeight()) {
			return true;
		}
		return false;
	}

	/** カードセットのX座標 */
	public static int getStripX() {
		return stripX;
	}

	/** カードセットのY座標 */
	public static int getStripY() {
		return stripY;
	}

	/** カード幅 */
	public static int getCellWidth() {
		return cellWidth;
	}

	/** 画面幅 */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/** 座席幅 */
	public static int getSeatWidth() {
		return seatWidth;
	}

	public static int getSlotWidth() {
		return slotWidth;
	}

	/** 座席インデックスからX座標を取得 */
	public static int getSeatColumn(int index) {
		// Unlike isInSeat, an index outside the array returns -1 instead of throwing.
		if (index >= 0 && index < seatX.length) {
			return seatX[index];
		}
		return -1;
	}
}
