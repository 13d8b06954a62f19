/*
 * One seat that keeps an AnimatedPlace for each card in its player's hand, keyed by Card in a
 * Hashtable, and acts as the CardListener for those entries. layoutEntries creates missing entries
 * and sets their resting positions, either as a scrolling row or packed within the seat's column.
 * relayout, shiftPlaces, updateAll and finishAll then drive their motion. Card callbacks set
 * isOpened and are relayed to the DurakTable.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PlaceContainer extends TablePlace implements CardListener {

    public Integer tag;
    int slot;

    /**
     * Keys are Card objects, so lookups rely on Card's equals and hashCode; each value is that
     * card's AnimatedPlace.
     */
    Hashtable entries;
    DurakTable game;

    public PlaceContainer(final DurakTable game, final int placeNumber) {
        super(placeNumber);
        entries = new Hashtable();
        this.game = game;
        this.tag = null;
    }

    public final void setSpectatorStatus(final int status) {
        super.setSpectatorStatus(status);
        if (game != null && ((Table) game).view != null) {
            ((Table) game).view.refreshView();
        }
    }

    public final void bindEntry(final Card card, final AnimatedPlace entry) {
        // The entry's listener becomes this container, replacing any listener given when it was
        // built.
        entry.node = card;
        entry.listener = this;
        entries.put(card, entry);
    }

    public final Object removeEntry(final Card card) {
		return entries.remove(card);
    }

    public final AnimatedPlace getEntry(final Card card) {
		AnimatedPlace result = null;
        if (entries.containsKey(card)) {
			result = (AnimatedPlace) entries.get(card);
        }
		return result;
    }

    public final AnimatedPlace findEntryAt(final int rank, final int suit) {
        AnimatedPlace entry = null;
        // Scans the hand, so a rank and suit not in the hand, or a hand card with no entry, gives
        // null.
        final Vector cards = ((Player2) super.player).hand;
        for (int i = 0; i < cards.size(); ++i) {
            final Card node = (Card) cards.elementAt(i);
            if (node.rank == rank && node.suit == suit) {
                entry = (AnimatedPlace) entries.get(node);
                break;
            }
        }

        return entry;
    }

    public final void updateAll(final long deltaTime) {
        Enumeration elements;
        for (elements = entries.elements(); elements.hasMoreElements(); ) {
            final AnimatedPlace entry = (AnimatedPlace) elements.nextElement();
            if (entry != null) {
                entry.update(deltaTime);
            }
        }
    }

    /**
     * Staggers the motion of the hand's cards by setting each interpolator's clock to -200 × (base
     * + shiftBy × i) ms; with base 1 and shiftBy 2, cards 0, 1 and 2 get -200, -600 and -1000.
     * Every hand card must already have an entry.
     */
    public final void shiftPlaces(final int shiftBy, final int base) {
        final Vector cards = ((Player2) super.player).hand;
        for (int size = cards.size(), i = 0; i < size; ++i) {
            final Card node = (Card) cards.elementAt(i);
            final AnimatedPlace entry = (AnimatedPlace) entries.get(node);
            // negative time delays the start of each card's motion
            final long time = -(200 * (base + shiftBy * i));
            if (entry.interpolatorX != null) {
                entry.interpolatorX.setTime((int)time);
            }
            if (entry.interpolatorY != null) {
                entry.interpolatorY.setTime((int)time);
            }
        }
    }

    public final boolean hasMovingItems() {
		boolean result = false;
        for (final Enumeration elements = entries.elements();
             elements.hasMoreElements(); ) {
            final AnimatedPlace entry = (AnimatedPlace) elements.nextElement();
            if (entry != null) {
                if (entry.isMoving()) {
					result = true;
					break;
                }
            }
        }
		return result;
    }

    public final Vector getEntries(final Vector filter) {
        // A null filter returns null; otherwise the result follows the filter's order and holds
        // null for any card without an entry.
        if (filter == null) {
            return null;
        }
        final Vector entries = new Vector();
        for (int i = 0; i < filter.size(); ++i) {
            final Card card = (Card) filter.elementAt(i);
            entries.addElement( (AnimatedPlace) this.entries.get(card));
        }
        return entries;
    }

    public final String toString() {
        String string = new StringBuffer().append("[placeNumber = ").append(placeNumber).toString();
        if (super.player != null) {
            string = new StringBuffer().append(string).append(". player: ").append(((Player2) super.player).toString()).toString();
        }
        return new StringBuffer().append(string).append("]").toString();
    }

    public final void finishAll() {
        Enumeration elements;
        for (elements = entries.elements(); elements.hasMoreElements(); ) {
            ((AnimatedPlace) elements.nextElement()).finishMotion();
        }
    }

    public final void onCardCancelled(final AnimatedPlace entry) {
        // The card is marked opened only when this seat is the game's current place; the game is
        // told in either case.
        if (game.isCurrentPlace(this)) {
            entry.isOpened = true;
        }
        else {
            entry.isOpened = false;
        }
        game.onCardCancelled(entry);
    }

    public final void onCardPlayed(final AnimatedPlace entry) {
        game.onCardPlayed(entry);
    }

    public final boolean isEmpty() {
		boolean result = false;
        // A seat with an empty player name counts as free; GameScreen.hitTest relies on this when
        // offering seats.
        if (playerName.length() <= 0) {
            result = true;
        }
		return result;
    }

    public final void markAllOpened() {
        Enumeration elements;
        for (elements = entries.elements(); elements.hasMoreElements(); ) {
            final AnimatedPlace entry = (AnimatedPlace) elements.nextElement();
            if (entry != null) {
                entry.isOpened = true;
            }
        }
    }

    public final void relayout(final Vector filter) {
        for (int i = 0; i < filter.size(); ++i) {
            final Card card = (Card) filter.elementAt(i);
            final AnimatedPlace entry = getEntry(card);
            // Each card flies from the strip point to its current position, so layoutEntries must
            // have placed it first, and every filtered card needs an entry.
            entry.animateTo(TableLayout.getStripX(), TableLayout.getStripY(), entry.getX(), entry.getY());
        }
    }

    public final void layoutEntries(final boolean cardScroll, final CardListener listener) {
        if (super.player == null) {
            return;
        }
        final Vector cards = ((Player2) super.player).hand;
        final int nVisible = cards.size();
        int cardColumnCount;
		int offset = 0;
        int cardWidth;
        int spacing;
        int startPos;

        // Scroll mode shows at most getMaxVisibleSeats cards, starting at the navigator's
        // scrollOffset.
        if (cardScroll) {
            final int visibleSeats = TableLayout.getMaxVisibleSeats();
			if (visibleSeats < nVisible)
				cardColumnCount = visibleSeats;
			else
				cardColumnCount = nVisible;

            final int availableSpace = TableLayout.getScreenWidth();

			CardNavigator cardNavigator = game.getCardLayout();
			if (cardNavigator != null)
				offset = cardNavigator.scrollOffset;

            cardWidth = TableLayout.getCellWidth();
            spacing = 2;
            // Spacing spreads the columns across the screen: with a width of 240, cells of 30 and
            // 5 columns it is 210 / 4 - 30 = 22, capped to 1; with 10 columns it is 23 - 30 = -7.
            // A single card keeps 2.
            if (nVisible > 1) {
                spacing = availableSpace - cardWidth;
                spacing = spacing / (cardColumnCount - 1) - cardWidth;
                if (spacing > 1) spacing = 1;
            }
            // cards may overlap by at most 12 px
            if (spacing < -12) spacing = -12;
			startPos = Utils.halfDifference(availableSpace + spacing, cardColumnCount * (cardWidth + spacing));
        }
        else {
            cardWidth = TableLayout.getSlotWidth();
            final int totalSpace = TableLayout.getSeatWidth();
            if (totalSpace - cardWidth * nVisible > 0) {
                spacing = 0;
            }
            else {
				// When the hand is wider than the seat the gap turns negative, so cards overlap: a
				// seat of 100, slots of 20 and 6 cards give -20 / 5 - 1 = -5.
				spacing = (totalSpace - nVisible * cardWidth) / (nVisible - 1) - 1;
			}
			startPos = TableLayout.getSeatColumn(slot) + Utils.halfDifference(totalSpace + spacing, nVisible * (cardWidth + spacing));

            cardColumnCount = nVisible;
        }

        final int xInc = cardWidth + spacing;
        int xPos = startPos;
        final int yPos = TableLayout.getSeatTop(slot, cardScroll);
        int i;

        // Every hand card gets an entry and is hidden first, so cards outside the window stay
        // hidden.
        for (i = 0; i < nVisible; ++i) {
            final Card card = (Card) cards.elementAt(i);
			AnimatedPlace entry = getEntry(card);
			if (entry == null) {
                entry = new AnimatedPlace(card, listener);
				bindEntry(card, entry);
			}
            entry.isVisible = false;
		}

        // Only the window from offset to offset + cardColumnCount is shown, and offset must keep
        // it inside the hand. Outside scroll mode offset is 0 and every card is shown.
        for (i = offset; i < offset + cardColumnCount; ++i) {
            final Card node = (Card) cards.elementAt(i);
            final AnimatedPlace entry = getEntry(node);
            entry.isVisible = true;
            entry.setPosition(xPos, yPos);
            xPos += xInc;
        }
    }

    public final void resetSelection() {
        // Clears each entry's listener list, leaving the entries themselves in place.
        for (final Enumeration elements = entries.keys(); elements.hasMoreElements(); ) {
            final Card card = (Card) elements.nextElement();
            final AnimatedPlace entry = (AnimatedPlace) entries.get(card);
            if (entry.listeners != null) {
				entry.listeners.removeAllElements();
            }
        }
    }
}
