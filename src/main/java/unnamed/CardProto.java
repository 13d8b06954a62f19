package unnamed;

/**
 * A card on the wire: field 1 kind (the client always writes 1), field 2 suit (0..3), field 3
 * rank (6..14; -1 marks an empty slot in TableStateProto). All varints.
 */
public final class CardProto {

	public Integer kind;
	public Integer suit;
	public Integer rank;

	public CardProto() {
	}

	public CardProto(final Integer kind, final Integer suit, final Integer rank) {
		this.kind = kind;
		this.suit = suit;
		this.rank = rank;
	}

	public final void parseFrom(final byte[] bytes) throws ParseFailure {
		ProtoReader reader = ProtoReader.create(bytes);
		for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
			// Unknown fields are skipped.
			int field = tag >>> 3;
			if (field == 1) {
				kind = new Integer(reader.readInt());
			} else if (field == 2) {
				suit = new Integer(reader.readInt());
			} else if (field == 3) {
				rank = new Integer(reader.readInt());
			} else {
				reader.skipField(tag);
			}
		}
	}

	public final byte[] encode() {
		ProtoWriter writer = ProtoWriter.create();
		// Null fields are left out of the bytes; parseFrom then leaves them null.
		if (kind != null) {
			writer.writeInt32Field(1, kind.intValue());
		}
		if (suit != null) {
			writer.writeInt32Field(2, suit.intValue());
		}
		if (rank != null) {
			writer.writeInt32Field(3, rank.intValue());
		}
		return writer.toByteArray();
	}
}
