package unnamed;

import java.util.Vector;

/**
 * Table part of a game snapshot (ApplicationInfo.payload). Field numbers:
 * <pre>
 *  1 phase          varint  engine phase (DurakTable.update)
 *  2 defenseCards   bytes*  CardProto: the attack cards lying on the table, in slot order
 *  3 attackCards    bytes*  CardProto: the card covering each of them, rank -1 when uncovered
 *  4 trumpCard      bytes   CardProto
 *  5 trumpIndex     varint  position of the trump in the deck counted from the top card, so
 *                           the deck holds trumpIndex + 1 cards (-1 when it is empty)
 *  6 selectedIndex  varint  the defender, as an index into the players sorted by place
 *  7 previousIndex  varint  (kept for the sender; not used)
 *  8 nextIndex      varint  the attacker who led the round
 *  9 currentIndex   varint  the player who acts now
 * 10 turnNumber     varint  rounds played in this hand
 * 11 roundOpen      bool    cards lie on the table
 * 12 dealer         varint  the trump suit
 * 13 completed      bool    the hand is over
 * 14 flagged        bool    the defender takes
 * 15 count          varint  passes counted in this round
 * 16 extraState     bytes   opaque engine data
 * </pre>
 */
public final class TableStateProto {

	public int phase;
	/**
	 * This starts as an empty array, so readers see no null even when a message has no cards.
	 */
	public CardProto[] defenseCards = new CardProto[0];
	public CardProto[] attackCards = new CardProto[0];
	public CardProto trumpCard;
	public Integer trumpIndex;
	public Integer selectedIndex;
	public Integer previousIndex;
	public Integer nextIndex;
	public Integer currentIndex;
	public int turnNumber;
	public boolean roundOpen;
	public Integer dealer;
	public Boolean completed;
	public boolean flagged;
	public int count;
	public byte[] extraState;

	/**
	 * Primitive fields keep their value when absent, so a missing field cannot be told apart from
	 * 0 or false. Boxed fields on a fresh object stay null when absent.
	 */
	public final void parseFrom(final byte[] bytes) throws ParseFailure {
		ProtoReader reader = ProtoReader.create(bytes);
		Vector defense = new Vector();
		Vector attack = new Vector();
		for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
			int field = tag >>> 3;
			if (field == 1) {
				phase = reader.readInt();
			} else if (field == 2 || field == 3 || field == 4) {
				CardProto card = new CardProto();
				card.parseFrom(reader.readBytes());
				if (field == 2) {
					defense.addElement(card);
				} else if (field == 3) {
					attack.addElement(card);
				} else {
					trumpCard = card;
				}
			} else if (field == 5) {
				trumpIndex = new Integer(reader.readInt());
			} else if (field == 6) {
				selectedIndex = new Integer(reader.readInt());
			} else if (field == 7) {
				previousIndex = new Integer(reader.readInt());
			} else if (field == 8) {
				nextIndex = new Integer(reader.readInt());
			} else if (field == 9) {
				currentIndex = new Integer(reader.readInt());
			} else if (field == 10) {
				turnNumber = reader.readInt();
			} else if (field == 11) {
				roundOpen = reader.readBool();
			} else if (field == 12) {
				dealer = new Integer(reader.readInt());
			} else if (field == 13) {
				completed = new Boolean(reader.readBool());
			} else if (field == 14) {
				flagged = reader.readBool();
			} else if (field == 15) {
				count = reader.readInt();
			} else if (field == 16) {
				extraState = reader.readBytes();
			} else {
				reader.skipField(tag);
			}
		}
		// Following the field table, attackCards[k] covers defenseCards[k]. Parsing does not check
		// that the two counts match.
		defenseCards = new CardProto[defense.size()];
		defense.copyInto(defenseCards);
		attackCards = new CardProto[attack.size()];
		attack.copyInto(attackCards);
	}
}
