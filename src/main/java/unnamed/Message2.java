package unnamed;

/**
 * A move message of the card game, both ways. Field numbers (DurakTable.onRawData parses them):
 * <pre>
 *  1 type         varint  1 move, 2 deal, 3 draw (server to client); 1 move, 4 flag (client to server)
 *  2 moveId       varint  the client writes its engineId here
 *  3 cards        bytes*  CardProto: the receiver's own new cards (deal, draw)
 *  4 dealerPlace  varint  deal: place of the dealer
 *  5 nextPlace    varint  move, deal: place of the player who acts next
 *  6 trump        bytes   CardProto: deal: the trump card
 *  7 dealer       varint  deal: the trump suit
 *  8 moveType     varint  move: 0 cards, 1 pass (bito/enough), 2 take; the client writes mode here
 *  9 targetCards  bytes*  CardProto: cards played, or for a defence the attack cards covered
 * 10 coverCards   bytes*  CardProto: defence: the covering cards, in the order of field 9
 * 11 indexes      varint* draw: places that draw
 * 12 defenseIndexes varint* draw: how many cards each of those places draws
 * 13 finished     bool    the client writes flag here (type 4)
 * 14 timestamp    varint  the client writes tableHash here (the party hash)
 * 15 round        varint
 * 16 resetTable   bool    replay the move on the mover's own screen too
 * </pre>
 * serialize writes the client's fields only (1, 2, 8, 9, 10, 13, 14).
 */
public final class Message2 {

	public int type;
	public Integer moveId;
	public CardProto[] cards;
	public Integer dealerPlace;
	public Integer nextPlace;
	public CardProto trump;
	public Integer dealer;
	public Integer moveType;
	public CardProto[] targetCards;
	public CardProto[] coverCards;
	public int[] indexes;
	public int[] defenseIndexes;
	public Boolean finished;
	public Long timestamp;
	public Integer round;
	public Boolean resetTable;

	/**
	 * Client-side fields: serialize writes them into the wire slots of moveId, moveType, finished
	 * and timestamp, and never writes the server-side fields above.
	 */
	public Long tableHash;
	public Integer engineId;
	public Integer mode;
	public Boolean flag;

	public final byte[] serialize() {
		ProtoWriter writer = ProtoWriter.create();
		// type is always written, even when 0; every other field only when it is set.
		writer.writeInt32Field(1, type);
		if (engineId != null) {
			writer.writeInt32Field(2, engineId.intValue());
		}
		if (mode != null) {
			writer.writeInt32Field(8, mode.intValue());
		}
		if (targetCards != null) {
			// Each card is its own field 9 entry, so order is kept and elements must be non-null;
			// coverCards pairs with these by index.
			for (int i = 0; i < targetCards.length; i++) {
				writer.writeBytesField(9, targetCards[i].encode());
			}
		}
		if (coverCards != null) {
			for (int i = 0; i < coverCards.length; i++) {
				writer.writeBytesField(10, coverCards[i].encode());
			}
		}
		if (flag != null) {
			writer.writeBoolField(13, flag.booleanValue());
		}
		if (tableHash != null) {
			// tableHash goes out as an int64 varint in field 14.
			writer.writeInt64Field(14, tableHash.longValue());
		}
		return writer.toByteArray();
	}
}
