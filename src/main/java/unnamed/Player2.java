package unnamed;

import java.util.Vector;

/**
 * A player of the hand being played at a table place. role: 0 attacks (leads or throws in), 1
 * defends, 2 sits this round out, 3 is out of the hand (no cards left once the deck is empty).
 */
public final class Player2 implements StateKey {

	public final int placeNumber;
	/** Index into the engine's members, which are sorted by place number. */
	public int index;
	public int role;
	/**
	 * Holds Card objects; hasSuit casts every element to Card.
	 */
	public final Vector hand = new Vector();
	/** Attacks in this round. */
	public boolean attacker;
	/** Defends in this round. */
	public boolean defender;
	/** The option a type 4 move sends (GameScreen action 123). */
	public boolean flagged;
	/** Has passed since the last card was thrown in this round. */
	public boolean passed;

	public Player2(final int placeNumber, final int index) {
		this.placeNumber = placeNumber;
		this.index = index;
		// A new player starts as role 2, sitting the round out.
		this.role = 2;
	}

	public final void addCard(final Card card) {
		hand.addElement(card);
	}

	public final int cardCount() {
		return hand.size();
	}

	public final boolean hasSuit(final int suit) {
		// Linear scan; an empty hand gives false.
		for (int i = 0; i < hand.size(); i++) {
			if (((Card) hand.elementAt(i)).suit == suit) {
				return true;
			}
		}
		return false;
	}

	public final String toString() {
		return new StringBuffer().append("Player2[place=").append(placeNumber).append(", index=").append(index)
				.append(", role=").append(role).append(", cards=").append(hand.size()).append(']').toString();
	}
}
