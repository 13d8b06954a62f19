/*
 * Carries one game event as public fields, which the code that builds it fills as needed;
 * eventType picks its meaning, and toString names it for logging.
 */
package unnamed;

public final class GameEvent {
	/**
	 * Values -8 to -1 get names in toString; any other value is printed as a number.
	 */
	public int eventType;
	public int timerType;
	public Integer tableId;
	public String message;
	public String description;
	public ItemDescriptor seatInfo;
	public ServiceRef playerInfo;
	public Integer placeNumber;
	public ApplicationInfo gameData;
	public boolean sittingOut;
	public boolean waiting;
	public Boolean flagBool;
	public StatusResponse tableInfo;
	public Integer count;
	public Long amount;
	public ServiceRef[] playerArray;
	public ApplicationInfo[] gameArray;
	public ServerEntry extraInfo;

	public ServicesResponse[] cardArray;
	public Integer sequence;
	public byte[] rawBytes;
	public Long timestamp;

	/**
	 * Example: eventType -4 with placeNumber 3 gives "GameEvent: TABLES_LIST_RESPONSE  PlaceNumber
	 * = 3"; with no placeNumber the suffix is left off.
	 */
	public final String toString() {
		String s;
		switch (eventType) {
			case -8: {
				s = "COME_UP_SPECTATOR_RESPONSE";
				break;
			}
			case -7: {
				s = "PLAYED_GAME_LIST_RESPONSE";
				break;
			}
			case -6: {
				s = "SPECTATOR_READY_RESPONSE";
				break;
			}
			case -5: {
				s = "CREATE_TABLE_RESPONSE";
				break;
			}
			case -4: {
				s = "TABLES_LIST_RESPONSE";
				break;
			}
			case -3: {
				s = "LEAVE_SPECTATOR_RESPONSE";
				break;
			}
			case -2: {
				s = "STANDUP_SPECTATOR_RESPONSE";
				break;
			}
			case -1: {
				s = "SITDOWN_SPECTATOR_RESPONSE";
				break;
			}
			default: {
				s = "Event type: " + this.eventType;
			}
		}
		String s1 = "GameEvent: " + s;
		if (placeNumber != null) {
			s1 += "  PlaceNumber = " + placeNumber;
		}
		return s1;
	}
}
