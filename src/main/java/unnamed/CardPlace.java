package unnamed;

/**
 * A spot on the table a selected hand card can be played to: the next free attack slot, or the
 * place just below an uncovered attack card (attackCard) for a defence.
 */
public final class CardPlace {

	/**
	 * Static: every place shares one size.
	 */
	static int width;
	static int height;

	int x;
	int y;
	/**
	 * The constructor leaves this null, which marks an attack slot.
	 */
	AnimatedPlace attackCard;

	public CardPlace(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
}
