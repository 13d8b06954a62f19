package unnamed;

import java.util.Vector;

/**
 * The cards of a hand that are not in the players' hands: the table and the deck.
 * <p>
 * defenseSlots holds the attack cards on the table in slot order (the bottom layer); attackSlots
 * holds, at the same index, the card that covers each of them, or null while it is uncovered.
 * The two Vectors always have the same size.
 * <p>
 * The deck is kept top card first. Its cards are unknown except the trump, which lies at the
 * bottom once setCardAt has put it there.
 */
public final class GameState {

	public final Vector attackSlots = new Vector();
	public final Vector defenseSlots = new Vector();
	/** The trump suit. */
	public Integer dealer;
	/** Rounds played in this hand. */
	public int turnNumber;
	/** Cards lie on the table. */
	public boolean roundOpen;
	/** Suit chip shown once the deck is empty, -1 for none. */
	public int chipColumn = -1;
	/** The player whose choices were offered last. */
	public Player2 player;

	private final Vector deck = new Vector();
	private Card trump;

	/**
	 * Makes card the deck's card at index, counted from the top (0), and the bottom one: the
	 * deck then holds index + 1 cards, the others unknown. With a null card it holds index
	 * unknown cards, so setCardAt(36, null) gives a full deck.
	 */
	public final void setCardAt(final int index, final Card card) {
		// The deck is rebuilt from nothing, so any cards drawn or placed before are dropped.
		deck.removeAllElements();
		for (int i = 0; i < index; i++) {
			deck.addElement(new Card());
		}
		// A negative index adds nothing and skips the card, leaving an empty deck. For example,
		// setCardAt(5, trump) gives six cards with the trump at index 5.
		if (card != null && index >= 0) {
			deck.addElement(card);
		}
	}

	public final void setTrump(final Card card) {
		trump = card;
		// The chip shows the trump suit from here on.
		chipColumn = card.suit;
	}

	public final Card getTrump() {
		return trump;
	}

	public final int deckCount() {
		return deck.size();
	}

	/**
	 * Gives the player up to count cards from the top of the deck, fewer when the deck runs out.
	 */
	public final Card[] takeCards(final Player2 player, int count) {
		// Asking for more than the deck holds takes what is left; an empty deck gives an empty
		// array.
		if (count > deck.size()) {
			count = deck.size();
		}
		final Card[] taken = new Card[count];
		for (int i = 0; i < count; i++) {
			// Index 0 is the top of the deck, so cards leave in dealing order.
			taken[i] = (Card) deck.firstElement();
			deck.removeElementAt(0);
			player.addCard(taken[i]);
		}
		return taken;
	}

	/** The attack cards not covered yet. */
	public final Vector pendingCards() {
		final Vector pending = new Vector();
		for (int i = 0; i < defenseSlots.size(); i++) {
			// The index of an attack card in defenseSlots is also the index of its cover in
			// attackSlots.
			if (attackSlots.elementAt(i) == null) {
				pending.addElement(defenseSlots.elementAt(i));
			}
		}
		return pending;
	}

	/** The slot the next attack card goes to. */
	public final int getAttackIndex() {
		return defenseSlots.size();
	}

	/** Slot of an attack card on the table, or -1. */
	public final int indexOf(final Card card) {
		return defenseSlots.indexOf(card);
	}

	public final void applyPlayer(final Player2 player) {
		this.player = player;
	}

	final void addAttack(final Card card) {
		// Both Vectors grow together, with a null cover, so their sizes stay equal.
		defenseSlots.addElement(card);
		attackSlots.addElement(null);
		roundOpen = true;
	}

	final void cover(final int index, final Card card) {
		attackSlots.setElementAt(card, index);
	}

	/** All cards on the table, attack cards and covers. */
	final Vector tableCards() {
		final Vector cards = new Vector();
		for (int i = 0; i < defenseSlots.size(); i++) {
			cards.addElement(defenseSlots.elementAt(i));
			// Only covered slots add a second card, so the result holds between one and two cards
			// per slot.
			if (attackSlots.elementAt(i) != null) {
				cards.addElement(attackSlots.elementAt(i));
			}
		}
		return cards;
	}

	final void clearTable() {
		defenseSlots.removeAllElements();
		attackSlots.removeAllElements();
		roundOpen = false;
	}
}
