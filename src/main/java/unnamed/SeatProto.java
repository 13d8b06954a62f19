package unnamed;

/**
 * Seat part of a game snapshot (ApplicationInfo.signature), which DurakTable.loadSeatInfo parses:
 * 1 (read and dropped), 2 place numbers (repeated), 3 the match points of each listed place
 * (repeated, same order; shown as PlaceContainer.tag), 4 and 5 (read and dropped).
 */
public final class SeatProto {

	/**
	 * Both arrays are null until assigned, because nothing here allocates them.
	 */
	public int[] places;
	public int[] statuses;
}
