package unnamed;

/**
 * One player's part of a game snapshot (VersionEntry.data), which DurakTable.loadState parses
 * field by field: 1 player index (read and dropped), 2 role (0 attacker, 1 defender, 2 not in
 * this round, 3 out of the hand), 3 the player's cards (repeated CardProto; unknown cards of other
 * players are sent with rank and suit -1), 4 place number, 5 attacker (attacks this round), 6
 * defender (defends this round).
 */
public final class PlayerMoveProto {

	/**
	 * Boxed, so a field absent from the snapshot stays null; field 1 has no member because it is
	 * dropped.
	 */
	public Integer role;
	public Integer placeNumber;
	public Boolean attacker;
	public Boolean defender;
	public CardProto[] cards;
}
