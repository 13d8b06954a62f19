/*
 * Declares one callback for a status answer, implemented by the playlist and password recovery
 * screens.
 */
package unnamed;

public interface StatusHandler {
    void onStatusUpdate(StatusResponse status);
}
