package unnamed;

/**
 * A playing card of the 36-card deck: rank 6..14 (14 is the ace) and suit 0..3. create returns one
 * shared instance for each rank and suit, so cards can be compared and used as Hashtable keys by
 * identity. A card whose face is not known (an opponent's card, a card in the deck; rank or suit
 * -1 on the wire) is a separate instance each time, with rank and suit -1; badgeKind -1 means no
 * face is drawn.
 */
public final class Card {

	/**
	 * Indexed by rank * 4 + suit. Only 24..59 are used: rank 6 suit 0 is 24, and the ace of suit 3
	 * is 14 * 4 + 3 = 59.
	 */
	private static final Card[] cards = new Card[15 * 4];

	public final int rank;
	public final int suit;
	/** The rank, as TableLayout reads it; TableLayout takes 6 from it for the sprite column. */
	public final int valueIndex;
	/** Suit as TableLayout reads it for the corner mark; -1 for an unknown card. */
	public final int badgeKind;

	/** An unknown card. */
	public Card() {
		this(-1, -1);
	}

	private Card(final int rank, final int suit) {
		this.rank = rank;
		this.suit = suit;
		this.valueIndex = rank;
		this.badgeKind = suit;
	}

	public static Card create(final Integer rank, final Integer suit) {
		// A negative rank or suit always gives a new instance, so two unknown cards are never the
		// same object.
		if (rank.intValue() < 0 || suit.intValue() < 0) {
			return new Card();
		}
		// Needs rank 6..14 and suit 0..3; rank 6 with suit 4 would give 28, the slot of rank 7
		// suit 0.
		final int index = rank.intValue() * 4 + suit.intValue();
		// Locked so that two threads cannot store two instances of the same card.
		synchronized (cards) {
			if (cards[index] == null) {
				cards[index] = new Card(rank.intValue(), suit.intValue());
			}
			return cards[index];
		}
	}

	/** Same rank and suit. */
	public boolean matches(final Card card) {
		// Two unknown cards match each other, since both have -1 and -1.
		return card != null && card.rank == rank && card.suit == suit;
	}

	public String toString() {
		return new StringBuffer().append("Card[").append(rank).append(',').append(suit).append(']').toString();
	}
}
