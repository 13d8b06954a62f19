/*
 * Callback told about an occupant of the room at roomJid.
 */
package unnamed;

public interface OccupantListener {
  void onOccupant(String roomJid, Occupant occupant);
}
