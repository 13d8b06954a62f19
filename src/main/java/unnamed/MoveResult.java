package unnamed;

/**
 * One move of a player: PASS (bito, or enough when the defender takes), TAKE, or cards. Cards
 * without covers are an attack or a throw-in; with covers, covers[i] beats cards[i], an attack
 * card lying on the table.
 */
public final class MoveResult {

	/**
	 * PASS and TAKE carry no cards and differ only by identity, so compare them with ==.
	 */
	public static final MoveResult PASS = new MoveResult(null, null);
	public static final MoveResult TAKE = new MoveResult(null, null);

	final Card[] cards;
	final Card[] covers;

	public MoveResult(final Card[] cards, final Card[] covers) {
		this.cards = cards;
		this.covers = covers;
	}

	public final Card[] cards() {
		return cards;
	}
}
