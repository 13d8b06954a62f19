/*
 * A package-private, one-method callback for status changes, implemented by
 * RegistrationCheckListener.
 */
package unnamed;

interface StatusListener {
    void onStatusChanged(StatusResponse event);
}
