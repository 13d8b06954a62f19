/*
 * Callback for a hosted-rooms lookup: an error, or parallel arrays of jids and descriptions.
 */
package unnamed;

public interface RoomListListener {
    void onHostedRoomsResult(ImError error, String[] jids, String[] descriptions);
}
