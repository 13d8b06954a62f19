package unnamed;

/**
 * Hand order: by suit with the trump suit last, and by rank within a suit.
 */
public final class CardComparator implements Comparer {

	private final int trumpSuit;

	public CardComparator(final int trumpSuit) {
		this.trumpSuit = trumpSuit;
	}

	public final int compare(final Object o1, final Object o2) {
		final Card c1 = (Card) o1;
		final Card c2 = (Card) o2;
		// The trump suit maps to 4, past suits 0..3, so trumps sort last.
		final int s1 = c1.suit == trumpSuit ? 4 : c1.suit;
		final int s2 = c2.suit == trumpSuit ? 4 : c2.suit;
		if (s1 != s2) {
			return s1 - s2;
		}
		// Ranks ascend within a suit.
		return c1.rank - c2.rank;
	}
}
